/*
 * Host contract for opening a task's history screen and setting the title.
 */
package app.callbacks;

import android.content.Context;

public interface HistoryCallbacks {

    void showHistory(final Context context, final Integer taskId);

    void setTitle(CharSequence title);
}
