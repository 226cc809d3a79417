package ixmetec.chronicbrowser.timeline.timelineposition;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.timeline.FromToPixel;
import ixmetec.chronicbrowser.timeline.TimeType;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;
import ixmetec.library.Layouts;
import ixmetec.library.MobileSize;

/**
 * TimeLineHelper
 * Methods for calculating bounds out of Sizes and zoommarkers
 */
public class TimelinePositionHelper {

    // Referenzlaenge with in CM
    public static final float REFERENZWITH_IN_CM = 6;

    /**
     * Kept so the positions can be rebuilt for another density without reloading the markers.
     */
    private List<Zoommarker> originalZoommarkers;  // originals

    private List<TimelineZoomMarker> timelineZoomMarkers = new ArrayList<>();    // adjusted
    private float posXFrom;
    private float posXTo;
    private double referenceWidth;

    AppProperties appinstance ;

    // ------------------------------------------------------------------------
    public TimelinePositionHelper(List<Zoommarker> zoommarkers, TIMELINEDENSITY timelinedensity ,float pixel_per_cm, int iScreenWith , MobileSize mobileSize) {
    // ------------------------------------------------------------------------
        this.originalZoommarkers = zoommarkers;
        appinstance = AppProperties.getInstance();

        // Must be set before the markers are built, since every pixel calculation divides it by a
        // zoom value. Passing false makes it depend on the screen width.
        referenceWidth = getReferenzLength(false, pixel_per_cm, iScreenWith, mobileSize);

        rebuildTimelineZoommarkers(timelinedensity);

    }

    /**
     * Reads pixel density, screen width and size class from Layouts at construction; later changes
     * there need a new helper.
     */
    public TimelinePositionHelper(List<Zoommarker> zoommarkers , TIMELINEDENSITY timelinedensity ) {
        this(zoommarkers, timelinedensity, Layouts.getPixelPerCm(), Layouts.getiScreenWidth(), Layouts.getMobileSize());
    }

    //---------------------------------------------------------------------------------
    public void rebuildTimelineZoommarkers(TIMELINEDENSITY timelinedensity) {
    //---------------------------------------------------------------------------------
        initWithZoommarkers(originalZoommarkers, timelinedensity);
        // Runs after the markers are rebuilt, because getX reads the new marker list. Both years
        // must lie inside the marker range or getX throws.
        posXFrom = getX(new HistoryDate(appinstance.getiYearfrom()));
        posXTo = getX(new HistoryDate(appinstance.getiYearto()));

    }


    /**
     * Gets the drawn pixel of a historydate !
     * Herz des Timeline (Layout)
     * Base function for all layout and individual drawed positions
     */
    private int getPixelFromYear(double y0,double y1, double yearRange, double offsetToY0withRespectY1) {
        // Only offsets above the range are rejected; negative offsets are not checked here.
        if (yearRange < offsetToY0withRespectY1) {
            throw new IllegalStateException("year " + offsetToY0withRespectY1 + " must be in range of 0 - y1 (" + yearRange + ") !");
        }
        double aPart = referenceWidth / y0;
        double b = referenceWidth / y1 - referenceWidth / y0 ;

        // Pixel density changes linearly from R/y0 at the start to R/y1 at the end of the range,
        // and this is its integral: a·t + b·t²/(2·range). With R=1000, y0=100, y1=50 and
        // range=100: at t=100 it is 1000+500=1500, at t=50 it is 625.
        double dPixelPos = aPart * offsetToY0withRespectY1 +  (offsetToY0withRespectY1 / yearRange) * ((b) / 2) * offsetToY0withRespectY1;

        // Truncates toward zero, so fractional pixels are dropped.
        return (int)dPixelPos;
    };

    /**
     * Get pixel position of a given year. Please attention ! The function returns
     * relative positions to y0.
     *
     * @param y0           // zoom of previous zoom marker
     * @param y1           // zoom of next zoom marker
     * @param y0PixelPos   // exact pixel of previous zoom marker
     * @param y1PixelPos   // exact pixel of next zoom marker
     * @param yearsDiffDecimalFromY0     // difference years of iYear and year0
     * @return relative pixel position
     */
    private int getPixelPosWithY0(double y0, double y1, double y0PixelPos, double y1PixelPos, double yearsDiffDecimalFromY0) {
        double aPart = referenceWidth / y0;
        double b = referenceWidth / y1 - referenceWidth / y0 ;

        double diffY1Y0 = y1PixelPos - y0PixelPos;     //y1pixelpos, only relative to y0
        double diffFromY0 = yearsDiffDecimalFromY0 - y0PixelPos;

        double dPixelPos = aPart * diffFromY0 +  (diffFromY0 / diffY1Y0) * ((b) / 2) * diffFromY0;

        return (int)dPixelPos;
    }



    // get year positon out of pixel
    private double getYearFromX(double y0, double x1, double yearRange, double pixelOffset) {
        //  pixelOffset = a*y + ((x1-y0)/y1-y0)/2 * y * y
        double[] yearsofX = getYearFromX_internal(y0, x1, yearRange, pixelOffset);
        // A quadratic gives two roots, and the one that lies inside the segment must be chosen.
        if (yearsofX.length > 1) {
            // solutions outside the year range are dropped
            if (yearsofX[0] > yearRange) {
                return yearsofX[1];
            }
            if (yearsofX[1] > yearRange ) {
                return yearsofX[0];
            }
            // negative solutions are dropped
            boolean xfirstNegative = (yearsofX[0] < 0) ? true : false;
            boolean xsecNegative   = (yearsofX[1] < 0) ? true : false;
            if (xsecNegative && !xfirstNegative)
                return yearsofX[0];
            if (!xsecNegative && xfirstNegative)
                return yearsofX[1];
            // otherwise take the solution whose pixel is closest to the offset

            double pixelCout1 = getPixelFromYear(y0,x1,yearRange,yearsofX[0]);
            double diff1 = Math.abs(pixelCout1 - pixelOffset);
            double pixelCout2 = getPixelFromYear(y0,x1,yearRange,yearsofX[1]);
            double diff2 = Math.abs(pixelCout2 - pixelOffset);
            if (diff1 < diff2)
                return yearsofX[0];

            return yearsofX[1];

        }
        else return yearsofX[0];

    }

    /**
     * Same coefficients as getPixelFromYear, with the pixel moved across: a = b/(2·range) from
     * there, b = R/y0, c = -pixel. With R=1000, y0=100, y1=50, range=100 and pixel 625: a=0.05,
     * b=10, so the roots are 50 and -250, and 50 is chosen.
     */
    private double[] getYearFromX_internal(double y0, double x1, double yearRange, double offsetToY0withRespectY1) {
        // a * x² + b * x + c = 0
        double fc = - offsetToY0withRespectY1;
        double a =  ((referenceWidth / x1 - referenceWidth / y0) / yearRange)/2;
        double b = referenceWidth / y0;
        double c = fc;
        double[] result;
        // a = 0 (linear):  bx + c = 0
        if (a == 0) {
             result = new double[1];
            result[0] = -c / b;
        } else
             result = quadratischeLoesung(a, b, c);
        return result;
    }


    /**
     * Callers must pass a ≠ 0. A negative discriminant yields NaN for both roots. The first root
     * uses +sqrt.
     */
    private double[] quadratischeLoesung(double a, double b, double c) {
        //
        // x1,2 = -b +- sqrt(b² - 4ac)
        //        ----------------
        //           2a
        //
        double x1,x2;
        x1 = (-b + Math.sqrt(b*b - 4*a*c)) / (2*a);
        x2 = (-b - Math.sqrt(b*b - 4*a*c)) / (2*a);
        return  new double[] {x1, x2};
    }



    // ------------------------------------------------------------------------
    public FromToPixel getScreenBounds(HistoryDate centerDate, int width) {
    // ------------------------------------------------------------------------
        int xCenterDate = getX(centerDate);
        // Integer halving: an odd width of 1081 gives a span of 1080.
        int from        = xCenterDate - width / 2;
        int to          = xCenterDate + width / 2;
        // The left clamp is checked first, so if the whole timeline is narrower than the width,
        // the range starts at posXFrom and runs past posXTo.
        if (from < posXFrom)  return new FromToPixel((int) posXFrom, (int) (posXFrom + width));
        if (to > posXTo)      return new FromToPixel((int) posXTo - width ,(int) posXTo);
        return new FromToPixel(from, to);
    }

    /**
     * Returns the internal list itself; changes made by callers affect every later position
     * lookup.
     */
    public List<TimelineZoomMarker> getTimelineZoomMarkers() {
        return timelineZoomMarkers;
    }

    // ------------------------------------------------------------------------
    /**
     * Returns the x-position of the date in the timeline.
     * @param iDate  Date to search for x-position in timeline !
     */
    public int getX(HistoryDate iDate ) {
    // ------------------------------------------------------------------------
        isDateInZoommarkerRange(iDate);
        return (int) getXFloat(iDate);
    }

    // ------------------------------------------------------------------------
    public FromToPixel getXFromTo(HistoryDateRange hdRange) {
    // ------------------------------------------------------------------------
        return new FromToPixel(getX(hdRange.getDateFrom()) , getX(hdRange.getDateTo()) );
    }

    // ------------------------------------------------------------------------
    public FromToPixel getPixelRange(HistoryDateRange dateRange) {
    // ------------------------------------------------------------------------
        isDateInZoommarkerRange(dateRange.getDateFrom());
        isDateInZoommarkerRange(dateRange.getDateTo());
        return new FromToPixel(
                (int) getXFloat(dateRange.getDateFrom() ),
                (int) getXFloat(dateRange.getDateTo()));
    }

    private boolean isDateInZoommarkerRange(HistoryDate iDate) {
        HistoryDate zoommarkerRangeFrom = timelineZoomMarkers.get(0).getHistoryDate();
        HistoryDate zoommarkerRangeTO   = timelineZoomMarkers.get(timelineZoomMarkers.size()-1).getHistoryDate();
        if (iDate.isGreaterEqualThen(zoommarkerRangeFrom) && iDate.isLessEqualThen(zoommarkerRangeTO))
            return true;
        throw new IllegalStateException("Date is not in daterange : " + iDate + "not in " +  zoommarkerRangeFrom + " - " + zoommarkerRangeTO);
    }

    /**
     * Get's the absolut pixel-position on a point in time on the timeline!
     *
     * @param iDate date to locate
     * @return absolute pixel position
     */
    private float getXFloat(HistoryDate iDate) {
        TimelineZoomMarker[] zoomMarkers = searchTimelineZoomMarkerForHistoryDate(iDate);
        TimelineZoomMarker zoomMarker0 = zoomMarkers[0];
        TimelineZoomMarker zoomMarker1 = zoomMarkers[1];

        // Years from the segment's first marker to the date, used as the t of getPixelFromYear.
        float pixelfromY0 = zoomMarker0.getHistoryDate().diffYearsInDecimal(iDate);
        float y0from = zoomMarker0.getTimetypesToShow();  //pixelpertimetype
        float y1from = zoomMarker1.getTimetypesToShow();
        // Segment length in years; the date's offset must not exceed it or getPixelFromYear
        // throws.
        float deltaYears = zoomMarker0.getHistoryDate().diffYearsInDecimal(zoomMarker1.getHistoryDate());
        float zoommarkerpixelpos = zoomMarker0.getPixelPos();   // pixelpos of timelinezoommarker

        int diff = getPixelFromYear(y0from,
                                    y1from,
                                    deltaYears,
                                    pixelfromY0);

        // The segment's relative pixel is added to the marker's absolute pixel, which is
        // cumulative from 0 at the first marker.
        return zoommarkerpixelpos + diff;

    }

    /**
     * Returns the absolute Year of an given position (as float)
     * @param iX x-position in pixel
     * @return year as decimal
     */
    public double getYearDecimal(float iX) {
        TimelineZoomMarker[] zoomMarkers = searchTimelineZoomMarkerForX(iX);
        TimelineZoomMarker zoomMarker0 = zoomMarkers[0];
        TimelineZoomMarker zoomMarker1 = zoomMarkers[1];

        double y0from = zoomMarker0.getTimetypesToShow();  //pixelpertimetype
        double y1from = zoomMarker1.getTimetypesToShow();
        double deltaYears = zoomMarker1.getHistoryDate().getYearsindecimal() - zoomMarker0.getHistoryDate().getYearsindecimal()  ;
        double zoommarkerpixelpos = zoomMarker0.getPixelPos();   // pixelpos of timelinezoommarker
        // relative to zoomMarker0
        double yeardecimal_relativ = getYearFromX(y0from, y1from, deltaYears, iX - zoommarkerpixelpos);

        return  yeardecimal_relativ + zoomMarker0.getHistoryDate().getYearsindecimal();
    }

    /**
     * Find out in which historydate a point in time is placed on the x-arrachse !
     * @param ix = x-position in pixel
     * @return HistoryDate
     */
    public HistoryDate getHistoryDate(float ix) {
        // Narrowing to float loses precision: near year 1939 one float step is 2^-13 years, about
        // an hour.
        return HistoryDate.getDate((float)getYearDecimal(ix));
    }



    /// ********** INTERNALS ***********************************************************

    private TimelineZoomMarker[] searchTimelineZoomMarkerForHistoryDate(HistoryDate iDate) {
        float fDate = iDate.getYearsindecimal();
        TimelineZoomMarker zoomMarker0 = null;
        TimelineZoomMarker zoomMarker1 = null;

        for (TimelineZoomMarker zzoommarker : timelineZoomMarkers) {
            TimeType tt = zzoommarker.getTimeType();
            TimeType ttarget = TimeType.YEAR;
            // A marker exactly on the date becomes marker0, so the pair is the last YEAR marker at
            // or before the date and the first one after it; a date on the last marker uses the
            // last segment.
            if (zzoommarker.getHistoryDate().getYearsindecimal() <= fDate && ttarget == tt)     {
                zoomMarker0 = zzoommarker;
            } else if ( (zzoommarker.getHistoryDate().getYearsindecimal() >= fDate && ttarget == tt ) ||
                        (timelineZoomMarkers.indexOf(zzoommarker) == timelineZoomMarkers.size() - 1) ) {
                zoomMarker1 = zzoommarker;
                break;
            }
        }
        if (zoomMarker1 == null && timelineZoomMarkers.size() > 1) {
            zoomMarker0 = timelineZoomMarkers.get(timelineZoomMarkers.size() - 2);
            zoomMarker1 = timelineZoomMarkers.get(timelineZoomMarkers.size() - 1);
        }

        return new TimelineZoomMarker[] {zoomMarker0, zoomMarker1};
    }

    private TimelineZoomMarker[] searchTimelineZoomMarkerForX(final float iX) {
        float fDate = iX;
        TimelineZoomMarker zoomMarker0 = null;
        TimelineZoomMarker zoomMarker1 = null;

        for (TimelineZoomMarker zzoommarker : timelineZoomMarkers) {
            // A marker exactly at iX becomes marker0, as for dates. Either entry is null when iX
            // is before the first marker's pixel or at or beyond the last one's.
            if (zzoommarker.getPixelPos() <= fDate) {
                zoomMarker0 = zzoommarker;
            } else if (zzoommarker.getPixelPos() > fDate) {
                zoomMarker1 = zzoommarker;
                break;
            }
        }
        TimelineZoomMarker[] result = new TimelineZoomMarker[] {zoomMarker0, zoomMarker1};

        if (zoomMarker0 == null || zoomMarker1 == null) {
            System.out.println("stop !");
        }

        return result;
    }




    private void initWithZoommarkers(List<Zoommarker> zoommarkers) {
        initWithZoommarkers(zoommarkers, TIMELINEDENSITY.DENSE);
    }

    
    
    // ------------------------------------------------------------------------
    private void initWithZoommarkers(List<Zoommarker> zoommarkers, TIMELINEDENSITY zoommarkerdensity) {
    // ------------------------------------------------------------------------
        clearZoommarkers();
        Zoommarker lastZoommarker = null;
        int pixel = 0;
        float fTimelineDensity = zoommarkerdensity.value() ;
        for (Zoommarker zoommarker : zoommarkers) {
            // Dates must be strictly ascending; a duplicate or earlier date throws.
            if (lastZoommarker != null &&
                    zoommarker.getHistoryDate().isLessEqualThen(lastZoommarker.getHistoryDate()))
                throw new IllegalStateException("Wrong zoomhandler ! " + lastZoommarker.getHistoryDate() + " > " + zoommarker.getHistoryDate());
            // This value is both the marker's stored zoom and the end zoom of the segment leading
            // into it.
            float pixelForZoomInYearsLZ = zoommarker .getMaxZoom() * fTimelineDensity ;
            if (lastZoommarker != null) {
                // pixel distance between the previous and the current zoom marker
                double deltaYears = zoommarker .getHistoryDate().getYearsindecimal() - lastZoommarker.getHistoryDate().getYearsindecimal();
                // The offset equals the full range, so this is the whole segment width. For
                // example, previous zoom 100, this zoom 50, 100 years and R=1000 give 1500 px.
                int diffOnPixel = getPixelFromYear((lastZoommarker.getMaxZoom() * fTimelineDensity),pixelForZoomInYearsLZ,deltaYears,deltaYears);
                // Each segment is truncated to int before it is summed, so the truncation of
                // earlier segments carries into later marker positions.
                pixel += diffOnPixel;
            }

            TimelineZoomMarker timelineZoomMarker = new TimelineZoomMarker(new HistoryDate(zoommarker .getHistoryDate()) , TimeType.YEAR, pixelForZoomInYearsLZ, pixel );

            timelineZoomMarkers.add(timelineZoomMarker);
            lastZoommarker = zoommarker;
        }


    }

    /**
     * Throws on an empty marker list.
     */
    public TimelineZoomMarker getFirstTime() {
        return timelineZoomMarkers.get(0);
    }


    public TimelineZoomMarker getLastTime() {
        return timelineZoomMarkers.get(timelineZoomMarkers.size()-1);
    }

    public TimelineZoomMarker getTimelineZoomMarker(int i) {
        return timelineZoomMarkers.get(i);
    }

    private void clearZoommarkers() {
        timelineZoomMarkers.clear();
    }


    @Override
    public String toString() {
        String helptext = "TimelinePositionHelper{" +
                "referenceWidth=" + referenceWidth +
                ", timelineZoomMarkers=" + timelineZoomMarkers +
                ", posXFrom=" + posXFrom +
                ", posXTo=" + posXTo + "}";
        String Marker = "";
        for (TimelineZoomMarker x : timelineZoomMarkers) {
            Marker += x.toString() + "\r\n";
        }
        return helptext + "\r\n" + "\r\n" + Marker ;

    }


    // Referenzbreite umrechnen in cm wenn nicht isReferenzLength
    // isReferenzLength = Referenbreite in cm - benötigte Länge für die Timeline, wird dann unten berechnet
    //
    // if Referenzwidth = true : Pixel per Cm muss übergeben werden, Displaywidth nicht
    // if Referenzwidth = false: Displaywidth muss übergeben werden, pixelPerCm nicht.
    private float getReferenzLength(boolean isReferenzLength,
                                    float pixelPerCm, int iScreenWidthPixel, MobileSize mobileSize) {
        if (isReferenzLength) {
            return pixelPerCm * REFERENZWITH_IN_CM;
        } else {
            // Smaller screens get a wider reference, so more pixels per year. For example, a 1080
            // px screen gives 1404 here and 540 for the largest size class.
            if (mobileSize == MobileSize.INCH_5_SMALLER) {
                return iScreenWidthPixel * 1.3f;
            } else if (mobileSize == MobileSize.INCH_7_SMALLER ) {
                return iScreenWidthPixel * 1f;
            } else if (mobileSize == MobileSize.INCH_10_SMALLER) {
                return iScreenWidthPixel * 0.7f;
            } else { // larger than 10 inch
                return iScreenWidthPixel * 0.5f;
            }
        }
    }

}
