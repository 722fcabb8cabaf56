package com.zaltevik.runmylife.service;

import android.content.Context;

import com.zaltevik.runmylife.dao.TaskHistoryDaoImpl;
import com.zaltevik.runmylife.dao.TaskMapDaoImpl;
import com.zaltevik.runmylife.data.TaskHistory;
import com.zaltevik.runmylife.util.UtilDateService;

import java.util.ArrayList;

public class TaskHistoryServiceImpl {

    public final TaskHistoryDaoImpl taskHistoryDao = new TaskHistoryDaoImpl();

    public final TaskMapDaoImpl taskMapDao = new TaskMapDaoImpl();

    public final UtilDateService dateService = new UtilDateService();

    public void deleteTaskHistory(Context context, int historyId) {
        taskHistoryDao.deleteTaskHistory(context, historyId);
    }

    public void deleteTasksHistoryByHistoryTaskId(Context context, int taskId) {
        taskHistoryDao.deleteTasksHistoryByHistoryTaskId(context, taskId);
    }

    public int getAverageDaysCompletion(ArrayList<TaskHistory> taskHistory) {
        int listSize = taskHistory.size();
        double dayTotal = 0;
        if (listSize < 2) {
            return -1;
        }
        for (int i = 0; i < (listSize - 1); i++) {
            String currentDate = taskHistory.get(i + 1).getCompletedDateSaving();
            String olderDate = taskHistory.get(i).getCompletedDateSaving();

            int days = dateService.daysDiff(currentDate, olderDate);
            dayTotal = dayTotal + days;

        }
        double avg = dayTotal / (listSize - 1);
        return (int) Math.round(avg);
    }

    public String getFirstDate(Context context) {
        return taskHistoryDao.getFirstDate(context);
    }

    public String getLastDateByHistoryId(Context context, int taskId) {
        TaskHistory taskHistory = taskHistoryDao.getLastTaskHistoryByHistoryTaskId(context, taskId, null, null);
        if ((taskHistory != null) && (taskHistory.getCompletedDateSaving() != null)) {
            return taskHistory.getCompletedDateSaving();
        }
        return "Never";
    }

    public String getLastDateByTOD(Context context, int timeOfDayTasks) {
        TaskHistory taskHistory = taskHistoryDao.getLastTaskHistoryByTOD(context, timeOfDayTasks, null, null);
        if ((taskHistory != null) && (taskHistory.getCompletedDateSaving() != null)) {
            return taskHistory.getCompletedDateSaving();
        }
        return "Never";
    }

    public ArrayList<TaskHistory> getTaskHistories(Context context) {
        return taskHistoryDao.getTaskHistories(context);
    }

    public int getTaskHistoriesCompletedCount(Context context, int taskId) {
        return taskHistoryDao.getTaskHistoriesCompletedCount(context, taskId);
    }

    public void insertNewTaskHistory(Context context, TaskHistory taskHistory) {
        taskHistoryDao.insertNewTaskHistory(context, taskHistory);
    }

    public int restoreTaskHistory(Context context, ArrayList<TaskHistory> taskHistories) {
        int count = 0;
        if (taskHistories != null && !taskHistories.isEmpty()) {
            taskHistoryDao.deleteAllTaskHistoryRecords(context);

            for (TaskHistory taskHistory : taskHistories) {
                Integer taskId = null;
                Integer historyTaskId = null;

                try {
                    taskId = taskMapDao.getNewId(context, taskHistory.getTaskId());

                    int oldHistoryTaskId = -1;
                    if (taskHistory.getHistoryTaskId() != null) {
                        oldHistoryTaskId = taskHistory.getHistoryTaskId();
                    }

                    if (oldHistoryTaskId == 0 || oldHistoryTaskId == -1) {
                        historyTaskId = taskId;
                    } else {
                        historyTaskId = taskMapDao.getNewId(context, oldHistoryTaskId);
                    }

                    if (historyTaskId == -1) {
                        historyTaskId = taskId;
                    }
                } catch (NullPointerException exception) {
                    exception.printStackTrace();
                }
                try {
                    if (taskId != null && taskId != (-1)) {

                        taskHistory.setTaskId(taskId);
                        taskHistory.setHistoryTaskId(historyTaskId);
                        taskHistoryDao.insertNewTaskHistory(context, taskHistory);
                        count = count + 1;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            if (count != 0) {
                taskMapDao.deleteTaskMaps(context);
            }
        }
        return count;
    }

    public void updateTaskHistory(Context context, TaskHistory taskHistory, int historyId) {
        taskHistoryDao.updateTaskHistory(context, taskHistory, historyId);
    }
}
