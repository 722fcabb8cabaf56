/*
 * Keeps one fixed set of 29 event names in a static field, built once when the class is loaded and
 * shared by every reader.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.zzjb;

/**
 * Event names the analytics SDK keeps for itself; EventLogListener passes none of them on.
 */
public final class ReservedEvents
{
    /**
     * The field is final, so the set object is never replaced; the names go to the constructor in
     * the order listed.
     */
    public static final zzjb names = new zzjb("ad_activeview", "ad_click", "ad_exposure",
            "ad_query", "ad_reward", "adunit_exposure", "app_background", "app_clear_data",
            "app_exception", "app_remove", "app_store_refund", "app_store_subscription_cancel",
            "app_store_subscription_convert", "app_store_subscription_renew", "app_update",
            "app_upgrade", "dynamic_link_app_open", "dynamic_link_app_update",
            "dynamic_link_first_open", "error", "first_open", "first_visit",
            "notification_dismiss", "notification_foreground", "notification_open",
            "notification_receive", "os_update", "session_start", "user_engagement");
}
