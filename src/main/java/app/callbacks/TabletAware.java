package app.callbacks;

/**
 * Lets a component ask whether the current device is treated as a tablet.
 */
public interface TabletAware {

    boolean isTablet();
}
