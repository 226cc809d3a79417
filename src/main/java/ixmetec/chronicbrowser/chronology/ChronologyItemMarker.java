/*
 * Sets the stroke color of one chronology card to mark it as selected or not. markCard finds the
 * item view at an adapter position and reads the resource name of the first child of a
 * LinearLayout item. From that name it picks the summary card or the normal card. The stroke
 * becomes the text viewer's text color when selected and its background color otherwise, both
 * taken from the current text color type option.
 */
package ixmetec.chronicbrowser.chronology;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.card.MaterialCardView;

import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.recyclerview.CenteringRecyclerView;
import ixmetec.chronicbrowser.textviewer.TextViewerHelper;

/**
 * Class that switches the stroke of a card between text and background color
 */
public class ChronologyItemMarker {
    private Context context;

    public ChronologyItemMarker(Context context) {
        this.context = context;
    }

    /**
     * Change color for the (round) corners of the box. Not the background
     * (but it can match).
     */

    public void markCard(CenteringRecyclerView recyclerView, int position, boolean currentSelected) {
        // Returns null when the position isn't laid out; that null passes through getId and
        // getCard, so the method returns without changing anything.
        View v = recyclerView.getLayoutManager().findViewByPosition(position);
        String id = getId(v);
        MaterialCardView cv = getCard(id, v);
        if (cv == null)
            return;

        if (cv != null) {

            if (currentSelected) {
                ChronicaApplication.getOptionHandler();
                cv.setStrokeColor(TextViewerHelper.getTextColor(context, OptionHandler.getTextviewerOptions().getTextColorType()));
            } else {
                ChronicaApplication.getOptionHandler();
                cv.setStrokeColor(TextViewerHelper.getBackgroundColor(context, OptionHandler.getTextviewerOptions().getTextColorType()));
            }
        }
    }


    private MaterialCardView getCard(String id, View v) {
        if (id==null)
            return null;
        // Matches a substring of the full resource name, which includes the package and id type
        // prefix.
        if (id.contains("chronology_summary_card")) {
            return (MaterialCardView) v.findViewById(R.id.chronology_summary_card);
        }else
        if (id.contains("chronology_card")) {
            return (MaterialCardView) v.findViewById(R.id.chronology_card);
        }
        return null;
    }

    private String getId(View v) {
        View view=getChild(v);
        if (view==null)
            return null;

        int idType=      view.getId();
        // -1 is View.NO_ID, and getResourceName would throw for it.
        if (idType==-1)
            return null;
        String id= context.getResources().getResourceName(idType);
        return id;
    }

    private View getChild(View v) {
        // Item roots that are not a LinearLayout yield null, so they are never marked.
        if (v instanceof LinearLayout)
            return ((LinearLayout) v).getChildAt(0);
        return null;
    }
}
