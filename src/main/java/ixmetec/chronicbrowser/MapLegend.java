package ixmetec.chronicbrowser;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the theme labels drawn in the current frame, shown as one text line each from (x, y)
 * downwards in screen pixels. The map clears it at the start of a frame and refills it while it
 * draws the labels.
 */
public class MapLegend {

    private final int x;
    private final int y;
    private final Paint paint;
    private float fTextSize = 10f;
    private final List<String> labels = new ArrayList<>();
    private final List<Integer> alphas = new ArrayList<>();

    public MapLegend(int x, int y, Paint paint) {
        this.x = x;
        this.y = y;
        this.paint = paint;
    }

    public void setfTextSize(float fTextSize) {
        this.fTextSize = fTextSize;
    }

    public void clear() {
        labels.clear();
        alphas.clear();
    }

    /** A label already listed is not added again. */
    public void addLabel(String label, int alpha) {
        if (!labels.contains(label)) {
            labels.add(label);
            alphas.add(alpha);
        }
    }

    public void draw(Canvas canvas) {
        paint.setTextSize(fTextSize);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < labels.size(); i++) {
            paint.setAlpha(alphas.get(i));
            canvas.drawText(labels.get(i), x, y + i * fTextSize * 1.2f, paint);
        }
    }
}
