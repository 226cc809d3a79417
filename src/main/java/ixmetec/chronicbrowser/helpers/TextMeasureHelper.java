package ixmetec.chronicbrowser.helpers;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Measures text as a Paint would draw it.
 */
public class TextMeasureHelper {

    /**
     * Bounds of the text drawn at the given size with the default typeface.
     */
    public static Rect getTextBounds(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return getTextBounds(text, paint);
    }

    /**
     * Bounds of the text drawn with the paint, relative to the origin of its baseline.
     */
    public static Rect getTextBounds(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }
}
