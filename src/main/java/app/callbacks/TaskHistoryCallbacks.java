/*
 * Host contract for deleting a history entry, going back, and showing the floating action button.
 */
package app.callbacks;

public interface TaskHistoryCallbacks {

    void deleteTaskHistory(Integer id, String completionType, int taskId);
    void onBackPressed();
    void showFloatingActionButton();

}
