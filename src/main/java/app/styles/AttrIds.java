package app.styles;

public abstract class AttrIds {
    /**
     * Public array of attribute ids; final fixes only the reference, so entries stay writable.
     */
    public static final int[] ATTRS = {16842948, 16842987, 16842993, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969241, 2130969558, 2130969623, 2130969638};
}
