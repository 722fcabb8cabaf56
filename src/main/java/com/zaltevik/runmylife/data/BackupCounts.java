/*
 * Holds the record count for each backup collection; the three-argument constructor leaves the
 * master task count at 0.
 */
package com.zaltevik.runmylife.data;

public class BackupCounts {
	private final int categoryCount;
	private final int taskCount;
	private final int taskHistoryCount;
	/**
	 * Not final because only the four-argument constructor assigns it; the default of 0 stands
	 * otherwise.
	 */
	private int masterTaskCount = 0;

	public BackupCounts(int categoryCount, int taskCount, int taskHistoryCount,
                        int masterTaskCount) {
		super();
		this.categoryCount = categoryCount;
		this.taskCount = taskCount;
		this.taskHistoryCount = taskHistoryCount;
		this.masterTaskCount = masterTaskCount;

	}

	public BackupCounts(int categoryCount, int taskCount, int taskHistoryCount) {
		super();
		this.categoryCount = categoryCount;
		this.taskCount = taskCount;
		this.taskHistoryCount = taskHistoryCount;
	}

	public int getCategoryCount() {
		return categoryCount;
	}

	public int getMasterTaskCount() {
		return masterTaskCount;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public int getTaskHistoryCount() {
		return taskHistoryCount;
	}
}
