/*
 * Callback for a host that can reload its displayed task list.
 */
package app.taskui;

public interface TaskListRefresher {

    void updateTaskList();
}
