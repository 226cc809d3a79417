/*
 * Hit-tests touch coordinates against rounded buttons, activating the first one touched, and
 * releases a set of buttons at once.
 */
package ixmetec.chronicbrowser.helpers;

import ixmetec.chronicbrowser.RoundedButton;

public class ViewHelper {

    public static boolean checkActivateButtons(int x, int y, RoundedButton... roundedButtons) {
        // Only the first button touched is activated; later buttons in the list are not checked.
        for (RoundedButton bt : roundedButtons) {
            if (bt.istouched(x, y)) {
                bt.activate();
                return true;
            }
        }
        return false;
    }

    public static boolean checkActivateButtons(float x, float y, RoundedButton... roundedButtons) {
        // The cast truncates toward zero, e.g. 12.9 becomes 12.
        return checkActivateButtons((int) x, (int) y, roundedButtons);
    }

    public static void releaseButtons(RoundedButton... roundedButtons) {
        for (RoundedButton bt : roundedButtons)
            bt.release();
    }
}
