/*
 * Single callback for restarting the master-task list loader.
 */
package app.callbacks;

public interface MasterTaskLoaderResetter {

    void resetMasterTaskListLoader();
}
