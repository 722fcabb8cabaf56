package com.zaltevik.runmylife.service;

import android.content.Context;

import com.zaltevik.runmylife.dao.TaskCategoryDaoImpl;
import com.zaltevik.runmylife.data.Task;

public class TaskCategoryServiceImpl {

    public final static TaskCategoryDaoImpl taskCategoryDao = new TaskCategoryDaoImpl();

    public Task getTaskAndCategory(Context context, Integer id) {
        return taskCategoryDao.getTask(context, id);
    }
}
