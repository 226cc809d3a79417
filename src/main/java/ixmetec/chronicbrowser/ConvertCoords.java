/*
 * Converts longitude and latitude in degrees to pixels on a Mercator world map whose size doubles
 * with each zoom level; the constructor fixes scale and center, and FromCoordinatesToPixel applies
 * them.
 */
package ixmetec.chronicbrowser;

import android.graphics.PointF;

public class ConvertCoords
{
  private double PixelTileSize_X = 2500;
  private double PixelTileSize_Y = 1244.25*2;
  private double DegreesToRadiansRatio = 360 / Math.PI / 2;
  private double RadiansToDegreesRatio = 2 * Math.PI / 360;
  private double XPixelsToDegreesRatio;
  private double YPixelsToRadiansRatio ;
  private PointF PixelGlobeCenter ;

  // Umrechnung geografischer Koordinaten in Pixel (Mercator-Projektion)
  public ConvertCoords(double zoomLevel){
    double pixelGlobeSize_X =  PixelTileSize_X *   Math.pow(2, zoomLevel);
    double pixelGlobeSize_Y =   PixelTileSize_Y  *  Math.pow(2, zoomLevel);

    XPixelsToDegreesRatio = pixelGlobeSize_X / 360;
    YPixelsToRadiansRatio = pixelGlobeSize_Y / (2 * Math.PI);

    double halfPixelGlobeSize_X = pixelGlobeSize_X / 2;
    double halfPixelGlobeSize_Y = pixelGlobeSize_Y / 2;

    PixelGlobeCenter = new PointF((float)halfPixelGlobeSize_X, (float)halfPixelGlobeSize_Y);

  }

  public PointF FromCoordinatesToPixel(PointF coordinates) {
    // At zoom 0 the globe is 2500 pixels wide, so longitude 90 maps to x = 1250 + 625 = 1875.
    float x = Math.round(PixelGlobeCenter.x + (coordinates.x  * XPixelsToDegreesRatio));
    
    // RadiansToDegreesRatio equals π/180 and turns degrees into radians. Clamping the sine to
    // ±0.9999 keeps the logarithm finite at the poles. Latitude 0 lands on the vertical center,
    // and northern latitudes get smaller y.
    double f = Math.min(Math.max(Math.sin(coordinates.y* RadiansToDegreesRatio), -.9999),.9999);
    float y = Math.round(PixelGlobeCenter.y + .5 * Math.log((1 + f) / (1 - f)) * -(YPixelsToRadiansRatio));
    PointF pixelCoordinates = new PointF(x, y);
    return pixelCoordinates;
  }
}
