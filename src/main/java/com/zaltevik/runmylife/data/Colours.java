/*
 * Builds a fixed, ordered palette of named colours once, when the class is first loaded, and
 * exposes it as one shared public list. The static block appends every entry through addItem:
 * first a run of fully opaque colours ending with a transparent entry, then semi-transparent
 * copies of most of them under the same names. Each entry pairs a display name with a colour
 * string in #AARRGGBB form, where the first two hex digits after # are alpha: ff is opaque, 80 is
 * about half, 00 is fully transparent.
 */
package com.zaltevik.runmylife.data;

import java.util.ArrayList;
import java.util.List;

public class Colours {

    /**
     * The list is mutable and ordered by insertion, so positions follow the static block; it holds
     * 45 entries. Names repeat, such as "Red" with ff and 80 alpha, so an entry is told apart by
     * its position or colour string, not its name.
     */
    public static final List<Colour> COLOURS = new ArrayList<>();

    private static void addItem(Colour colour) {
        COLOURS.add(colour);
    }

    static {
        addItem(new Colour("Red", "#ffed3b3b"));
        addItem(new Colour("Red2", "#ffEF9A9A"));
        addItem(new Colour("Pink", "#ffF48FB1"));
        addItem(new Colour("Purple", "#ffCE93D8"));
        addItem(new Colour("Deep Purple", "#ffB39DDB"));
        addItem(new Colour("Indigo", "#ff9FA8DA"));
        addItem(new Colour("Blue", "#ff90CAF9"));
        addItem(new Colour("Light Blue", "#ff81D4FA"));
        addItem(new Colour("Cyan", "#ff80DEEA"));
        addItem(new Colour("Green", "#ffA5D6A7"));
        addItem(new Colour("Light Green", "#ffC5E1A5"));
        addItem(new Colour("Lime", "#ffE6EE9C"));
        addItem(new Colour("Teal", "#ff80CBC4"));
        addItem(new Colour("Yellow", "#ffFFF59D"));
        addItem(new Colour("Amber", "#ffFFE082"));
        addItem(new Colour("Orange", "#ffFFCC80"));
        addItem(new Colour("Deep Orange", "#ffFFAB91"));
        addItem(new Colour("Brown", "#ffBCAAA4"));
        addItem(new Colour("Grey2", "#ffBDBDBD"));
        addItem(new Colour("Blue Grey", "#ffb0bec5"));
        addItem(new Colour("Dark Grey", "#ff757575"));
        addItem(new Colour("Black", "#ff000000"));
        addItem(new Colour("White", "#ffffffff"));
        addItem(new Colour("Transparent", "#00000000"));

        // The second run repeats the first with alpha 80 but stops at "Dark Grey", so "Black",
        // "White" and "Transparent" have no half-transparent copy.
        addItem(new Colour("Red", "#80ed3b3b"));
        addItem(new Colour("Red2", "#80EF9A9A"));
        addItem(new Colour("Pink", "#80F48FB1"));
        addItem(new Colour("Purple", "#80CE93D8"));
        addItem(new Colour("Deep Purple", "#80B39DDB"));
        addItem(new Colour("Indigo", "#809FA8DA"));
        addItem(new Colour("Blue", "#8090CAF9"));
        addItem(new Colour("Light Blue", "#8081D4FA"));
        addItem(new Colour("Cyan", "#8080DEEA"));
        addItem(new Colour("Green", "#80A5D6A7"));
        addItem(new Colour("Light Green", "#80C5E1A5"));
        addItem(new Colour("Lime", "#80E6EE9C"));
        addItem(new Colour("Teal", "#8080CBC4"));
        addItem(new Colour("Yellow", "#80FFF59D"));
        addItem(new Colour("Amber", "#80FFE082"));
        addItem(new Colour("Orange", "#80FFCC80"));
        addItem(new Colour("Deep Orange", "#80FFAB91"));
        addItem(new Colour("Brown", "#80BCAAA4"));
        addItem(new Colour("Grey2", "#80BDBDBD"));
        addItem(new Colour("Blue Grey", "#80b0bec5"));
        addItem(new Colour("Dark Grey", "#80757575"));
    }

    /**
     * An immutable name and colour-string pair; neither field is checked, so the string's format
     * rests on the values passed in.
     */
    public static class Colour {
        public final String name;
        public final String colour;

        public Colour(String name, String colour) {
            this.name = name;
            this.colour = colour;
        }

        /**
         * Returns only the name, so code that shows an entry by its string form shows the opaque
         * and half-transparent variants with the same text.
         */
        public String toString() {
            return this.name;
        }
    }
}
