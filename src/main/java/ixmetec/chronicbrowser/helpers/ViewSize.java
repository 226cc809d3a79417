/*
 * Names a width and height pair as a view size, passed on to Size.
 */
package ixmetec.chronicbrowser.helpers;

public class ViewSize extends Size {
    public ViewSize(int width, int height) {
        super(width, height);
    }
}
