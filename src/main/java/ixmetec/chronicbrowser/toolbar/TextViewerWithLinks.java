/*
 * Displays HTML in a TextView and turns each link into a tap that opens the linked history entity
 * through InteractActivityNew. setText(String) parses the markup, and makeLinkClickable swaps
 * every URLSpan for a ClickableSpan. setInteractActivityNew must be called before a link is
 * tapped.
 */
package ixmetec.chronicbrowser.toolbar;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.net.URLDecoder;

import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;

public class TextViewerWithLinks extends AppCompatTextView {

    private Context context;
    private InteractActivityNew interactActivityNew;

    public TextViewerWithLinks(Context context) {
        super(context);
        this.context = context;
    }

    public TextViewerWithLinks(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public TextViewerWithLinks(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
    }

    /**
     * A String argument selects this overload; the later setText(strBuilder) passes a CharSequence
     * and goes to the TextView version, so there is no recursion. LinkMovementMethod is what
     * delivers taps to the spans.
     */
    public void setText(String text) {
        //show it in text viewer
        CharSequence t = Html.fromHtml(text);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(t);
        URLSpan[] urls = strBuilder.getSpans(0, t.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        setText(strBuilder);
        setMovementMethod(LinkMovementMethod.getInstance());


    }

    /**
     * The ClickableSpan takes the URLSpan's exact range and flags, and the URLSpan is then removed
     * so only the custom click runs.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                //look up the linked entity and open it
                HistoryEntity historyEntity = HistoryData.getHistoryEntity(URLDecoder.decode(span.getURL().replace("chronica:", "").replace("wikipedia:","")));
                interactActivityNew.quickSearchItemClicked(historyEntity);
            }

            // Links are drawn in text_link_color without an underline.
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.text_link_color));
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    public void setInteractActivityNew(InteractActivityNew interactActivityNew) {
        this.interactActivityNew = interactActivityNew;
    }
}
