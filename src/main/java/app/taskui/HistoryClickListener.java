/*
 * Click handler for a history row button, bound to one TaskHistory, that forwards the click to the
 * adapter's HistoryActionListener.
 */
package app.taskui;

import android.view.View;

import com.zaltevik.runmylife.adapter.HistoryListAdapter;
import com.zaltevik.runmylife.data.TaskHistory;

public final class HistoryClickListener implements View.OnClickListener {
    public final TaskHistory history;
    public final HistoryListAdapter adapter;
    // 0: delete, otherwise edit
    public final int mode;

    public HistoryClickListener(HistoryListAdapter adapter, TaskHistory history, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.history = history;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 sends delete with the entry's id, completion type and task id. Any other mode
        // sends the whole entry for editing.
        switch (mode) {
            case 0:
                adapter.listener.deleteTaskHistory(history.getId(), history.getCompletionType(), history.getTaskId());
                return;
            default:
                adapter.listener.editTaskHistory(history);
        }
    }
}
