/*
 * Callback for a host that is asked to reload its task list.
 */
package app.taskui;

public interface TaskListUpdater {

    void updateTaskList();
}
