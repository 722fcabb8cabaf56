/*
 * Declares one callback taking a menu choice name and a day count.
 */
package app.callbacks;

public interface MenuPositionSetter {
    void setMenuPosition(String menuChoice, int days);
}
