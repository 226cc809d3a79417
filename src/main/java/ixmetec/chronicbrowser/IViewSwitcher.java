/*
 * Declares a single callback that switches the display to a view type.
 */
package ixmetec.chronicbrowser;

import ixmetec.chronicbrowser.viewstate.ViewType;

public interface IViewSwitcher {
    void switchTo(ViewType viewType);
}
