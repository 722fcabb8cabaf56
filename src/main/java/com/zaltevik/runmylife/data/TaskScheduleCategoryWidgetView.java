/*
 * Schedule row for a widget that adds the category name and its own taskId. It is built through
 * the parent's constructor without an id, which leaves the parent's taskId at -1, so getTaskId is
 * overridden to return this class's field instead.
 */
package com.zaltevik.runmylife.data;

import android.content.Context;

public class TaskScheduleCategoryWidgetView extends TaskScheduleCategoryView {

    private int taskId;
    private String categoryName;

    public TaskScheduleCategoryWidgetView(String taskName, int taskIsFinished, String categoryColourHexCode, String categoryCode, String taskNextDate, String taskLastDate, int scheduleRepeatNumber, String scheduleRepeatText, int taskId, String categoryName, Context context) {
        super(taskName, taskIsFinished, categoryColourHexCode, categoryCode, taskNextDate, taskLastDate, scheduleRepeatNumber, scheduleRepeatText, context);
        this.taskId = taskId;
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public Integer getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }
}
