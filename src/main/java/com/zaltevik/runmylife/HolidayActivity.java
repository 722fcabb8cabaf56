package com.zaltevik.runmylife;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The holiday editor, opened from SettingsActivity.startEditHolidays. It has no content yet.
 */
public class HolidayActivity extends AppCompatActivity {
}
