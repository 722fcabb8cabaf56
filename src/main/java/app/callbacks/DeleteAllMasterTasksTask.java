/*
 * Deletes every master task queued in the fragment's tasksToDelete off the UI thread, with the
 * fragment's deleting flag set while it runs. Back on the UI thread it clears the queue, resets
 * the flag and ends the action mode.
 */
package app.callbacks;

import android.os.AsyncTask;
import android.view.ActionMode;

import com.zaltevik.runmylife.data.MasterTask;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

public final class DeleteAllMasterTasksTask extends AsyncTask
{
    public final MasterTaskListFragment fragment;
    public ActionMode mode;
    
    public DeleteAllMasterTasksTask(MasterTaskListFragment fragment)
    {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public final Object doInBackground(Object[] params)
    {
        // execute must be given an ActionMode array. Its first element is kept for onPostExecute
        // to finish.
        mode = ((ActionMode[])params)[0];
        fragment.deleting = true;
        try
        {
            Iterator iterator = fragment.tasksToDelete.iterator();
            while(true) {
                if(!iterator.hasNext())
                    break;
                MasterTask masterTask = (MasterTask) iterator.next();
                fragment.masterTaskService.deleteMasterTask(fragment.activity, masterTask);
            }
        }
        catch(ConcurrentModificationException e)
        {
            // If the list changes during iteration, deletion stops early, yet onPostExecute still
            // clears the whole queue.
            e.printStackTrace();
        }
        return null;
    }
    
    @Override
    public final void onPostExecute(Object result)
    {
        try {
            fragment.tasksToDelete.clear();
            fragment.deleting = false;
            mode.finish();
        }
        catch(IllegalStateException | NullPointerException exception)
        {
            exception.printStackTrace();
        }
        return;
    }
}
