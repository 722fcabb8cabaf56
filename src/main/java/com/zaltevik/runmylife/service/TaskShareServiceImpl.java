package com.zaltevik.runmylife.service;

import com.zaltevik.runmylife.data.Task;

import java.util.ArrayList;
import java.util.Collections;

import sorting.TaskComparator;

public class TaskShareServiceImpl {

    public String getShareText(ArrayList<Task> tasks) {

        String data = "";

        Collections.sort(tasks, new TaskComparator(13, 0));

        String currentCategory = null;

        for (Task t : tasks) {
            String categoryName = t.getCategory().getName();

            if (currentCategory == null) {
                data = data.concat(categoryName);
                currentCategory = categoryName;
            } else if (!categoryName.equals(currentCategory)) {
                data = data.concat("\n\n").concat(categoryName);
                currentCategory = categoryName;
            }
            data = data.concat("\n").concat("\u2022 ").concat(t.getName());
        }
        return data;
    }
}
