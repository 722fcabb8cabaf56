/*
 * Dialog fragment shown on leaving the app that presents premium features. It wraps itself in a
 * LeaveAppDialog so that back presses reach AppExitCallback.leaveApp, and on resume it reveals the
 * feature text and payment button. The host context must implement AppExitCallback, which onAttach
 * checks. Resuming a second time, or finding premium already active, dismisses the dialog and
 * calls leaveApp.
 */
package app.callbacks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.zaltevik.runmylife.R;
import com.zaltevik.runmylife.util.UtilPreferenceService;

import util.ErrorMessages;

public final class PremiumFragment extends DialogFragment {

    public Activity activity;
    public AppExitCallback callbacks;
    public Button paymentButton;
    public boolean premium;
    public View featureText;
    /**
     * Starts at 1 and is incremented after each onResume, so the check there sees a value above 1
     * from the second resume on.
     */
    public int resumeCount = 1;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement AppExitCallback fails here with a formatted
            // ClassCastException rather than later.
            this.callbacks = (AppExitCallback) context;
        } catch (final ClassCastException ex) {
            throw new ClassCastException(ErrorMessages.format(context, " must implement Callbacks"));
        }
    }

    public final void findViews() {
        // Before the view exists, both fields stay null, and onResume looks them up again.
        if (this.getView() != null) {
            this.paymentButton = this.requireView().findViewById(R.id.payment_button);
            this.featureText = this.requireView().findViewById(R.id.feature_text);
        }
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final LeaveAppDialog leaveAppDialog = new LeaveAppDialog(this, requireActivity(), this.getTheme());
        try {
            if (leaveAppDialog.getWindow() != null) {
                // The no-title feature must be requested before content is set on the window.
                leaveAppDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        } catch (final NullPointerException ex) {
            ex.printStackTrace();
        }
        // DialogFragment calls onCreateDialog before onCreateView, so getView is still null here
        // and the lookups are done in onResume.
        this.findViews();
        return leaveAppDialog;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature_3, container);
    }

    @Override
    public final void onResume() {
        try {
            super.onResume();
            if (this.activity == null)
                this.activity = requireActivity();
            this.premium = UtilPreferenceService.hasPremiumFeatures(this.activity);
            if (this.getView() == null)
                this.findViews();
            if (this.featureText == null && this.getView() != null)
                this.featureText = this.requireView().findViewById(R.id.feature_text);
            if (this.featureText != null)
                this.featureText.setVisibility(View.VISIBLE);
            if (this.paymentButton == null)
                this.paymentButton = this.requireView().findViewById(R.id.payment_button);
            if (this.paymentButton != null)
                this.paymentButton.setVisibility(View.VISIBLE);
            // The first resume sees resumeCount 1 and keeps the dialog unless premium is set. The
            // second sees 2, so it dismisses the dialog and calls leaveApp.
            if (this.resumeCount > 1 || this.premium) {
                this.dismiss();
                if (this.callbacks != null)
                    this.callbacks.leaveApp();
            }
            ++this.resumeCount;
        } catch (final NullPointerException ex) {
            ex.printStackTrace();
        }
    }
}
