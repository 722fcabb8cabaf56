/*
 * Reacts when one of five sort radios is switched on. It makes sure a compatible option stays
 * checked and stores a numeric code in the SortTasksFragment's sortOrder, which
 * SortTasksDialogClickListener action 0 later saves. Every mode follows the same decision tree and
 * differs only in the two codes it writes. The second/fifth and third/fourth radios are handled as
 * pairs, and if neither radio of a pair is on, one is switched on. The button passed to the
 * callback is never read; only the stored radios are inspected.
 */
package app.callbacks;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zaltevik.runmylife.ui.fragment.SortTasksFragment;

public final class SortRadioListener implements CompoundButton.OnCheckedChangeListener {
    public final RadioButton firstRadio;
    public final RadioButton fifthRadio;
    public final RadioButton fourthRadio;
    /**
     * Fixed per instance, this picks the code pair (A, B): 0 is (2, 1), 1 is (6, 4), 2 is (4, 3),
     * 3 is (2, 5), 4 is (6, 5), and any other value, negative included, is (3, 1).
     */
    public final int mode;
    public final SortTasksFragment fragment;
    public final RadioButton secondRadio;
    public final RadioButton thirdRadio;

    public SortRadioListener(SortTasksFragment fragment, RadioButton firstRadio, RadioButton secondRadio, RadioButton thirdRadio, RadioButton fourthRadio, RadioButton fifthRadio, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.firstRadio = firstRadio;
        this.secondRadio = secondRadio;
        this.thirdRadio = thirdRadio;
        this.fourthRadio = fourthRadio;
        this.fifthRadio = fifthRadio;
    }

    // Keeps a matching option checked and stores the chosen sort order
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // In every mode, A is written when first and second are both on, or when first and fifth
        // are both off. B is written when first is on without second, or when first is off and
        // fifth is on.
        switch (this.mode) {
            case 0: {
                // An uncheck event is ignored entirely, so sortOrder and the radios stay as they
                // were.
                if (isChecked) {
                    // The branch taken depends first on the first radio, then on second when first
                    // is on, or on fifth when first is off.
                    if (this.firstRadio.isChecked()) {
                        if (this.secondRadio.isChecked()) {
                            if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                                // Worked case in mode 0: with first and second on and third and
                                // fourth off, third is switched on and sortOrder becomes 2.
                                this.thirdRadio.setChecked(true);
                            }
                            // sortOrder is overwritten on each switch-on event, so the last such
                            // event decides what SortTasksDialogClickListener action 0 saves.
                            this.fragment.sortOrder = 2;
                        } else {
                            // second is already known to be off here, so fifth is switched on
                            // unless it is already on.
                            if (!this.fifthRadio.isChecked() && !this.secondRadio.isChecked()) {
                                this.fifthRadio.setChecked(true);
                            }
                            this.fragment.sortOrder = 1;
                        }
                    } else if (this.fifthRadio.isChecked()) {
                        // With first off and fifth on, the third/fourth pair defaults to fourth
                        // rather than third.
                        if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                            // setChecked(true) on a radio that was off fires that radio's own
                            // listener, so if it carries a listener of this class, the decision
                            // runs again against the new state.
                            this.fourthRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 1;
                    } else {
                        // Neither first nor fifth is on here, so second is switched on if it is
                        // off, completing the second/fifth pair.
                        if (!this.fifthRadio.isChecked() && !this.secondRadio.isChecked()) {
                            this.secondRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 2;
                    }
                }
                return;
            }
            // Mode 1 uses A = 6 and B = 4; for example, first on with second off writes 4.
            case 1: {
                if (isChecked) {
                    if (this.firstRadio.isChecked()) {
                        if (this.secondRadio.isChecked()) {
                            if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                                this.thirdRadio.setChecked(true);
                            }
                            this.fragment.sortOrder = 6;
                        } else {
                            if (!this.fifthRadio.isChecked() && !this.secondRadio.isChecked()) {
                                this.fifthRadio.setChecked(true);
                            }
                            this.fragment.sortOrder = 4;
                        }
                    } else if (this.fifthRadio.isChecked()) {
                        if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                            this.fourthRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 4;
                    } else {
                        if (!this.fifthRadio.isChecked() && !this.secondRadio.isChecked()) {
                            this.secondRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 6;
                    }
                }
                return;
            }
            // Mode 2 uses A = 4 and B = 3; for example, first off with fifth on writes 3.
            case 2: {
                if (isChecked) {
                    if (this.firstRadio.isChecked()) {
                        if (this.secondRadio.isChecked()) {
                            if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                                this.thirdRadio.setChecked(true);
                            }
                            this.fragment.sortOrder = 4;
                        } else {
                            if (!this.fifthRadio.isChecked() && !this.secondRadio.isChecked()) {
                                this.fifthRadio.setChecked(true);
                            }
                            this.fragment.sortOrder = 3;
                        }
                    } else if (this.fifthRadio.isChecked()) {
                        if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                            this.fourthRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 3;
                    } else {
                        if (!this.fifthRadio.isChecked() && !this.secondRadio.isChecked()) {
                            this.secondRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 4;
                    }
                }
                return;
            }
            // Mode 3 uses A = 2 and B = 5, sharing A with mode 0 but writing 5 where mode 0 writes
            // 1.
            case 3: {
                if (isChecked) {
                    if (this.firstRadio.isChecked()) {
                        if (this.secondRadio.isChecked()) {
                            if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                                this.thirdRadio.setChecked(true);
                            }
                            this.fragment.sortOrder = 2;
                        } else {
                            if (!this.fifthRadio.isChecked() && !this.secondRadio.isChecked()) {
                                this.fifthRadio.setChecked(true);
                            }
                            this.fragment.sortOrder = 5;
                        }
                    } else if (this.fifthRadio.isChecked()) {
                        if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                            this.fourthRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 5;
                    } else {
                        if (!this.fifthRadio.isChecked() && !this.secondRadio.isChecked()) {
                            this.secondRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 2;
                    }
                }
                return;
            }
            // Mode 4 uses A = 6 and B = 5, sharing A with mode 1 and B with mode 3.
            case 4: {
                if (isChecked) {
                    if (this.firstRadio.isChecked()) {
                        if (this.secondRadio.isChecked()) {
                            if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                                this.thirdRadio.setChecked(true);
                            }
                            this.fragment.sortOrder = 6;
                        } else {
                            if (!this.fifthRadio.isChecked() && !this.secondRadio.isChecked()) {
                                this.fifthRadio.setChecked(true);
                            }
                            this.fragment.sortOrder = 5;
                        }
                    } else if (this.fifthRadio.isChecked()) {
                        if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                            this.fourthRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 5;
                    } else {
                        if (!this.fifthRadio.isChecked() && !this.secondRadio.isChecked()) {
                            this.secondRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 6;
                    }
                }
                return;
            }
            // Any mode value other than 0 to 4 lands here, with A = 3 and B = 1.
            default: {
                if (isChecked) {
                    if (this.firstRadio.isChecked()) {
                        if (this.secondRadio.isChecked()) {
                            if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                                this.thirdRadio.setChecked(true);
                            }
                            this.fragment.sortOrder = 3;
                        } else {
                            if (!this.fifthRadio.isChecked() && !this.secondRadio.isChecked()) {
                                this.fifthRadio.setChecked(true);
                            }
                            this.fragment.sortOrder = 1;
                        }
                    } else if (this.fifthRadio.isChecked()) {
                        if (!this.thirdRadio.isChecked() && !this.fourthRadio.isChecked()) {
                            this.fourthRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 1;
                    } else {
                        if (!this.fifthRadio.isChecked() && !this.secondRadio.isChecked()) {
                            this.secondRadio.setChecked(true);
                        }
                        this.fragment.sortOrder = 3;
                    }
                }
                return;
            }
        }
    }
}
