/*
 * Bundles categories, tasks, task histories and master tasks into one holder for backup. It is
 * either filled from caller-built collections or loaded from storage by the Context constructor.
 * The getters return the stored collections, so any field a constructor did not set reads as null.
 */
package com.zaltevik.runmylife.data;

import android.content.Context;

import com.zaltevik.runmylife.dao.MasterTaskDaoImpl;
import com.zaltevik.runmylife.dao.TaskDaoImpl;
import com.zaltevik.runmylife.service.CategoryServiceImpl;
import com.zaltevik.runmylife.service.TaskHistoryServiceImpl;

import java.util.Collection;

public class Backup {
	/**
	 * The collections are stored as given, so the caller and this object share the same instances.
	 */
	private Collection<Category> categories;
	private Collection<MasterTask> masterTasks;

	private Collection<TaskHistory> taskHistories;
	private Collection<Task> tasks;

	public Collection<Category> getCategories() {
		return categories;
	}

	public Collection<MasterTask> getMasterTasks() {
		return masterTasks;
	}

	public Collection<TaskHistory> getTaskHistories() {
		return taskHistories;
	}

	public Collection<Task> getTasks() {
		return tasks;
	}

	public Backup(Collection<Category> categories,
                  Collection<TaskHistory> taskHistories, Collection<Task> tasks,
                  Collection<MasterTask> masterTasks) {
		super();
		this.categories = categories;
		this.taskHistories = taskHistories;
		this.tasks = tasks;
		this.masterTasks = masterTasks;
	}

	/**
	 * Leaves every collection null, for callers that fill the object by other means.
	 */
	public Backup() {
		
	}

	/**
	 * Master tasks are not set here, so getMasterTasks returns null for objects built this way.
	 */
	public Backup(Collection<Category> categories,
                  Collection<TaskHistory> taskHistories, Collection<Task> tasks) {
		super();
		this.categories = categories;
		this.taskHistories = taskHistories;
		this.tasks = tasks;
	}

	/**
	 * Loads every category and history row, but only tasks with a non-zero category id.
	 */
	public Backup(Context context, boolean allData) {
		TaskDaoImpl taskDao = new TaskDaoImpl();
		TaskHistoryServiceImpl taskHistoryService = new TaskHistoryServiceImpl();
		CategoryServiceImpl categoryService = new CategoryServiceImpl();

		// Selection is built as a literal clause with no args, so tasks with category id 0 stay
		// out of the backup.
		String selection = "category_id" + " != "
				+ 0;

		categories = categoryService.getCategories(context);
		tasks = taskDao.getTasks(context, selection, null,
				null, false);
		taskHistories = taskHistoryService.getTaskHistories(context);

		// Master tasks are only included when all data is requested
		if (allData) {
			MasterTaskDaoImpl masterTaskDao = new MasterTaskDaoImpl();
			masterTasks = masterTaskDao.getMasterTasks(context, null, null);
		}
	}
}
