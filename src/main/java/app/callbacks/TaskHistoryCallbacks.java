package app.callbacks;

public interface TaskHistoryCallbacks {

    /**
     * deleteTaskHistory matches the one in TaskHistoryActions, so one class can implement both.
     */
    void deleteTaskHistory(Integer id, String text, int position);
    void onBackPressed();
    void showFloatingActionButton();

}
