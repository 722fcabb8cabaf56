/*
 * Declares one no-argument callback, updateTaskList, for an implementer to handle.
 */
package app.callbacks;

public interface TaskListUpdater {
	void updateTaskList();
}
