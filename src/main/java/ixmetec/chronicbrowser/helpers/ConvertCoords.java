package ixmetec.chronicbrowser.helpers;

import ixmetec.chronicbrowser.worldmap.MapPoint;

/**
 * Helper class to convert latitude/longitude coordinates to pixel values
 *
 */
public class ConvertCoords {

    /**
     * This is the globe size in pixels at zoom 0, and each zoom level doubles it. For example,
     * zoom 1 gives 5000 x 4977 with the center at (2500, 2488.5).
     */
    private double PixelTileSize_X = 2500;
    private double PixelTileSize_Y = 2488.5;
    private   double DegreesToRadiansRatio = 180.0 / Math.PI;
    /**
     * Multiplying a value in degrees by this converts it to radians.
     */
    private double RadiansToDegreesRatio = Math.PI / 180;

    private double XPixelsToDegreesRatio;
    private double YPixelsToRadiansRatio;
    /**
     * Each instance keeps the center for its own zoom level.
     */
    private MapPoint PixelGlobeCenter;


    public ConvertCoords(double zoomLevel) {

        double PixelGlobeSize_X = PixelTileSize_X * Math.pow(2, zoomLevel);
        double PixelGlobeSize_Y = PixelTileSize_Y * Math.pow(2, zoomLevel);

        XPixelsToDegreesRatio = PixelGlobeSize_X / 360.0;
        YPixelsToRadiansRatio = PixelGlobeSize_Y / (2.0 * Math.PI);

        PixelGlobeCenter = new MapPoint((float) (PixelGlobeSize_X / 2.0), (float) (PixelGlobeSize_Y / 2.0));
        System.out.println(PixelGlobeCenter);

    }

    /**
     * Convert long/lat to pixel coordinates (Mercator projection)
     * @return the pixel position, rounded to whole pixels
     */
    public MapPoint fromCoordinatesToPixel(FloatPoint coords) {

        // Example at zoom 0: longitude 90 gives 1250 + 90 × 2500/360 ≈ 1875.
        double tempPixelX = PixelGlobeCenter.getX() + (coords.getX() * XPixelsToDegreesRatio);

        // clamp to keep the logarithm finite near the poles
        double a = Math.min(Math.max(Math.sin(coords.getY() * RadiansToDegreesRatio), -0.9999), 0.9999);
        // Pixel y grows downward, so northern latitudes land above the center row and latitude 0
        // lands on it.
        double tempPixelY = PixelGlobeCenter.getY() + 0.5 * Math.log((1.0 + a) / (1.0 - a)) * -YPixelsToRadiansRatio;

        tempPixelX = Math.round(tempPixelX);
        tempPixelY = Math.round(tempPixelY);

        return new MapPoint( (float) tempPixelX, (float) tempPixelY) ;
    }
}
