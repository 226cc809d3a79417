/*
 * Holds the display state of one map event label: its text lines, its visible and image flags, its
 * center as an offset from the event's screen point, and two unscaled sizes for the text-only and
 * image layouts. calculateScreenLabelRect turns these, plus a screen position and size factor,
 * into a pixel rect. It also stores that rect, so drawing code can later read it back.
 */
package ixmetec.chronicbrowser.worldmap.mapevents;

import android.graphics.Rect;

import java.util.List;

import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.helpers.Size;

public class EventLabel {
    private List<String> lines;
    private Rect screenLabelRect;
    private boolean visible;
    // relative event label center position
    private FloatPoint labelCenter;
    private Size defaultLabelSizeText;
    private Size defaultLabelSizeWithImage;
    private boolean showWithImage = false;

    public EventLabel(List<String> lines, Size defaultLabelSizeText, Size defaultLabelSizeWithImage) {
        this.defaultLabelSizeText = defaultLabelSizeText;
        this.defaultLabelSizeWithImage = defaultLabelSizeWithImage;
        this.lines = lines;
        visible = false;
        labelCenter = new FloatPoint();
    }

    public Rect getScreenLabelRect() {
        return screenLabelRect;
    }

    public void setScreenLabelRect(Rect rect) {
        this.screenLabelRect = rect;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Returns the label's own point, not a copy, so changing it moves the label.
     */
    public FloatPoint getLabelCenter() {
        return labelCenter;
    }

    /**
     * Copies the coordinates into the existing point; the argument itself is not kept, so later
     * changes to it have no effect.
     */
    public void setLabelCenter(FloatPoint labelCenter) {
        setLabelCenter(labelCenter.getX(), labelCenter.getY());
    }

    public boolean showWithImage() {
        return showWithImage;
    }

    public void setShowWithImage(boolean showWithImage) {
        this.showWithImage = showWithImage;
    }

    /**
     * Unscaled: the size factor is applied only in calculateScreenLabelRect and by callers.
     */
    public Size getLabelSize() {
        if (showWithImage) {
            return defaultLabelSizeWithImage;
        } else {
            return defaultLabelSizeText;
        }
    }

    public Size getLabelSizeTextOnly() {
        return defaultLabelSizeText;
    }

    public List<String> getLines() {
        return lines;
    }

    public void setLines(List<String> lines) {
        this.lines = lines;
    }

    public void setLabelCenter(float x, float y) {
        labelCenter.set(x, y);
    }

    /**
     * Picks the size by showWithImage, scales it, centers it on labelCenter plus screenPos,
     * truncates the edges to int and stores the result. Example: size 100x40, factor 1.5, center
     * (10,-20) and screenPos (200,300) give w 150, h 60 and the rect (135,250)-(285,310).
     */
    public Rect calculateScreenLabelRect(FloatPoint screenPos, float sizeFactor) {
        float w;
        float h;
        if (showWithImage) {
            w = defaultLabelSizeWithImage.getWidth() * sizeFactor;
            h = defaultLabelSizeWithImage.getHeight() * sizeFactor;

        } else {
            w = defaultLabelSizeText.getWidth() * sizeFactor;
            h = defaultLabelSizeText.getHeight() * sizeFactor;
        }
        float l = labelCenter.getX() - w / 2 + screenPos.getX();
        float r = labelCenter.getX() + w / 2 + screenPos.getX();
        float t = labelCenter.getY() - h / 2 + screenPos.getY();
        float b = labelCenter.getY() + h / 2 + screenPos.getY();

        screenLabelRect = new Rect((int) l, (int) t, (int) r, (int) b);
        return screenLabelRect;
    }
}
