/*
 * Draws filled rectangles on an Android Canvas in one of two styles: a solid color, optionally
 * with rounded corners, or a horizontal gradient between the box color and a fade color. drawRect
 * picks the style from a FADEDIRECTION value. The other overloads split a Rect into left, right,
 * top and bottom ints and funnel into one solid routine and one gradient routine. The caller's
 * Paint is reused: the solid routine leaves its color set, and the gradient routine removes its
 * shader after drawing.
 */
package ixmetec.chronicbrowser;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class BoxDrawer {

    /**
     * Corner radius in pixels, used as both the x and the y radius of rounded boxes.
     */
    private static final int RUNDUNGSRADIUS=6;

    public void drawRect(Canvas canvas, Rect r, int boxcolor, int fadecolor, FADEDIRECTION b, Paint paint) {
        // LEFTOUT and RIGHTOUT pass 0, a fully transparent color, as the fade color. Any other
        // value, including null, draws a solid box.
        if (b==FADEDIRECTION.NOFADE)
            drawFixBox( canvas, r,boxcolor,paint);
        else if (b==FADEDIRECTION.LEFTIN)
            drawFadingBox(canvas,r,boxcolor, fadecolor,true,paint);
        else if (b==FADEDIRECTION.RIGHTIN)
            drawFadingBox(canvas,r,boxcolor, fadecolor,false,paint);
        else if (b==FADEDIRECTION.LEFTOUT)
            drawFadingBox(canvas,r,boxcolor, 0,true,paint);
        else if (b==FADEDIRECTION.RIGHTOUT)
            drawFadingBox(canvas,r,boxcolor,0,false,paint);
        else
            drawFixBox( canvas, r,boxcolor,paint);
    }
    /**
     * The argument order is left, right, top, bottom, which differs from the order Rect.set takes.
     */
    public void drawFixBox(Canvas canvas, int left, int right, int top, int bottom,int boxcolor,
                               boolean rund,Paint paint) {
        paint.setColor(boxcolor);

            if (rund) {
                RectF rect = new RectF();
                rect.set(left, top, right, bottom);
                canvas.drawRoundRect(rect, RUNDUNGSRADIUS,RUNDUNGSRADIUS, paint);

            }else {
                Rect rect = new Rect();
                rect.set(left, top, right, bottom);
                canvas.drawRect(rect,paint);
            }
    }
    private void drawFixBox(Canvas canvas, Rect r,int boxcolor,Paint paint) {
        drawFixBox(canvas,r.left,r.right,r.top,r.bottom,boxcolor,false,paint);
    }
    private void drawFadingBox(Canvas canvas,int iClipLeft,int iClipRight,int iClipHoehe,
                                      int iClipHoeheBottom, int color, int fadecolor, boolean left, Paint paint) {
        Shader lg;

        // With left true, the fade color sits at the left edge and the box color at the right.
        // Both end points share one y, so the gradient runs horizontally, and CLAMP extends the
        // end colors. Example: LEFTOUT on x 0 to 100 is transparent at 0, half blended at 50 and
        // full box color at 100.
        if (left)
            lg = new LinearGradient(iClipLeft, iClipHoehe, iClipRight, iClipHoehe,
                fadecolor, color, Shader.TileMode.CLAMP);
        else
            lg = new LinearGradient(iClipLeft, iClipHoehe, iClipRight, iClipHoehe,
                color, fadecolor, Shader.TileMode.CLAMP);

        paint.setShader(lg);

        RectF rect = new RectF(iClipLeft, iClipHoehe,
                iClipRight, iClipHoeheBottom);
        canvas.drawRect(rect, paint);
        // Removing the shader keeps the shared Paint from drawing later shapes with this gradient.
        paint.setShader(null);

    }

    /**
     * Fades to transparent, since the fade color passed on is 0.
     */
    public void drawFadingBox(Canvas canvas,int iClipLeft,int iClipRight,int iClipHoehe,
                               int iClipHoeheBottom, int color, boolean left, Paint paint) {
        drawFadingBox(canvas,iClipLeft,iClipRight,iClipHoehe,iClipHoeheBottom,color,0,left,paint);
    }
    private void drawFadingBox(Canvas canvas, Rect r,int color,int fadecolor, boolean left, Paint paint) {
        drawFadingBox(canvas,r.left,r.right,r.top,r.bottom,color,fadecolor,left,paint);
    }
    public void drawFadingBox(Canvas canvas, Rect r,int color, boolean left, Paint paint) {
        drawFadingBox(canvas,r,color,0,left,paint);
    }

}
