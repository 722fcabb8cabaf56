/*
 * Host contract with a boolean premium check plus backup, restore and activity-restart actions.
 */
package app.callbacks;

public interface BackupRestoreCallbacks {

    boolean checkIfUserPaidForPremiumFeatures();
    void backup();
    void restore();
    void restartActivity();

}
