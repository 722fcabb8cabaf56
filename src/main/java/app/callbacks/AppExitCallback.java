/*
 * Declares one no-argument callback, leaveApp, for an implementer to handle.
 */
package app.callbacks;

public interface AppExitCallback {
	void leaveApp();
}
