/*
 * Single callback asking the implementer to reload its task list.
 */
package app.callbacks;

public interface TaskListRefresher {

    void updateTaskList();
}
