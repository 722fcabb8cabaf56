/*
 * Declares one callback, onColourChange, taking a Colours.Colour value.
 */
package app.callbacks;

import com.zaltevik.runmylife.data.Colours;

public interface ColourChangeListener {
	void onColourChange(Colours.Colour colour);
}
