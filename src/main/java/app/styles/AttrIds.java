/*
 * Shared static array of three framework attribute IDs followed by nine literal numeric IDs.
 */
package app.styles;

public abstract class AttrIds {
    public static final int[] ATTRS = {android.R.attr.orientation, android.R.attr.clipToPadding, android.R.attr.descendantFocusability, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969241, 2130969558, 2130969623, 2130969638};
}
