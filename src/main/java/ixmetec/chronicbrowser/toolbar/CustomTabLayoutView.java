/*
 * A LinearLayout that also carries a ViewType tag, set and read by callers. The three constructors
 * only pass through to LinearLayout, and the tag stays null until setViewType is called.
 */
package ixmetec.chronicbrowser.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ixmetec.chronicbrowser.viewstate.ViewType;

public class CustomTabLayoutView extends LinearLayout {
    public CustomTabLayoutView(Context context) {
        super(context);
    }

    public CustomTabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ViewType viewType;

    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }
}
