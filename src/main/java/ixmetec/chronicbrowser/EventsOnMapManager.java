/*
 * Lays out and paints event labels on a scaled map canvas. setEventbehaviour fixes text and
 * picture sizes, count limits and time windows for the current zoom and year. getEventsToShow
 * walks back from the current event to pick indices. freeSpace then calls createLabel at
 * successive directions from alPointsinCircle until conflictWithLabels reports no overlap.
 * draw_Event paints the stored LabelPosition as a text box or bitmap with a pointer to the event.
 * The circle table is filled at construction, and fCanvasScale stays 0 until
 * setEventbehaviour(float, ...) runs, so that call must come before picture labels are laid out.
 */
package ixmetec.chronicbrowser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class EventsOnMapManager {

    /**
     * Screen density in pixels per centimetre; setEventbehaviour multiplies it by the centimetre
     * sizes to get text, picture and gap sizes in pixels.
     */
    int iPixelperCm;
    int iScreenHeight;
    /**
     * Gap between event and label in pixels; setEventbehaviour replaces the default 80 with
     * iPixelperCm * fAbstandinCM / fscale.
     */
    float fAbstand = 80;
    /**
     * Recomputed from centimetres and canvas scale in setEventbehaviour; createLabel copies it
     * into each LabelPosition, so draw_Event renders with the same size that was used for
     * measuring.
     */
    float fTextsizeinPixel = 15; // Textsize in Pixel.
    /**
     * Shared Paint for measuring label text in createLabel and for drawing picture titles.
     * DrawEventPictureTitle leaves its text size at 1.5 times the label size, so createLabel sets
     * the size again before each measurement.
     */
    Paint paint = new Paint();
    /**
     * Set from the zoom band in setEventbehaviour: false below scale 1.5, true otherwise.
     */
    boolean bShowEventText = true;

    public static float getfPictureSize() {
        return fPictureSize;
    }

    /**
     * Instance method that writes the static field, so the new size applies to every manager.
     */
    public void setfPictureSize(float fPictureSize) {
        EventsOnMapManager.fPictureSize = fPictureSize;
    }

    /**
     * Picture edge length in pixels, shared by all instances. setEventbehaviour sets it to
     * iPixelperCm * fPictureSizeinCM without dividing by the scale, while createLabel divides it
     * by fCanvasScale * 2 to get the box size.
     */
    static  float fPictureSize = 80;

    /**
     * Single static converter used by getcoords for all instances; it is built with the argument
     * 1.
     */
    static ConvertCoords convertcoords = new ConvertCoords(1);



    /**
     * Field initialisers run first, so alPointsinCircle exists when calculatePointsinCircle fills
     * it here. The call below goes to the void method of the same name, which sets defaults of 15
     * characters per line, 2 and 4 years back, 20 plain and 40 picture events and a gap of 50, and
     * refills the circle table.
     */
    public EventsOnMapManager(int iPixelperCm, int iScreenHeight, int iScreenWidth) {
        calculatePointsinCircle();

        EventsOnMapManager(15,2,4, 20, 40,50, iPixelperCm, iScreenHeight,iScreenWidth);
    }

    /**
     * A void method, not a constructor, despite the class name, so it can be called again later to
     * reset the limits. Because calculatePointsinCircle clears the list first, repeated calls keep
     * the table at 36 entries.
     */
    public void EventsOnMapManager(int iZeichenproZeile, int iYearBackNormal,
                            int iYearBackPictures, int iAnzahlNormal, int iAnzahlPictures,
                            float fAbstand, int iPixelperCm, int iScreenHeight,int iScreenWidth) {
        this.iScreenHeight = iScreenHeight;
        this.iScreenWidth = iScreenWidth;

        this.iZeichenproZeile = iZeichenproZeile;
        // Year windows are stored as float and converted to days as years * 365 in
        // getEventsToShow.
        fYearBackNormal = iYearBackNormal;
        fYearBackPictures = iYearBackPictures;

        this.iAnzahlNormal = iAnzahlNormal;
        this.iAnzahlPictures =  iAnzahlPictures;
        this.fAbstand = fAbstand;

        this.iPixelperCm = iPixelperCm;

        calculatePointsinCircle();
    }


    /** Label an der Seite */
    public void createLabel(Event e,int iAnglePos, float fAbstandsFactor){
        // Computes the label box for an event and places its centre along direction
        // alPointsinCircle[iAnglePos], at a distance of box height times fAbstandsFactor. It then
        // pushes the box outward so the edge facing the event sits at that distance. All results
        // go into the event's LabelPosition.
        float fBreite;
        float fHoehe;
        float fXKastenMitte;
        float fYKastenMitte;

        boolean bhaspicture = e.isbShowPictureonMap();
        LabelPosition labelposition = e.getLabelposition();
        // The LabelPosition is created on first layout and reused afterwards, so later passes
        // overwrite the same object.
        if (labelposition == null){
            e.setLabelposition( new LabelPosition());
            labelposition = e.getLabelposition();
        }

        String sTitle = e.getsEventTitle();

        if (!bhaspicture) {
            // Logging hooks on certain titles; they write output only and do not change the
            // layout.
            if (e.getsEventTitle().contains("escartes")){
                System.out.println();
            }

            // calculate the number of Rows
            String sText = e.getsEventTitle();
            if (sText.contains("Roman")){
                Log.v("DEBUG Poltava","Poltava : " +sText);
            }



            ArrayList<String> alZeilen = new ArrayList<>();
            // The longest line decides the box width; alZeilen receives the wrapped lines used for
            // the height and for the text delimiters.
            String sGroessteZeile = sGetZeilen(alZeilen,sText, iZeichenproZeile);

            Rect bounds = new Rect();
            // Size is set before measuring because DrawEventPictureTitle changes the text size on
            // the same Paint.
            paint.setTextSize(fTextsizeinPixel);
            paint.getTextBounds(sGroessteZeile, 0, sGroessteZeile.length(), bounds);
            float fTextSizeWidth = bounds.width();
            float fTextSizeHeight = bounds.height();
            // Line gap is a quarter of the measured glyph height. For an empty title getTextBounds
            // gives a zero box, so the fallback 0.3 keeps the gap positive.
            float fZeilenabstand = fTextSizeHeight*0.25f;
            if (fZeilenabstand == 0) fZeilenabstand = (float) 0.3;

            // Width is 20 percent wider than the longest line and truncated to a whole pixel.
            fBreite = (int) (fTextSizeWidth *1.2f); // Length of the box
            // Height sums one text row per line, the gaps between lines, a margin gap and an extra
            // row for the date. Example with text size 15 and glyph height 12 (gap 3): two lines
            // give 30 + 3 + 3 + 15 = 51; one line gives 15 + 0 + 3 + 15 + 3 = 36.
            fHoehe = alZeilen.size()*fTextsizeinPixel;

            fHoehe += ((alZeilen.size() - 1) * fZeilenabstand);
            fHoehe += fZeilenabstand; // oberer und unterer Rand!
            fHoehe += fTextsizeinPixel; // Fuer die Jahreszahl

            if (alZeilen.size() == 1) fHoehe += fZeilenabstand; // Bei einzeiligen Texten noch was dazurechnen

            if (sText.contains("Poltava")){
                Log.v("DEBUG Poltava","Poltava : " +alZeilen.size()+" / "+fTextSizeHeight+" / "+fZeilenabstand);
            }


            // Distance grows with box height, so taller boxes start further from the event;
            // freeSpace raises the factor from 0.5 to 1.5 on its second round.
            float fnewAbstand = fHoehe*fAbstandsFactor ;

            // Direction index 0 points straight up on screen as (0, -1), and each further index
            // turns 10 degrees clockwise. The offset is truncated to int before it is added.
            fXKastenMitte = e.getiEventPosX() + (int)(alPointsinCircle.get(iAnglePos).dX * fnewAbstand);
            fYKastenMitte = e.getiEventPosY() + (int)(alPointsinCircle.get(iAnglePos).dY * fnewAbstand);

            labelposition.setfKastenWidth(fBreite);
            labelposition.setfKastenHeight(fHoehe);
            labelposition.setfXKastenMitte(fXKastenMitte);
            labelposition.setfYKastenMitte(fYKastenMitte);
            labelposition.setfTextsizeinPixel(fTextsizeinPixel);

            if (sText.contains("Roman") && sText.contains("War")){
                Log.v("DEBUG Roman", "Roman : " + sText);
            }

            // Define the drawpositions


            labelposition.getAlTextDelimiter().clear();
            // Delimiters hold the cumulative end offset of each line within the title, counting
            // one separator per line. Example: lines 'Peace of Westphalia' (19) and 'signed' (6)
            // give 20 and 27. draw_Event clamps 27 to the title length 26 and cuts the ranges
            // [0,20) and [20,26).
            int ipos = 0;
            for (int o = 0; o < alZeilen.size(); o++){
                sText = alZeilen.get(o);
                ipos = ipos + sText.length()+1;
                labelposition.getAlTextDelimiter().add(ipos);
            }


        } // end Bild ist NULL
        else {
            /** determine Size of picture */

            /** with picture always a square */
            fBreite = fPictureSize/fCanvasScale/2;
            // Picture labels are squares of fPictureSize / fCanvasScale / 2; with size 80 and
            // scale 2 the box is 20 by 20. fCanvasScale must already have been set by
            // setEventbehaviour, since it is 0 until then.
            fHoehe = fBreite;



            float fnewAbstand = fHoehe*fAbstandsFactor ;

            // Unlike the text branch, the direction offset is kept as float here.
            fXKastenMitte = e.getiEventPosX() + (float)(alPointsinCircle.get(iAnglePos).dX *fnewAbstand);
            fYKastenMitte = e.getiEventPosY() + (float)(alPointsinCircle.get(iAnglePos).dY * fnewAbstand);

            labelposition.setfKastenWidth(fBreite);
            labelposition.setfKastenHeight(fHoehe);
            labelposition.setfXKastenMitte(fXKastenMitte);
            labelposition.setfYKastenMitte(fYKastenMitte);
            labelposition.setfTextsizeinPixel(fTextsizeinPixel);

        } // end else

        if (sTitle.contains("Alaric") && sTitle.contains("Visigoths")) {
            Log.v("DEBUG EURIC","createLabel fXKastenMitte"+labelposition.getfXKastenMitte()+" fYKastenMitte "+labelposition.getfYKastenMitte()+"PosX "+e.getiEventPosX()+" PosY "+e.getiEventPosY());
        }

        /** Movebox away from event so that linewithbox not hits box*/
        float fRundung = labelposition.getfKastenHeight()/5/2;
        // Returns the point where the line from the box centre toward the event leaves the box,
        // relative to the centre; it also stores that point and the edge tag in the LabelPosition.
        PointF pf = setPointamKasten(labelposition, iAnglePos, fRundung, e );

        labelposition.setBdefinitivset(true);
        // Subtracting that edge point moves the box away from the event by exactly that offset, so
        // the facing edge ends up where the centre was. The stored line-to offsets stay valid
        // because they are relative to the centre. The final centre is truncated to whole pixels
        // by the int casts.
        fXKastenMitte = fXKastenMitte - (int)pf.x;
        fYKastenMitte = fYKastenMitte - (int)pf.y;
        labelposition.setfXKastenMitte((int)fXKastenMitte);
        labelposition.setfYKastenMitte((int)fYKastenMitte);

    }



    /**
     * Splits the text at spaces into lines of roughly iAnzahlZeichenproZeile characters. A word
     * that would push the current line past the limit is still appended and closes that line, so
     * lines can be longer than the limit. Example with limit 15: 'Battle of Poltava' stays one
     * 17-character line, because 'Poltava' is added to 'Battle of' before the break. Text with
     * fewer than two words, including an empty string, becomes a single line equal to the input.
     */
    public String sGetZeilen(ArrayList<String> alZeilen,String sText, int iAnzahlZeichenproZeile){

        // Create Words
        StringTokenizer strt = new StringTokenizer(sText, " ");
        String sAktuelleZeile = "";
        String sGroessteZeile = "";
        int igroessteZeile = 0;
        String sHoleString;

        if (strt.countTokens()> 1) {
            while (strt.hasMoreElements()) {
                String sWort = (String) strt.nextToken();
                if ((sAktuelleZeile.length() + sWort.length() + 1) > iAnzahlZeichenproZeile) {
                    // When the current line is empty this yields a leading space. The stored line
                    // is trimmed, but the longest-line string keeps the space, so the measured
                    // width includes it.
                    sHoleString = sAktuelleZeile + " " + sWort;
                    alZeilen.add(sHoleString.trim());
                    if (igroessteZeile < sHoleString.length()){
                        igroessteZeile = sHoleString.length();
                        sGroessteZeile = sHoleString;
                    }
                    sAktuelleZeile = "";
                }
                else {
                    if (sAktuelleZeile.equals(""))
                        sAktuelleZeile = sWort;
                    else
                        sAktuelleZeile =  sAktuelleZeile +" "+sWort;
                }
            }

            // Remaining words form the final line, and its length is compared with the longest
            // closed line.
            if (sAktuelleZeile.length() >0){
                alZeilen.add(sAktuelleZeile.trim());
                if (igroessteZeile < sAktuelleZeile.length()){
                    sGroessteZeile = sAktuelleZeile;
                }
            }
        } // end Mehrere worte
        else {
            alZeilen.add(sText);
            sGroessteZeile = sText;
        }
        return sGroessteZeile;
    }



    /**
     * Reports a clash when the two label boxes overlap or when either event point lies strictly
     * inside the other event's box. Returns false when either label is missing or both arguments
     * are the same object, so a list that contains e1 itself does not count as a conflict.
     */
    public  boolean conflictWithLabels(Event e1, Event e2) {
        boolean breturn = false;

        LabelPosition label1 = e1.getLabelposition();
        LabelPosition label2 = e2.getLabelposition();


        if (label1 != null && label2 != null && e1 != e2){
            float fwith1  = label1.getfKastenWidth()/2;
            float fwith2  = label2.getfKastenWidth()/2;
            float fheight1  = label1.getfKastenHeight()/2;
            float fheight2  = label2.getfKastenHeight()/2;

            // Boxes are converted from centre and size to min and max corners, first for e1, then
            // for e2.
            float fx1 = label1.getfXKastenMitte() - fwith1;
            float fx2 = label1.getfXKastenMitte() + fwith1;
            float fy1 = label1.getfYKastenMitte() - fheight1;
            float fy2 = label1.getfYKastenMitte() + fheight1;

            float fx3 = label2.getfXKastenMitte() -  fwith2;
            float fx4 = label2.getfXKastenMitte() + fwith2;
            float fy3 = label2.getfYKastenMitte() - fheight2;
            float fy4 = label2.getfYKastenMitte() + fheight2;


            breturn = intersection2(fx1,fy1,fx2,fy2, fx3, fy3, fx4, fy4);


           // Point tests run only when the boxes do not overlap: e1's point against e2's box, then
           // e2's point against e1's box.
           if (!breturn){
                float fpointx1 = e1.getiEventPosX();
                float fpointy1 = e1.getiEventPosY();

                breturn = pointinsquare(fx3,fy3,fx4,fy4,fpointx1,fpointy1);
                if (!breturn){
                    float fpointx2 = e2.getiEventPosX();
                    float fpointy2 = e2.getiEventPosY();
                    breturn = pointinsquare(fx1,fy1,fx2,fy2,fpointx2,fpointy2);
                }
            }

        }
        else breturn = false;

        return (breturn);
    } /* end overlap */

    /**
     * Axis-aligned overlap test on min and max corners. The comparisons are strict, so boxes that
     * only share an edge do not overlap. Example: x ranges [0,10] and [10,20] give xmin 10 and
     * xmax 10, so the result is false.
     */
    private static boolean intersection2(
            float ix1, float iy1, float ix2, float iy2, float ix3, float iy3,
            float ix4, float iy4) {

        float xmin = Math.max(ix1, ix3);
        float xmax = ix2;
        xmax = Math.min(xmax, ix4);


        if (xmax > xmin) {
            float ymin = Math.max(iy1, iy3);
            float ymax = iy2;
            ymax = Math.min(ymax, iy4);

            if (ymax > ymin) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when the point lies strictly inside; points on the border count as outside.
     */
    public static  boolean pointinsquare(float ix1, float iy1, float ix2, float iy2,
                          float ixpoint, float iypoint) {
        boolean  breturn = false;

        if ((ixpoint > ix1 && ixpoint < ix2) && (iypoint > iy1 && iypoint < iy2))
        {
            breturn = true;
        }

       return breturn;
    }




    /**
     * Builds 36 unit direction vectors at 10 degree steps: index 0 is (0, -1), straight up in
     * screen coordinates, index 9 is (1, 0), and the angle grows clockwise. Components are rounded
     * to three decimals, so index 3 (30 degrees) stores (0.5, -0.866). The list is cleared first,
     * so repeated calls do not append duplicates.
     */
    private void calculatePointsinCircle(){
        int iAbstaende = 10;
        alPointsinCircle.clear();
        for (float i = 0; i < 360; i = i + iAbstaende) {
            double dx = (double) Math.sin(2 * Math.PI * (i / 360));
            double dy = (double) -Math.cos(2 * Math.PI * (i / 360));

            dx = ((double) Math.round(1000 * dx)) / 1000;
            dy = ((double) Math.round(1000 * dy)) / 1000;
            MyPoint mypoint = new MyPoint();
            mypoint.dX = dx;
            mypoint.dY = dy;
            alPointsinCircle.add(mypoint);
        }
    }

    /**
     * Builds a segment from the box centre (0,0) toward the event and finds where it crosses the
     * box outline, all in coordinates relative to the box centre.
     */
    public PointF setPointamKasten(LabelPosition labelposition, int iAnglePos, float fRundung,
                                   Event e) {
            PointF pf1 = new PointF(0f,0f);
            // The event offset is scaled by twice the sum of width and height so the segment
            // reaches well beyond the box outline; an offset of at least one pixel gives a length
            // of at least 2 * (w + h). If the truncated offset is (0, 0) the segment has no
            // length, no edge is hit and the fallback (0, height / 2) is used.
            int iLinieverlaenerung = (int) (labelposition.getfKastenHeight()+labelposition.getfKastenWidth());

            // Find Line
            int iXline = (int)(e.getiEventPosX() - labelposition.getfXKastenMitte()) *iLinieverlaenerung * 2;
            int iYline = (int)(e.getiEventPosY() - labelposition.getfYKastenMitte()) * iLinieverlaenerung * 2;
            PointF pf2 = new PointF(iXline,iYline);

            PointF pf = getIntersectionPoint_line_and_labelposition(pf1, pf2, labelposition,fRundung);
            // The null check guards the setters, though the called method substitutes a fallback
            // point rather than returning null.
            if (pf != null) {
                labelposition.setfLineToX(pf.x);
                labelposition.setfLineToY(pf.y);
            }
            return pf;
    }



    /**
     * Tests the box edges in a fixed order (top at y = -height / 2, then bottom, left and right)
     * and keeps the first crossing, tagging it 'o', 'u', 'l' or 'r' for draw_Event. The crossing
     * coordinate along the edge is clamped 2 * fRundung away from each corner. Example: width 100
     * and fRundung 2.5 limit x to [-45, 45] on a horizontal edge. If nothing is hit, (0, height /
     * 2) is returned and no tag is set.
     */
    public PointF getIntersectionPoint_line_and_labelposition(PointF p1, PointF p2,  LabelPosition labelposition, float fRundung){
        float fHeight = labelposition.getfKastenHeight();
        float fWidth = labelposition.getfKastenWidth();

        // Logs for one particular box centre only; the result is not affected.
        if (labelposition.getfXKastenMitte() == 2532.3713 && labelposition.getfYKastenMitte() == 1809.8572){
            Log.v("DEBUG EURIC","getIntersectionPoint_line_and_labelposition ");
        }

        PointF p3 = new PointF(-fWidth/2, -fHeight/2);
        PointF p4 = new PointF(fWidth/2, -fHeight/2);
        PointF presult = getIntersectionPoint_2Lines(p1, p2, p3, p4);


        if (presult == null) {

            PointF p31 = new PointF(-fWidth / 2, fHeight / 2);
            PointF p41 = new PointF(fWidth / 2, fHeight / 2);
            presult = getIntersectionPoint_2Lines(p1, p2, p31, p41);

            if (presult == null) {
                PointF p32 = new PointF(-fWidth / 2, -fHeight / 2);
                PointF p42 = new PointF(-fWidth / 2, fHeight / 2);
                presult = getIntersectionPoint_2Lines(p1, p2, p32, p42);

                if (presult == null) {
                    PointF p33 = new PointF(fWidth / 2, -fHeight / 2);
                    PointF p43 = new PointF(fWidth / 2, fHeight / 2);
                    presult = getIntersectionPoint_2Lines(p1, p2, p33, p43);
                    if (presult != null) {
                        labelposition.setsLineToPos("r");

                        // Always only inside fKastenHeight - 2 * Rundung
                        if (presult.y > fHeight/2-2*fRundung) presult.y = fHeight/2-2*fRundung;
                        if (presult.y < -fHeight/2+2*fRundung) presult.y = -fHeight/2+2*fRundung;

                    }
                } else {
                    labelposition.setsLineToPos("l");
                    if (presult.y > fHeight/2-2*fRundung) presult.y = fHeight/2-2*fRundung;
                    if (presult.y < -fHeight/2+2*fRundung) presult.y = -fHeight/2+2*fRundung;
                }
            } else {
                labelposition.setsLineToPos("u");
                if (presult.x > fWidth/2-2*fRundung) presult.x = fWidth/2-2*fRundung;
                if (presult.x < -fWidth/2+2*fRundung) presult.x = -fWidth/2+2*fRundung;

            }
        } else {
            labelposition.setsLineToPos("o");

            if (presult.x > fWidth/2-2*fRundung) presult.x = fWidth/2-2*fRundung;
            if (presult.x < -fWidth/2+2*fRundung) presult.x = -fWidth/2+2*fRundung;
        }

        if (presult == null) {
            Log.v("Error in getIntersectionPoint_line_and_labelposition", "no Interesection found");
            presult = new PointF();
            presult.x = 0;
            presult.y = fHeight/2;
        }

        return (presult);

    }

    /**
     * Intersects two segments using the parametric form p1 + t (p2 - p1) = p3 + s (p4 - p3); a
     * point is returned only when both s and t lie in [0, 1]. Parallel segments make the
     * denominator zero, giving infinite or NaN parameters that fail every comparison, so the
     * result is null. The arithmetic ends up in float because s1 and s2 are floats.
     */
    public PointF getIntersectionPoint_2Lines(PointF p1, PointF p2, PointF p3, PointF p4) {

        // Line 1
        double p0_x = p1.x;
        double p0_y = p1.y;
        double p1_x = p2.x;
        double p1_y = p2.y;
        // Line 2
        double p2_x = p3.x;
        double p2_y = p3.y;
        double p3_x = p4.x;
        double p3_y = p4.y;

            PointF p = null;

            float s1_x, s1_y, s2_x, s2_y;
            s1_x = (float) (p1_x - p0_x);
            s1_y = (float) (p1_y - p0_y);
            s2_x = (float) (p3_x - p2_x);
            s2_y = (float) (p3_y - p2_y);

            float s, t;
            s = (float) ((-s1_y * (p0_x - p2_x) + s1_x * (p0_y - p2_y)) / (-s2_x * s1_y + s1_x * s2_y));
            t = (float) ((s2_x * (p0_y - p2_y) - s2_y * (p0_x - p2_x)) / (-s2_x * s1_y + s1_x * s2_y));

            if (s >= 0 && s <= 1 && t >= 0 && t <= 1) {
                // Collision detected
                p = new PointF();
                p.x = (float)(p0_x + (t * s1_x));
                p.y = (float)(p0_y + (t * s1_y));
            }

            return p;
    }


    /**
     * Intersects the two infinite lines through p1-p2 and p3-p4 using the determinant form. It
     * returns null only when the lines are parallel (d == 0), and the point may lie outside both
     * segments.
     */
    public PointF getIntersectionPoint_2Lines_nur_unendliche(PointF p1, PointF p2, PointF p3, PointF p4) {
        double x1 = p1.x;
        double y1 = p1.y;
        double x2 = p2.x;
        double y2 = p2.y;
        // Line 2
        double x3 = p3.x;
        double y3 = p3.y;
        double x4 = p4.x;
        double y4 = p4.y;


        PointF p = null;
        double d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        if (d != 0) {
            double xi = ((x3 - x4) * (x1 * y2 - y1 * x2) - (x1 - x2) * (x3 * y4 - y3 * x4)) / d;
            double yi = ((y3 - y4) * (x1 * y2 - y1 * x2) - (y1 - y2) * (x3 * y4 - y3 * x4)) / d;

            p = new PointF();
            p.x = (float) xi;
            p.y = (float) yi;
        } // end d !=
        return p;
    }



    /**
     * Maps an angle index to a fixed attach point on the box edge by splitting the 36 directions
     * into four sides of 9, with 4 (9 / 2) on each half of the bottom edge. Indices 0 to 4 attach
     * at the bottom edge ('u'), 5 to 13 at the left edge centre ('l'), 14 to 22 at the top ('o'),
     * 23 to 31 at the right edge centre ('r'), and 32 to 35 at the bottom again. The point is
     * relative to the box centre and is also stored as the line-to offset.
     */
    public PointF getPointamKasten_old(LabelPosition labelposition, float fTextsizeinPixel, float fBreite, float fHoehe, int iAnglePos) {
        PointF pf = new PointF();

        /** Round the corner a little bit */
        float fRundung = fHoehe/5f;

        float fXKasten,fYKasten;

        int iAnzahlPunkteamKasten = alPointsinCircle.size();

        int  iAnzahlPunkteproSeite = iAnzahlPunkteamKasten /4 ;

        int iHalbeRundung = (int)(fRundung / 2);
        /** get width between two points  = add distance between corners */
       float fAbstaendeuntenoben = ((fBreite - iHalbeRundung*4))/iAnzahlPunkteproSeite;
        float fAbstaenderechtslinks = ((fHoehe - iHalbeRundung*8))/iAnzahlPunkteproSeite;

        if (iAnglePos <= iAnzahlPunkteproSeite/2) { // oben links
            fXKasten = - (iAnglePos *fAbstaendeuntenoben);
            fYKasten = fHoehe / 2f;
            labelposition.setsLineToPos("u");

        }
        else if (iAnglePos <= iAnzahlPunkteproSeite/2+iAnzahlPunkteproSeite) { // Linke Seite
            fXKasten = -fBreite / 2f;
            fYKasten = 0f;
            labelposition.setsLineToPos("l");

        }

        else if (iAnglePos <= iAnzahlPunkteproSeite/2+iAnzahlPunkteproSeite*2) { // untenlinks
            fXKasten = -fBreite / 2f+iHalbeRundung*2+((iAnglePos-(iAnzahlPunkteproSeite/2+iAnzahlPunkteproSeite))*fAbstaendeuntenoben);
            fYKasten = -fHoehe / 2f;
            labelposition.setsLineToPos("o");
        }
        else if (iAnglePos <= iAnzahlPunkteproSeite/2+iAnzahlPunkteproSeite*3) { // rechte Seite
            fXKasten = fBreite / 2f;
            fYKasten = 0f;
            labelposition.setsLineToPos("r");
        }

        else { //rechts oben
            // Example for index 35: 36 - 35 = 1, so x = width / 2 - (4 - 1) * spacing, then minus
            // 2 * iHalbeRundung on the next line.
            fXKasten = fBreite / 2f -((iAnzahlPunkteproSeite / 2 ) - (iAnzahlPunkteamKasten - iAnglePos)) * fAbstaendeuntenoben;
            fXKasten = fXKasten - iHalbeRundung*2;
            fYKasten = fHoehe / 2f ;
            labelposition.setsLineToPos("u");
        }
        pf.set(fXKasten,fYKasten);

        labelposition.setfLineToX(fXKasten);
        labelposition.setfLineToY(fYKasten);

        return pf;
    } // end for Circle Position


    /**
     * Uses the same side split as getPointamKasten_old, but on the left and right sides the attach
     * point moves along the edge with the index instead of staying at the centre, spaced by
     * (height - 2 * iHalbeRundung) / 9.
     */
    public PointF getPointamKasten_nurfeineLinie(LabelPosition labelposition, float fTextsizeinPixel, float fBreite, float fHoehe, int iAnglePos) {
        PointF pf = new PointF();

        /** Round the corner a little bit */
        float fRundung = fHoehe/5f;

        float fXKasten,fYKasten;

        int iAnzahlPunkteamKasten = alPointsinCircle.size();

        int  iAnzahlPunkteproSeite = iAnzahlPunkteamKasten /4 ;

        int iHalbeRundung = (int)(fRundung / 2);
        /** get width between two points  = add distance between corners */
        float fAbstaendeuntenoben = ((fBreite - iHalbeRundung*2))/iAnzahlPunkteproSeite;
        float fAbstaenderechtslinks = ((fHoehe - iHalbeRundung*2))/iAnzahlPunkteproSeite;

        if (iAnglePos <= iAnzahlPunkteproSeite/2) { // oben links
            fXKasten = - (iAnglePos *fAbstaendeuntenoben);
            fYKasten = fHoehe / 2f;
            labelposition.setsLineToPos("u");
        }
        else if (iAnglePos <= iAnzahlPunkteproSeite/2+iAnzahlPunkteproSeite) { // Linke Seite
            fXKasten = -fBreite / 2f;
            // Left side: index 13 gives y = -height / 2 + iHalbeRundung, and each smaller index
            // moves the point one spacing further down the edge.
            fYKasten = -fHoehe / 2f + iHalbeRundung + (iAnzahlPunkteproSeite/2 + iAnzahlPunkteproSeite - iAnglePos) * fAbstaenderechtslinks;
            labelposition.setsLineToPos("l");

        }
        else if (iAnglePos <= iAnzahlPunkteproSeite/2+iAnzahlPunkteproSeite*2) { // untenlinks
            fXKasten = -fBreite / 2f+iHalbeRundung+((iAnglePos-(iAnzahlPunkteproSeite/2+iAnzahlPunkteproSeite) )*fAbstaendeuntenoben);
            fYKasten = -fHoehe / 2f;
            labelposition.setsLineToPos("o");
        }
        else if (iAnglePos <= iAnzahlPunkteproSeite/2+iAnzahlPunkteproSeite*3) { // rechte Seite
            fXKasten = fBreite / 2f;
            fYKasten = -fHoehe / 2f + iHalbeRundung + (iAnglePos - (iAnzahlPunkteproSeite*2 + iAnzahlPunkteproSeite/2) )* fAbstaenderechtslinks;
            labelposition.setsLineToPos("r");
        }
        else { //rechts oben
            fXKasten = fBreite / 2f -((iAnzahlPunkteproSeite / 2 ) - (iAnzahlPunkteamKasten - iAnglePos)) * fAbstaendeuntenoben;
            fYKasten = fHoehe / 2f ;
            labelposition.setsLineToPos("u");
        }
        pf.set(fXKasten,fYKasten);

        labelposition.setfLineToX(fXKasten);
        labelposition.setfLineToY(fYKasten);

        return pf;
    } // end for Circle Position

    /**
     * Treats a missing label, or one whose centre is exactly (0, 0), as a conflict, so such events
     * are not plotted. Otherwise the label is checked against the events whose indices in alEvents
     * are listed, stopping at the first clash. An empty index list yields false.
     */
    public boolean conflictWithLabels(Event e,
                                      ArrayList<Integer> alEventIDstocheck,
                                      ArrayList<Event> alEvents) {
        boolean
                breturn = false;
        // Find out is label exists
        LabelPosition labelposition = e.getLabelposition();

        if (labelposition == null) {// No label, so this one wont plot!
            breturn = true;

        } else if (labelposition.getfXKastenMitte() == 0 && labelposition.getfYKastenMitte() == 0) { // no label defined, so a conflict
            breturn = true;

        } else {
            // Create other conflict Labels
            boolean bweiter = true;
            for (int i = 0; i < alEventIDstocheck.size() && bweiter; i++) {
                if (conflictWithLabels(e, alEvents.get(alEventIDstocheck.get(i))) ) {
                    bweiter = false; // found conflict - break
                    breturn = true;
                }
            }
        } // end search Labels
        return breturn;
    }


    /** apply circle offset, if one position doent have space , use the other one */
        public void freeSpace(Event e, ArrayList<Integer> alEventIdstoCkeck, ArrayList<Event> alEvents) {
            // Tries up to 8 directions at distance factor 0.5, then the same 8 at factor 1.5,
            // stopping at the first label without conflicts. The start index is rowid mod 36, and
            // try k uses (rowid + 20k) mod 36, since 36 / 8 * 5 = 20; for rowid 7 the order is 7,
            // 27, 11, 31, 15, 35, 19, 3. If every try clashes, the label from the last try stays
            // in the LabelPosition.
            float fAbstandFactor = 0.5f;
            boolean bok = false;
            int iVersuche = 0;
            int iMaxVersuche = 8;
            int iAnglePos = (int)(e.getRowid() % alPointsinCircle.size());

            if (bok == false) {
                while (bok == false && iVersuche < iMaxVersuche) {


                    /** Create Label */
                    createLabel(e, iAnglePos, fAbstandFactor);

                    if (conflictWithLabels( e, alEventIdstoCkeck, alEvents) == false) {
                        bok = true;
                    }
                    iVersuche++;
                    // iVersuche is incremented first, so the first retry already steps 20
                    // positions (200 degrees) on.
                    iAnglePos = (int)((e.getRowid() + (alPointsinCircle.size()/8)*5*iVersuche) % alPointsinCircle.size());
                }
            } // end bok

            if (bok == false ) {// Nothing found, which has space!
                // Let's stretch out a bit mor it!
                fAbstandFactor += 1;
                iVersuche = 0;
                iMaxVersuche = 8;
                if (bok == false) iAnglePos = (int) (e.getRowid() % alPointsinCircle.size());

                while (bok == false && iVersuche < iMaxVersuche) {

                    /** Create Label */
                    createLabel(e,  iAnglePos, fAbstandFactor);

                    if (conflictWithLabels(e, alEventIdstoCkeck, alEvents) == false) {
                        bok = true;
                    }
                    iVersuche++;
                    iAnglePos = (int)((e.getRowid() +  (alPointsinCircle.size()/8)*5*iVersuche) % alPointsinCircle.size());
                }
            }

        }




    ///////////////////////////////DISPLAY //////////////////////////////////
    // Datensaetze mit Bild sind die wichtigsten, solche ohne Bild sollen nur in einem bestimmten Datumsbereich angezeigt werden.
    public int getEventsToShow(ArrayList<Event> alEvents, int iActualCounter, ArrayList<Integer> alEventIdsToShow,
                               int iscreen_xmin, int iscreen_xmax, int iscreen_ymin, int iscreen_ymax) {
        // Walks from the current index toward index 0, appending indices to alEventIdsToShow. An
        // event is considered when it is a real event and is either on screen or the current
        // event. Plain events are taken within fYearBackNormal years of the start date and their
        // count limit, picture events within their own window and limit. The walk stops at index 0
        // or when a considered event is past both limits; the return value is the number of
        // indices visited.
        int iCounterback = 0;
        int iAnzahlEventsMarked2Show = 0;
        int iAnzahlEventswithPicturesMarked2Show = 0;
        boolean bweiter = true;

        // The index is clamped into range; alEvents must not be empty, since get(0) is still
        // called.
        if (iActualCounter >= alEvents.size()) iActualCounter = alEvents.size() - 1;
        if (iActualCounter < 0) iActualCounter = 0;

        HistoryDate startDate = alEvents.get(iActualCounter).getEventDate();

        // walk back from the actual event
        while (bweiter) {
            int iIndex = iActualCounter - iCounterback;
            if (iIndex >= 0) {
                Event eventToCheck = alEvents.get(iIndex);
                // eventAnzeigen also computes and stores pixel positions for events still at (0,
                // 0), so this walk fills in positions as it goes.
                boolean binScreen = eventAnzeigen(eventToCheck, iscreen_xmin, iscreen_xmax, iscreen_ymin, iscreen_ymax);
                boolean bisactualevent = (iIndex == iActualCounter);

                if (binScreen || bisactualevent) {
                    if (eventToCheck.isRealEvent()) {
                        int iDayIDtoCheck = eventToCheck.getDayId();
                        int iDayIDStart = startDate.getDayId();
                        int iDayIDBack = iDayIDStart - iDayIDtoCheck;

                        // limit reached: too far back or too many events marked
                        boolean bnormal = iDayIDBack > fYearBackNormal * 365
                                || iAnzahlEventsMarked2Show > iAnzahlNormal;
                        boolean bpictures = iDayIDBack > fYearBackPictures * 365
                                || iAnzahlEventswithPicturesMarked2Show > iAnzahlPictures;

                        if (!eventToCheck.isbShowPictureonMap()) {
                            if (!bnormal) {
                                alEventIdsToShow.add(iIndex);
                                iAnzahlEventsMarked2Show++;
                            }
                        } else if (!bpictures) {
                            alEventIdsToShow.add(iIndex);
                            iAnzahlEventswithPicturesMarked2Show++;
                        }

                        // The walk ends here only when one considered event is past both limits;
                        // off-screen or non-real events never end it.
                        if (bnormal && bpictures) bweiter = false;
                    }
                }
                iCounterback++;
            } else {
                bweiter = false;
            }
        }
        return iCounterback;
    }

    /**
     * Maximum plain and picture events per pass; set by the default method and overwritten per
     * zoom band in setEventbehaviour.
     */
    int iAnzahlNormal;
    int iAnzahlPictures;
    /**
     * Direction table of 36 unit vectors indexed by angle position. createLabel and freeSpace
     * index into it, and the getPointamKasten variants derive their side split from its size.
     */
    public ArrayList<MyPoint> alPointsinCircle = new ArrayList<>();
    /**
     * Time windows in years, set from the current year by setEventbehaviour(int).
     */
    float fYearBackNormal ;
    float fYearBackPictures ;




    /**
     * Canvas zoom factor from setEventbehaviour; it is 0 until then, and both the picture box size
     * and the title corner radius divide by it.
     */
    float fCanvasScale;
    int iScreenWidth ;
    /**
     * Character limit per wrapped line, passed to sGetZeilen.
     */
    int iZeichenproZeile = 15;


    /**
     * Sets the time windows by the year being shown, with earlier years getting wider windows.
     * Example: year 1650 falls in the band below 1800, giving 6 years for plain and 20 for picture
     * events. Years of 2100 or later leave the previous values unchanged.
     */
    public void setEventbehaviour(int iActualYear) {

        if (iActualYear < -5000) {
            fYearBackNormal = 175;
            fYearBackPictures = 500;
        } else if (iActualYear < -3000) {
            fYearBackNormal = 100;
            fYearBackPictures = 300;
        } else if (iActualYear < -1000) {
            fYearBackNormal = 50;
            fYearBackPictures = 150;
        } else if (iActualYear < -500) {
            fYearBackNormal = 30;
            fYearBackPictures = 100;
        } else if (iActualYear < 0) {
            fYearBackNormal = 20;
            fYearBackPictures = 80;
        } else if (iActualYear < 1000) {
            fYearBackNormal = 10;
            fYearBackPictures = 40;
        } else if (iActualYear < 1500) {
            fYearBackNormal = 8;
            fYearBackPictures = 28;
        } else if (iActualYear < 1800) {
            fYearBackNormal = 6;
            fYearBackPictures = 20;
        } else if (iActualYear < 1900) {
            fYearBackNormal = 4;
            fYearBackPictures = 15;
        } else if (iActualYear < 1939) {
            fYearBackNormal = 3;
            fYearBackPictures = 10;
        } else if (iActualYear < 2100) {
            fYearBackNormal = (float) 1.5;
            fYearBackPictures = 10;
        }
    }


    /**
     * Text size is fixed, text length can vary
     */
    public void setEventbehaviour(float fscale, int iActualYear, float fTextSizeinCM, float fPictureSizeinCM, float fAbstandinCM) {
        // The scale is kept for createLabel's picture box size and for the title corner radius.
        fCanvasScale = fscale;


        // Text size in pixels is iPixelperCm * fTextSizeinCM / fscale plus a ninth of that times
        // (fscale - 1). Example with 160 px/cm, 0.2 cm and scale 2: 32 / 2 = 16, plus 16 / 9 * 1 ≈
        // 1.78, about 17.78 pixels. At scale 1 the correction is 0, and below 1 it is negative.
        fTextsizeinPixel = iPixelperCm * fTextSizeinCM / fscale; // gross textgroesse
        float fTextSizeKorrektur = (fTextsizeinPixel / 9) * (fscale-1);
        fTextsizeinPixel = fTextsizeinPixel + fTextSizeKorrektur;


        // Picture size stays in unscaled pixels, while the gap is divided by the scale like the
        // text.
        fPictureSize = iPixelperCm * fPictureSizeinCM;
        fAbstand = iPixelperCm * fAbstandinCM / fscale;



        // Zoom bands set text visibility and count limits: below 1.5 text is hidden with 50 plain
        // and 20 picture events; below 4 gives 30 and 20; below 8 gives 20 and 10; 8 or more gives
        // 50 and 20.
        if (fscale < 1.5){
            bShowEventText = false;
            iAnzahlNormal = 50;
            iAnzahlPictures = 20;

        }
        else {
            if (fscale < 4){
                bShowEventText = true;
                iAnzahlNormal = 30;
                iAnzahlPictures = 20;
            }
            else if (fscale < 8){ // sollte gut lesbar sein
                bShowEventText = true;
                iAnzahlNormal = 20;
                iAnzahlPictures = 10;
            }
            else{
                bShowEventText = true;
                iAnzahlNormal = 50;
                iAnzahlPictures = 20;
            }

        }
        // The year-based windows are applied last, so every call updates them too.
        setEventbehaviour(iActualYear);
    }




    /** check if the event is in screen!*/
    public boolean eventAnzeigen(Event e, int iscreen_xmin, int iscreen_xmax, int iscreen_ymin, int iscreen_ymax) {
        // Returns whether the event's pixel position lies strictly inside the screen rectangle. A
        // position of (0, 0) is taken as not yet computed: if the event has coordinates, they are
        // converted with getcoords and stored on the event. A latitude and longitude pair of (0,
        // 0) or (99999, 99999) is left unconverted.
        boolean breturn = false; // Flag returned at the end

        float fEventposX = e.getiEventPosX();
        float fEventposY = e.getiEventPosY();

        if (fEventposX == 0 && fEventposY == 0){
            float flat = e.getFlat();
            float flong = e.getFlong();
            if (flat == 0 && flong == 0 || flat == 99999 && flong == 99999)
                breturn = false;
            else {
                PointF pointpixel = getcoords(flong, flat);
                fEventposX = pointpixel.x;
                fEventposY = pointpixel.y;
                e.setiEventPosX(fEventposX);
                e.setiEventPosY(fEventposY);
            }
        }

        // Bounds are strict, so a point exactly on a screen edge counts as outside.
        if (fEventposX > iscreen_xmin && fEventposX < iscreen_xmax && fEventposY > iscreen_ymin
                && fEventposY < iscreen_ymax) {
            breturn = true;
        }



        return breturn;
    }

    /**
     * Passes longitude as x and latitude as y to the shared converter and returns its pixel point.
     */
    public static PointF getcoords(float flong, float flat){
        PointF pointf_longlat = new PointF(flong,flat);
        PointF pointpixel = convertcoords.FromCoordinatesToPixel(pointf_longlat);
        return pointpixel;
}

    public void draw_Event(Canvas canvas,  // images to the canvas and the screenposition of the Rectangle
                    Event e,
                    Paint paintrect,
                    Paint painttext,
                    boolean bMajorevent,
                    Bitmap bm,
                    float fCanvasScale,
                    boolean bisactiveated,
                    boolean bisactualEvent,
                    boolean bshowtext,
                           int iscreen_xmin, int iscreen_xmax, int iscreen_ymin,int iscreen_ymax) {

        // Fixed to false, so the pointer is drawn as a triangle from the event point to the box
        // edge rather than as a straight line.
        boolean bdrawline = false;
        LabelPosition labelPosition = e.getLabelposition();

         if (labelPosition != null) {

             String sTitle = e.getsEventTitle();

             // Event position truncated to whole pixels for the pointer tip.
             int iPosx = (int) e.getiEventPosX();
            int iPosy = (int) e.getiEventPosY();
            float fXLabel = labelPosition.getfXKastenMitte();
            float fYLabel = labelPosition.getfYKastenMitte();

             if (sTitle.contains("Alaric") && sTitle.contains("Visigoths")) {
                 Log.v("DEBUG EURIC", "Drawevent fXLabel" + fXLabel + " fYLabel " + fYLabel + "PosX " + iPosx + " PosY " + iPosy);
             }

             boolean binScreen = true;

            // Only the current event is tested. If it is off screen, its label is drawn at the
            // border point from getPointatMargin, and because binScreen is then false, no pointer
            // is drawn. Other events keep binScreen true and are drawn at their stored centre.
            if (bisactualEvent) { // Checkin the eventposition is not in the screeen
                 // get MarginPoint
                 binScreen = eventAnzeigen(e, iscreen_xmin, iscreen_xmax, iscreen_ymin, iscreen_ymax);
                 if (!binScreen){
                     MyPoint mp = getPointatMargin(e, iscreen_xmin, iscreen_xmax, iscreen_ymin, iscreen_ymax);
                     if (mp!=null){
                         fXLabel = (int) mp.dX;
                         fYLabel = (int) mp.dY;
                     }
                 }
             }

            // The corner radius below is a fifth of the box height, twice the fRundung used in
            // createLabel, which keeps pointer attach points off the rounded corners.
            float fBreite = labelPosition.getfKastenWidth();
            float fHoehe = labelPosition.getfKastenHeight();
            /** Round the corner a little bit */
            float fRundung = fHoehe / 5f;

            // Without a bitmap, the label is a text box when bshowtext is set; otherwise only a
            // one-pixel red dot marks the event.
            if (bm == null) {
                if (bshowtext) {
                    labelPosition.isBdefinitivset();
                    float fXKasten = labelPosition.getfLineToX();
                    float fYKasten = labelPosition.getfLineToY();

                    // The box is drawn twice on the same rectangle: a semi-transparent gray
                    // outline, then a fill whose colour marks the state (green when activated,
                    // yellow for the current event, white otherwise).
                    paintrect.setColor(Color.GRAY);
                    paintrect.setAlpha(150);
                    paintrect.setStyle(Paint.Style.STROKE);

                    RectF rectf = new RectF(
                            fXLabel - fBreite / 2,
                            fYLabel - fHoehe / 2,
                            fXLabel + fBreite / 2,
                            fYLabel + fHoehe / 2);
                    canvas.drawRoundRect(rectf, fRundung, fRundung, paintrect);


                    if (bisactiveated)  paintrect.setColor(Color.GREEN);
                    else
                    {
                        if (bisactualEvent) paintrect.setColor(Color.YELLOW);
                        else paintrect.setColor(Color.WHITE);
                    }
                    paintrect.setStyle(Paint.Style.FILL);
                    paintrect.setAlpha(220);



                    canvas.drawRoundRect(rectf, fRundung, fRundung, paintrect);



                    // paint point Description
                    painttext.setAlpha(255);
                    painttext.setTextAlign(Paint.Align.CENTER);




                    // The pointer is skipped for location precision '1' and for an off-screen
                    // current event.
                    if (!e.getsLocationPrecision().equals("1") && binScreen) {

                        if (bdrawline) { // Line to linetopoint
                            // Draw line from event
                            paintrect.setAlpha(100);
                            paintrect.setColor(Color.BLACK);
                            canvas.drawLine(iPosx, iPosy, fXLabel + fXKasten,
                                    fYLabel + fYKasten, paintrect);

                            // Draw line at circlecenter
                            paintrect.setColor(Color.RED);
                            canvas.drawCircle(iPosx, iPosy, 1, paintrect);
                        }
                        else {
                            // For top or bottom attach points the triangle base runs horizontally,
                            // otherwise vertically, with a half-width of fRundung / 2. The fill
                            // reuses paintrect as the box fill left it, so the triangle matches
                            // the box colour. The two sloping sides are then stroked in gray,
                            // leaving the base open against the box.
                            if (labelPosition.getsLineToPos().equals("u") ||
                                    labelPosition.getsLineToPos().equals("o")
                                    ){
                                Path ptemp = new Path();
                                ptemp.moveTo(iPosx, iPosy);
                                ptemp.lineTo(fXLabel + fXKasten - fRundung / 2, fYLabel + fYKasten);
                                ptemp.lineTo(fXLabel + fXKasten + fRundung / 2, fYLabel + fYKasten);
                                ptemp.lineTo(iPosx, iPosy);
                                ptemp.close();
                                canvas.drawPath(ptemp, paintrect);

                                paintrect.setColor(Color.GRAY);
                                paintrect.setAlpha(150);
                                paintrect.setStyle(Paint.Style.STROKE);
                                Path ptemp1 = new Path();
                                ptemp1.moveTo(fXLabel + fXKasten - fRundung / 2, fYLabel + fYKasten);
                                ptemp1.lineTo(iPosx, iPosy);
                                ptemp1.lineTo(fXLabel + fXKasten + fRundung / 2, fYLabel + fYKasten);
                                canvas.drawPath(ptemp1, paintrect);
                            }
                            else {
                                Path ptemp = new Path();
                                ptemp.moveTo(iPosx, iPosy);
                                ptemp.lineTo(fXLabel + fXKasten, fYLabel + fYKasten - fRundung / 2);
                                ptemp.lineTo(fXLabel + fXKasten, fYLabel + fYKasten + fRundung / 2);
                                ptemp.lineTo(iPosx, iPosy);
                                ptemp.close();
                                canvas.drawPath(ptemp, paintrect);

                                // Draw small line
                                paintrect.setColor(Color.GRAY);
                                paintrect.setAlpha(150);
                                paintrect.setStyle(Paint.Style.STROKE);
                                Path ptemp1 = new Path();
                                ptemp1.moveTo(fXLabel + fXKasten, fYLabel + fYKasten - fRundung / 2);
                                ptemp1.lineTo(iPosx, iPosy);
                                ptemp1.lineTo(fXLabel + fXKasten, fYLabel + fYKasten + fRundung / 2);
                                canvas.drawPath(ptemp1, paintrect);
                            }
                        }


                    }

                    // Rows are spaced by 0.15 of the stored text size, truncated to int, and the
                    // first baseline sits half a gap plus one text size below the box top.
                    // Example: size 15 gives gap 2, so the date baseline is 16 pixels below the
                    // top and each further row is 17 lower.
                    float fTextSizeHeight = labelPosition.getfTextsizeinPixel();
                    // Zeilenabstand
                    float fZeilenabstand = (int) (fTextSizeHeight * 0.15);

                    float fYLabelstart = fYLabel - fHoehe / 2 + fZeilenabstand / 2 + fTextSizeHeight;

                    ArrayList<Integer> alTextpos = labelPosition.getAlTextDelimiter();
                    String sText = e.getsEventTitle();



                    if (e.getsEventTitle().contains("escarte"))
                    {
                        Log.v("DEBUG EVENT", " Descartes : "+ sText);
                    }


                    // draw the Date
                    painttext.setTextAlign(Paint.Align.CENTER);
                    painttext.setColor(Color.BLACK);
                    painttext.setAlpha(250);
                    painttext.setTextSize(fTextSizeHeight);
                    // The date label uses the app's configured language and is drawn in red on the
                    // first row, above the title lines.
                    String sDatumstring = e.getEventDate().getDateLabelFull(AppProperties.getInstance().getsAppLanguage());

                    painttext.setColor(Color.RED);
                    canvas.drawText(sDatumstring, fXLabel, fYLabelstart, painttext);


                    // move one row
                    fYLabelstart = fYLabelstart + fZeilenabstand + fTextSizeHeight;
                    painttext.setColor(Color.BLACK);

                    // Each line is cut from the title between consecutive delimiters from
                    // createLabel. The last delimiter includes a trailing separator, so the end is
                    // clamped to the title length.
                    for (int i = 0; i < alTextpos.size(); i++) {
                        int ivonPos = 0;

                        if (i > 0) {
                            ivonPos = alTextpos.get(i - 1);
                        }
                        int ibisPos = alTextpos.get(i);
                        if (ibisPos > sText.length()) {
                            ibisPos = sText.length();
                        }
                        String saktuelleZeile = sText.substring(ivonPos, ibisPos);

                        canvas.drawText(saktuelleZeile, fXLabel, fYLabelstart, painttext);
                        // Move one row
                        fYLabelstart = fYLabelstart + fZeilenabstand + fTextSizeHeight;
                    }

                }  // Ende if (bshowtext)
                else {
                    paintrect.setColor(Color.RED);
                    canvas.drawCircle(iPosx, iPosy, 1, paintrect);
                }

            } // end bm ==

            else {

                 // Bitmap labels: the canvas is scaled down, the bitmap is drawn at coordinates
                 // multiplied by the inverse factor, then the scale is undone, so the box corner
                 // lands at the same canvas position.
                 paintrect.setStyle(Paint.Style.FILL_AND_STROKE);
                 paintrect.setAlpha(240);

                 float fcorrectur;
                 int iMove = 0;

                 // Activated events and the visible current event are drawn at 1 / fCanvasScale
                 // and shifted up and left by a quarter of the bitmap height; others are drawn at
                 // 1 / (2 * fCanvasScale). Example: scale 2, not activated, gives factor 0.25 and
                 // inverse 4, so a box left edge at 100 is drawn at 400 in scaled coordinates,
                 // which maps back to 100.
                 if (bisactiveated || ( binScreen && bisactualEvent)) {
                     fcorrectur = 1 / fCanvasScale;
                     iMove = bm.getHeight() / 4;
                     if (e.getsEventTitle().contains("Heinrich"))
                         Log.v("DEBUG IMAGESIZE", "fCanvasScale : " + fCanvasScale + " fcorrectur : " + fcorrectur + " fBreite : " + fBreite + " fPictureSize : " + fPictureSize + " (" + e.getsEventTitle() + ")");
                 } else {
                     fcorrectur = 1 / fCanvasScale / 2;
                     if (e.getsEventTitle().contains("Heinrich"))
                         Log.v("DEBUG IMAGESIZE", "fCanvasScale : " + fCanvasScale + " fcorrectur : " + fcorrectur + " fBreite : " + fBreite + " fPictureSize : " + fPictureSize + " (" + e.getsEventTitle() + ")");

                 }

                 float fgegenkorrecktur = 1 / fcorrectur;

                 canvas.scale(fcorrectur, fcorrectur);
                 canvas.drawBitmap(bm,
                         (fXLabel - fBreite / 2f) * fgegenkorrecktur - iMove,
                         (fYLabel - fHoehe / 2f) * fgegenkorrecktur - iMove, paintrect);
                 // Multiplying by the inverse undoes the earlier scale, so later drawing uses
                 // unscaled coordinates.
                 canvas.scale(fgegenkorrecktur, fgegenkorrecktur);

                 // The enlarged picture also gets its title box.
                 if (bisactiveated || (binScreen && bisactualEvent)) DrawEventPictureTitle(canvas, e, iscreen_ymin, iscreen_ymax);


                 // The pointer is drawn only for visible, non-activated events whose location
                 // precision is not '1'.
                 if (!e.getsLocationPrecision().equals("1") && !bisactiveated && binScreen) {

                     if (bdrawline) { // Line to the point


                         float fXKasten = labelPosition.getfLineToX();
                         float fYKasten = labelPosition.getfLineToY();

                         // Draw line from event

                         paintrect.setColor(Color.BLACK);
                         paintrect.setAlpha(100);
                         canvas.drawLine(iPosx, iPosy, fXLabel + fXKasten,
                                 fYLabel + fYKasten, paintrect);

                         // Draw line at circlecenter

                         paintrect.setColor(Color.RED);
                         canvas.drawCircle(iPosx, iPosy, 1, paintrect);
                     }
                     else {

                         float fXKasten = labelPosition.getfLineToX();
                         float fYKasten = labelPosition.getfLineToY();

                         // Color.rgb below yields an opaque colour, and setColor replaces this
                         // alpha, so the pointer ends up fully opaque.
                         paintrect.setAlpha(220);



                         // The triangle base half-width is fRundung / 4 here. Its colour comes
                         // from the bitmap pixel on the side facing the event: bottom centre for
                         // 'u', top centre for 'o', right middle for 'r' and left middle
                         // otherwise, so the pointer blends with the image edge.
                         if (labelPosition.getsLineToPos().equals("u") ||
                                 labelPosition.getsLineToPos().equals("o")
                                 ) {

                             Path ptemp = new Path();
                             ptemp.moveTo(iPosx, iPosy);
                             ptemp.lineTo(fXLabel + fXKasten - fRundung / 4, fYLabel + fYKasten);
                             ptemp.lineTo(fXLabel + fXKasten + fRundung / 4, fYLabel + fYKasten);
                             ptemp.lineTo(iPosx, iPosy);
                             ptemp.close();

                             int pixel;
                             int redValue;
                             int blueValue;
                             int greenValue;

                             if (labelPosition.getsLineToPos().equals("u")) {

                                 pixel = bm.getPixel((bm.getWidth()-1)/2, bm.getHeight()-1);
                                 redValue = Color.red(pixel);
                                 blueValue = Color.blue(pixel);
                                 greenValue = Color.green(pixel);
                                 paintrect.setColor(Color.rgb(redValue, greenValue, blueValue));


                             } else {

                                 pixel = bm.getPixel((bm.getWidth()-1)/2, 0);
                                 redValue = Color.red(pixel);
                                 blueValue = Color.blue(pixel);
                                 greenValue = Color.green(pixel);
                                 paintrect.setColor(Color.rgb(redValue, greenValue, blueValue));
                             }

                             canvas.drawPath(ptemp, paintrect);

                         } else {
                             Path ptemp = new Path();
                             ptemp.moveTo(iPosx, iPosy);
                             ptemp.lineTo(fXLabel + fXKasten, fYLabel + fYKasten - fRundung / 4);
                             ptemp.lineTo(fXLabel + fXKasten, fYLabel + fYKasten + fRundung / 4);
                             ptemp.lineTo(iPosx, iPosy);
                             ptemp.close();

                             int pixel;
                             int redValue;
                             int blueValue;
                             int greenValue;

                             if (labelPosition.getsLineToPos().equals("r")) {
                                 pixel = bm.getPixel(bm.getWidth() - 1, (bm.getHeight()-1)/2);
                                 redValue = Color.red(pixel);
                                 blueValue = Color.blue(pixel);
                                 greenValue = Color.green(pixel);
                                 paintrect.setColor(Color.rgb(redValue, greenValue, blueValue));
                             } else {

                                 pixel = bm.getPixel(0, (bm.getHeight()-1)/2);
                                 redValue = Color.red(pixel);
                                 blueValue = Color.blue(pixel);
                                 greenValue = Color.green(pixel);
                                 paintrect.setColor(Color.rgb(redValue, greenValue, blueValue));

                             }
                             canvas.drawPath(ptemp, paintrect);
                         }

                     }


                 }
         } // BM is not null
         }

    } //end draw Events

    /**
     * Draws the title in a yellow rounded box above or below the picture. The text size is 1.5
     * times the label text size; the width is measured with an underscore on each side for
     * padding, and the height is 1.4 times the glyph height. The title goes above the picture when
     * its centre is lower than the screen middle, else below, offset by a full box height from the
     * centre. It changes size, colour and style on the shared paint.
     */
    public void DrawEventPictureTitle(Canvas canvas, Event e, int iscreen_ymin, int iscreen_ymax) {
        // Draw The Name as separate information

        // Draw the Title with a larger text
        float fnewTextSize = e.getLabelposition().getfTextsizeinPixel() * 1.5f;
        paint.setTextSize(fnewTextSize);

        paint.setColor(Color.YELLOW);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        String sTitle = e.getsEventTitle();




        Rect bounds = new Rect();
        String sNewTitle = "_"+sTitle+"_";
        paint.getTextBounds(sNewTitle, 0, sNewTitle.length(), bounds);
        float fBoxwidth = bounds.width();
        float fBoxheight = bounds.height()*1.4f;


        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        float Y1 = e.getLabelposition().getfYKastenMitte();
        float X1 = e.getLabelposition().getfXKastenMitte();
        float fBitmapsize = e.getLabelposition().getfKastenHeight();

        int iScreenmitteY = iscreen_ymin+(iscreen_ymax-iscreen_ymin)/2;


        if (iScreenmitteY < Y1) // draw text upper the picture
        {
            RectF rect = new RectF((int)(X1-fBoxwidth/2), Y1-fBitmapsize-fBoxheight,
                    (int)(X1+fBoxwidth/2), Y1-fBitmapsize);

            paint.setAlpha(220);
            canvas.drawRoundRect(rect, 8/fCanvasScale, 8/fCanvasScale, paint);
            // setColor also resets alpha to opaque, so the text is drawn at full opacity over the
            // 220-alpha box.
            paint.setColor(Color.BLACK);
            // The baseline is the box centre plus half the text size, which roughly centres the
            // glyphs vertically.
            canvas.drawText(sTitle, X1, Y1-fBitmapsize-fBoxheight/2+fnewTextSize/2, paint);
        }
        else {
            RectF rect = new RectF((int)(X1-fBoxwidth/2), Y1+fBitmapsize,
                    (int)(X1+fBoxwidth/2), Y1+fBitmapsize+fBoxheight);
            paint.setAlpha(220);
            canvas.drawRoundRect(rect, 8/fCanvasScale, 8/fCanvasScale, paint);

            paint.setColor(Color.BLACK);
            canvas.drawText(sTitle, X1, Y1+fBitmapsize+fBoxheight/2+fnewTextSize/2, paint);

        }



    }

    /**
     * draw a line from the event coods to the point at the frame
     */

    public MyPoint getPointatMargin(Event e, int iscreen_xmin, int iscreen_xmax, int iscreen_ymin, int iscreen_ymax) {

        // check if point is at the Screen - if not, draw the point on the side, so that it can we Shown, that is in another direction!

        int iX1,iY1,iX2,iY2,iX3,iY3,iX4,iY4;
        // Projects an off-screen event onto the screen border along the line from the event to the
        // screen centre. Edges are tried top, right, bottom, left, each only when its condition on
        // the event position holds. The intersection is with the infinite edge line, so a point is
        // accepted only within that edge's span. The accepted point is pulled inward by five
        // sixths of the box height or width so most of the label sits on screen; null is returned
        // when no edge qualifies.
        boolean brandpunktgefunden = false;

        // Try top line
        iX1 = iscreen_xmin;
        iY1 = iscreen_ymin;
        iX2 = iscreen_xmax;
        iY2 = iscreen_ymin;

        iX3 = (int)e.getiEventPosX();
        iY3 = (int)e.getiEventPosY();
        iX4 = iscreen_xmin+(iscreen_xmax-iscreen_xmin)/2;
        iY4 = iscreen_ymin+(iscreen_ymax-iscreen_ymin)/2;

        MyPoint eventCoordatMargin;
        // The top edge is tried only when the event is at or above ymin; the accepted point moves
        // down by 5/6 of the box height.
        if (iscreen_ymin >= iY3) { // Event is above the Screen
            eventCoordatMargin = getEventCoordatMargin(iX1,iY1,iX2,iY2,iX3,iY3,iX4,iY4);
            if (eventCoordatMargin.dX >= iscreen_xmin && (eventCoordatMargin.dX) <= iscreen_xmax){
                // Brandpunkt gefunden
                eventCoordatMargin.dY = eventCoordatMargin.dY + e.getLabelposition().getfKastenHeight() / 6 * 5;
                return eventCoordatMargin;
            }
        }

        //*****  Try right side
        if (!brandpunktgefunden && iscreen_xmin <= iX3) {
            // Try right line
            iX1 = iscreen_xmax; iY1 = iscreen_ymin; iX2 = iscreen_xmax; iY2 = iscreen_ymax;
            // The right edge is tried whenever the event is not left of xmin; the accepted point
            // moves left by 5/6 of the box width.
            eventCoordatMargin = getEventCoordatMargin(iX1,iY1,iX2,iY2,iX3,iY3,iX4,iY4);
            if (eventCoordatMargin != null ) {
                if (eventCoordatMargin.dY >= iscreen_ymin && eventCoordatMargin.dY <= iscreen_ymax) {
                    // Brandpunkt gefunden
                    eventCoordatMargin.dX = eventCoordatMargin.dX - e.getLabelposition().getfKastenWidth() / 6 * 5;
                    return eventCoordatMargin;
                }
            }
        }

        // ***** Try bottom line
        if (!brandpunktgefunden && iscreen_ymax <= iY3) {
            // Try bottom line
            iX1 = iscreen_xmin; iY1 = iscreen_ymax; iX2 = iscreen_xmax; iY2 = iscreen_ymax;
            // The bottom edge is tried only when the event is at or below ymax; the accepted point
            // moves up by 5/6 of the box height.
            eventCoordatMargin = getEventCoordatMargin(iX1,iY1,iX2,iY2,iX3,iY3,iX4,iY4);
            if (eventCoordatMargin != null) {

                if (eventCoordatMargin.dX >= iscreen_xmin && eventCoordatMargin.dX <= iscreen_xmax) {
                    // Brandpunkt gefunden
                    eventCoordatMargin.dY = eventCoordatMargin.dY - e.getLabelposition().getfKastenHeight()/6*5 ;
                    return eventCoordatMargin;
                }
            }
        }

        //***** Try left side
        if (!brandpunktgefunden) {
            // Try left line
            iX1 = iscreen_xmin; iY1 = iscreen_ymin; iX2 = iscreen_xmin; iY2 = iscreen_ymax;
            // The left edge is the last choice and is tried without a position condition; the
            // accepted point moves right by 5/6 of the box width.
            eventCoordatMargin = getEventCoordatMargin(iX1,iY1,iX2,iY2,iX3,iY3,iX4,iY4);
            if (eventCoordatMargin != null) {
                if (eventCoordatMargin.dY >= iscreen_ymin && eventCoordatMargin.dY <= iscreen_ymax) {
                    // Brandpunkt gefunden
                    eventCoordatMargin.dX = eventCoordatMargin.dX + e.getLabelposition().getfKastenWidth()/6*5;
                    return eventCoordatMargin;
                }
            }
        }
        return null;

    }


    /**
     * Intersects the infinite line through the first two points with the infinite line through the
     * last two, using the determinant form. It returns null when the lines are parallel (d == 0);
     * otherwise the point may lie anywhere on either line.
     */
    public MyPoint getEventCoordatMargin ( int iline1_x1,int iline1_y1,int iline1_x2,int iline1_y2,
    int iline2_x1,int iline2_y1,int iline2_x2,int iline2_y2)
    {


        int  i1,i1y,i2,i2y,i3,i3y,i4,i4y;
        i1 = iline1_x1;i1y = iline1_y1;i2 = iline1_x2;i2y = iline1_y2;i3 = iline2_x1; i3y = iline2_y1; i4 = iline2_x2; i4y = iline2_y2;
        double d = (i1-i2)*(i3y-i4y) - (i1y-i2y)*(i3-i4);
        // Denominator is not 0 and points are not on the same position

        MyPoint mp = new MyPoint();
        if (d == 0) { // no intersection
            mp=null;
        }
        else {
            double xi = ((i3-i4)*(i1*i2y-i1y*i2)-(i1-i2)*(i3*i4y-i3y*i4))/d;
            double yi = ((i3y-i4y)*(i1*i2y-i1y*i2)-(i1y-i2y)*(i3*i4y-i3y*i4))/d;
            mp.dX = xi;
            mp.dY = yi;

        }

        return mp;

    }


    /**
     * Approximate day count: 365 days per year, plus 30.5 per month before iMonth, plus the day,
     * with 0.5 added before the int cast. Missing parts count as 0. Example: 1700, 3, 15 gives
     * 620500 + (int)(61 + 15 + 0.5) = 620576. The cast truncates toward zero, so the added 0.5
     * rounds only non-negative sums.
     */
    public int getDayID(Integer iYear, Integer iMonth, Integer iDay){
        int idayid;
        if (iYear == null) iYear = 0;
        if (iMonth== null) iMonth = 0;
        if (iDay == null) iDay = 0;
        idayid = iYear*365 + (int)((iMonth-1)*30.5f+iDay+0.5);

        return idayid;

    }
}
