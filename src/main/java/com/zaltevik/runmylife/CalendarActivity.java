package com.zaltevik.runmylife;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The calendar screen, opened with the extra "date". It has no content yet.
 */
public class CalendarActivity extends AppCompatActivity {
}
