/*
 * Reacts when one of six sort radios is switched on. It makes sure a compatible option stays
 * checked and writes a numeric code to the SortTasksFragment's sortOrder. The second/fifth and
 * third/fourth radios are handled as pairs, and when neither radio of a pair is on, one of them is
 * switched on. The button passed to the callback is not read; only the stored radios are.
 */
package app.callbacks;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zaltevik.runmylife.ui.fragment.SortTasksFragment;

public final class SixSortRadioListener implements CompoundButton.OnCheckedChangeListener {
    public final RadioButton firstRadio;
    public final RadioButton fifthRadio;
    public final RadioButton fourthRadio;
    /**
     * Picks the code pair: mode 0 writes 3 or 5, mode 1 writes 6 or 1, and any other mode writes 2
     * or 4.
     */
    public final int mode;
    public final SortTasksFragment fragment;
    public final RadioButton sixthRadio;
    public final RadioButton secondRadio;
    public final RadioButton thirdRadio;

    public SixSortRadioListener(SortTasksFragment fragment, RadioButton firstRadio, RadioButton secondRadio, RadioButton thirdRadio, RadioButton fourthRadio, RadioButton fifthRadio, RadioButton sixthRadio, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.firstRadio = firstRadio;
        this.secondRadio = secondRadio;
        this.thirdRadio = thirdRadio;
        this.fourthRadio = fourthRadio;
        this.fifthRadio = fifthRadio;
        this.sixthRadio = sixthRadio;
    }

    // Keeps a matching option checked and stores the chosen sort order
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each mode writes its first code when first and second are both on, or when first and
        // sixth are both off. It writes its second code when first is on without second, or when
        // first is off and sixth is on.
        switch (this.mode) {
            case 0: {
                // Unchecking is ignored, leaving sortOrder and the radios as they were.
                if (isChecked) {
                    if (this.firstRadio.isChecked()) {
                        if (this.secondRadio.isChecked()) {
                            if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                                // Worked case: in mode 0, with first and second on and third and
                                // fourth off, fourth is switched on and 3 is written.
                                this.fourthRadio.setChecked(true);
                            }
                            this.fragment.sortOrder = 3;
                        } else {
                            // second is already known to be off here, so fifth is switched on
                            // unless it is on already.
                            if (!this.secondRadio.isChecked() && !this.fifthRadio.isChecked()) {
                                this.fifthRadio.setChecked(true);
                            }
                            this.fragment.sortOrder = 5;
                        }
                    } else if (this.sixthRadio.isChecked()) {
                        // With first off and sixth on, the third/fourth pair is filled first;
                        // second is switched on only when third/fourth already held a check and
                        // neither second nor fifth is on.
                        if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                            this.thirdRadio.setChecked(true);
                        } else if (!this.secondRadio.isChecked() && !this.fifthRadio.isChecked()) {
                            // Calling setChecked(true) on a radio that is off fires that radio's
                            // own listener, so a listener of this class attached to it runs this
                            // logic again.
                            this.secondRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 5;
                    } else {
                        if (!this.secondRadio.isChecked() && !this.fifthRadio.isChecked()) {
                            this.secondRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 3;
                    }
                }
                return;
            }
            case 1: {
                if (isChecked) {
                    if (this.firstRadio.isChecked()) {
                        if (this.secondRadio.isChecked()) {
                            if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                                this.fourthRadio.setChecked(true);
                            }
                            this.fragment.sortOrder = 6;
                        } else {
                            if (!this.secondRadio.isChecked() && !this.fifthRadio.isChecked()) {
                                this.fifthRadio.setChecked(true);
                            }
                            this.fragment.sortOrder = 1;
                        }
                    } else if (this.sixthRadio.isChecked()) {
                        // In this branch only the third/fourth pair is filled; second and fifth
                        // are left as they are.
                        if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                            this.thirdRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 6;
                    } else {
                        // The second/fifth pair is filled first here, and third/fourth only when
                        // second/fifth already had a check.
                        if (!this.secondRadio.isChecked() && !this.fifthRadio.isChecked()) {
                            this.secondRadio.setChecked(true);
                        } else if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                            this.thirdRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 1;
                    }
                }
                return;
            }
            default: {
                if (isChecked) {
                    if (this.firstRadio.isChecked()) {
                        if (this.secondRadio.isChecked()) {
                            if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                                // This mode defaults the third/fourth pair to third, whereas modes
                                // 0 and 1 use fourth in this branch.
                                this.thirdRadio.setChecked(true);
                            }
                            this.fragment.sortOrder = 2;
                        } else {
                            if (!this.secondRadio.isChecked() && !this.fifthRadio.isChecked()) {
                                this.fifthRadio.setChecked(true);
                            }
                            this.fragment.sortOrder = 4;
                        }
                    } else if (this.sixthRadio.isChecked()) {
                        if (!this.fourthRadio.isChecked() && !this.thirdRadio.isChecked()) {
                            this.thirdRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 2;
                    } else {
                        // When first and sixth are both off, this mode fills the second/fifth pair
                        // with fifth, whereas modes 0 and 1 use second.
                        if (!this.secondRadio.isChecked() && !this.fifthRadio.isChecked()) {
                            this.fifthRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 4;
                    }
                }
                return;
            }
        }
    }
}
