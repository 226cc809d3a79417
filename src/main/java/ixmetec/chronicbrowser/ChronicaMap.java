/*
 * Renders map content onto an Android Canvas: filled or stroked paths coloured from hex strings,
 * labels along paths or at centre points, site markers, event labels with boxes and leader lines,
 * and small pattern bitmaps. Most state is static and shared by every instance: the
 * pixels-per-centimetre value, the drawable window bounds shifted by movemap, the pattern paint, a
 * reusable scale matrix and a cache of scaled event bitmaps keyed by image name. A constructor
 * call must come before text sizing, since calculateCountryTextSizeScaled divides by iPixelperCm,
 * which is 0 until setFpixelperinch runs. The constructor also picks the image directory and
 * precomputes the 36 unit-circle offsets that the event label methods index by angle position.
 * Time-dependent drawing turns fade-in and fade-out spans, given in years, into alpha values
 * measured against an object's year range.
 */
package ixmetec.chronicbrowser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ChronicaMap {

	/**
	 * Shared paint for patterned fills; the draw_path variants set only its alpha on each call,
	 * from the path opacity capped at 100.
	 */
	static Paint paintshader = new Paint();
	Bitmap fillBMP;

	BitmapShader fillBMPshader;
	/**
	 * Shared by all callers of ScalePathwithcentering, which resets it with setScale each time, so
	 * no earlier transform carries over.
	 */
	static Matrix scaleMatrix = new Matrix();
	/**
	 * Inches per centimetre (1 / 2.54), used to turn a pixels-per-inch density into pixels per
	 * centimetre.
	 */
	float finchpercm;
	/**
	 * Maps longitude/latitude to pixel coordinates for getcoords.
	 */
	static ConvertCoords convertcoords = new ConvertCoords(1.0);

	/**
	 * Unit offsets around a circle at 10 degree steps (36 entries), filled by the constructor and
	 * indexed by the label placement code.
	 */
	public ArrayList<MyPoint> alPointsinCircle = new ArrayList<MyPoint>();

	public ChronicaMap(float fpixelperinch) {
		super();
		setFpixelperinch(fpixelperinch);
		// Test auf Betrieb mit oder ohne SD Karte
		File test = new File(sImagePath);
		if (!test.exists()) {
			sImagePath = "/mnt/extSdCard/historybrowser/images/";
		}

		// The two sample bitmaps are static, so each new instance replaces the ones made by the
		// previous instance.
		bitmapshader1 = makeBitmap1();
		bitmapshader2 = makeBitmap2();
		// Must run before drawLabel or draw_Event_oldold, which divide by and index into
		// alPointsinCircle.
		calculatePointsinCircle();
	}

	public void setFpixelperinch(float fpixelperinch) {
		finchpercm = (float) 0.3937007874;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 160 dpi gives 0.3937 * 160 =
		// 62.99, plus 0.5, cast to 63. The result is static, so the last call applies to every
		// instance.
		iPixelperCm = (int) (finchpercm * fpixelperinch + 0.5);
	}

	static int iPixelperCm;

	/**
	 * Bitmap für die Schattierung der Flächen
	 */
	static Bitmap bitmapshader1;
	static Bitmap bitmapshader2;

	static String sImagePath = "/sdcard/historybrowser/images/";

	/**
	 * Decoded once when the class loads; getEventBitmap_experiment returns it when an existing
	 * image file cannot be decoded.
	 */
	static Bitmap bmna = BitmapFactory.decodeFile(sImagePath + "/na/na.jpg");
	/**
	 * Cache of event bitmaps by image name; a null value marks an image that failed to load so it
	 * is not looked up on disk again until remove_event_from_hashmap drops the key.
	 */
	static HashMap<String, Bitmap> hmScaledBitmaps = new HashMap<String, Bitmap>();

	static int scrsizey = 900;
	/**
	 * Bereich der gezeichnet werden darf (Zu bearbeitender Bereich- Zu
	 * berechnender Bereich)
	 */
	static int ixpart = 1000;
	/**
	 * With the defaults the window spans 4000 units horizontally (1000 to 5000) and 3000
	 * vertically (1000 to 4000); the bounds are static, so they are shared by all instances.
	 */
	static int iypart = 1000;
	static int ix2part = 5000;
	static int iy2part = 4000;

	public static int getIxpart() {
		return ixpart;
	}

	public static void setIxpart(int ixpart) {
		ChronicaMap.ixpart = ixpart;
	}

	public static int getIypart() {
		return iypart;
	}

	public static void setIypart(int iypart) {
		ChronicaMap.iypart = iypart;
	}

	public static int getIx2part() {
		return ix2part;
	}

	public static void setIx2part(int ix2part) {
		ChronicaMap.ix2part = ix2part;
	}

	public static int getIy2part() {
		return iy2part;
	}

	public static void setIy2part(int iy2part) {
		ChronicaMap.iy2part = iy2part;
	}

	/**
	 * Verschiebt den zu zeichnenden Bereich um ix und iy
	 */
	public void movemap(int ix, int iy) {
		ixpart += ix;
		ix2part += ix;
		iypart += iy;
		iy2part += iy;
	}

	/**
	 * Draws only paths whose name contains one of two fixed substrings, in translucent green
	 * through its own Paint; the given paint only gets antialiasing switched on.
	 */
	public static void draw_path_test(Canvas canvas,
			Cpath<android.graphics.Path> cpath, Paint paint, Mapobject mapobject,
			int iYear) {
		boolean bzeichnen = false;
		int iAlpha = 50;
		if (mapobject.getsName().contains(
				"parthianempire_175bc_path12505_kontinente_af-as-eu_mod_intersect")) {
			System.out.println("Debug");
			bzeichnen = true;
		}

		if (mapobject.getsName().contains("path14997-5-0-9")) {
			System.out.println("Debug");
			bzeichnen = true;
		}

		paint.setAntiAlias(true);
		Paint p2 = new Paint();
		p2.setAlpha(iAlpha);
		p2.setColor(Color.GREEN);
		// setColor replaces the alpha with that of the opaque Color.GREEN, so the alpha has to be
		// set again after it.
		p2.setAlpha(iAlpha);
		if (bzeichnen)
			canvas.drawPath(cpath.path.androidpath, p2);
	}

	public static void draw_border(Canvas canvas,
			Cpath<android.graphics.Path> cpath, Paint paint) {
		boolean bzeichnen = true;
		// A null path holder or path is skipped instead of drawn.
		if (bzeichnen && cpath != null && cpath.path != null)

			canvas.drawPath(cpath.path.androidpath, paint);
	}

	/**
	 * Closed paths are filled, with the fill colour or, when a pattern is defined, the stroke
	 * colour; open paths are stroked 1 unit wide. Alpha starts at 125 and is replaced while the
	 * year lies inside a fade-in or fade-out span.
	 */
	public static void draw_path(Canvas canvas,
			Cpath<android.graphics.Path> cpath, Paint paint,
			Mapobject mapobject, int iYear) {
		boolean bzeichnen = true;
		int iColor;
		int iAlpha = 100;
		int iMinimumalpha = 25;
		String sFadein = cpath.getsFadein();
		String sFadeout = cpath.getsFadeout();

		String sStroke = cpath.getsStroke();
		String sFill = cpath.getsFill();
		String sPattern = cpath.getsPattern();

		if (cpath.isBclosed()) {
			paint.setStyle(Paint.Style.FILL);
			if (sPattern.equals(""))
				// Kein Pattern definiert
				iColor = ChronicaMap.hex2Rgb(sFill);
			else
				// Pattern definiert Strich und Farbe auf Strichfarbe setzen
				iColor = ChronicaMap.hex2Rgb(sStroke);
			paint.setStrokeWidth(5);

		} else {
			paint.setStyle(Paint.Style.STROKE);
			iColor = ChronicaMap.hex2Rgb(sStroke);
			paint.setStrokeWidth(1);
		}
		paint.setColor(iColor);

		// Alpha used for the whole lifetime outside the fade spans; setColor above reset it, so it
		// must follow that call.
		paint.setAlpha(125);

		// die Darstellung hängt von Jahreszahl. ermittle Start und Ende und
		// berücksichtige blending

		int iYearfrom = mapobject.getiYearfrom();
		int iYearto = mapobject.getiYearto();
		// A fade applies only when its span is shorter than the object's lifetime. Example: years
		// 100..300, fade-in "Y50", year 120 gives 20 / 50 = 0.4 and alpha 100 * 0.4 + 25 = 65; the
		// alpha climbs from 25 towards 125 across the span.
		if (!sFadein.equals("")) {
			// The "Y" suffix is stripped before parsing; any other non-numeric text makes parseInt
			// throw out of this method.
			int iFadein = Integer.parseInt(sFadein.replace("Y", ""));
			if (iFadein < (iYearto - iYearfrom)) {
				if ((iYear - iYearfrom) < iFadein) {
					float fIntensitaet = ((float) (iYear - iYearfrom))
							/ ((float) iFadein);
					paint.setAlpha(((int) (iAlpha * fIntensitaet)) + iMinimumalpha);
				}
			}
		}

		// Handled after fade-in, so when both spans cover the year the fade-out alpha wins.
		// Example: end year 300, "Y40", year 290 gives 10 / 40 = 0.25 and alpha 25 + 25 = 50.
		if (sFadeout.equals("") == false) {
			// Fadeout bearbeiten
			int iFadeout = Integer.parseInt(sFadeout.replace("Y", ""));
			if (iFadeout < (iYearto - iYearfrom)) { // Nur wenn Zeitraum
													// innerhalb der
													// Existenz des Objekts ist

				if ((iYearto - iYear) < iFadeout) {
					float fIntensitaet = ((float) (iYearto - iYear))
							/ ((float) iFadeout);
					paint.setAlpha(((int) (iAlpha * fIntensitaet))
							+ iMinimumalpha);
				}
			}

		}

		if (bzeichnen) {
			// With a pattern the shared paintshader is used, so the colour and fade alpha computed
			// above do not apply; its alpha is the opacity capped at 100 out of 255.
			if (cpath.getsPattern().equals(""))
				canvas.drawPath(cpath.path.androidpath, paint);
			else {
				int iOpacity = cpath.getiOpacity();
				if (iOpacity > 100)
					iOpacity = 100;
				paintshader.setAlpha(iOpacity);
				canvas.drawPath(cpath.path.androidpath, paintshader);
			}
		}
	}

	/**
	 * Variant for map definitions: a selected closed path takes green, unselected paths take their
	 * fill or stroke colour as in the other variant, and alpha is fixed at 195 with no year-based
	 * fading. For a selected path the paint style is left as the caller set it.
	 */
	public static void draw_path(Canvas canvas,
			Cpath<android.graphics.Path> cpath, Paint paint, MapDef mapdef,
			int iYear, float fscale, boolean bselected, boolean bdebug) {
		int iColor;
		String sStroke = cpath.getsStroke();
		String sFill = cpath.getsFill();
		String sPattern = cpath.getsPattern();

		if (cpath.isBclosed()) {
			if (bselected) {
				iColor = Color.GREEN;
			} else {

				paint.setStyle(Paint.Style.FILL);
				if (sPattern.equals(""))
					// Kein Pattern definiert
					iColor = ChronicaMap.hex2Rgb(sFill);
				else
					// Pattern definiert Strich und Farbe auf Strichfarbe setzen
					iColor = ChronicaMap.hex2Rgb(sStroke);
			}
		} else {
			paint.setStyle(Paint.Style.STROKE);
			iColor = ChronicaMap.hex2Rgb(sStroke);

		}

		paint.setColor(iColor);
		int alphatempo = 195;
		paint.setAlpha(alphatempo);

		Path thepath = cpath.path.androidpath;
		// ohne Füllfarbe: Rahmen in der Farbe zeichnen und die Fläche nur
		// schwach füllen
		if (sFill.equals("none")) {
			paint.setStyle(Paint.Style.STROKE);
			float fwidth = paint.getStrokeWidth();
			int iAlphatemp = paint.getAlpha();
			paint.setStrokeWidth(1.5f / fscale);
			paint.setColor(iColor);
			canvas.drawPath(
					thepath,
					paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(25);
			canvas.drawPath(
					thepath,
					paint);
			// Width and alpha are restored for the caller, while style and colour keep the values
			// set here.
			paint.setStrokeWidth(fwidth);
			paint.setAlpha(iAlphatemp);
		} else {
			if (cpath.getsPattern().equals("")) {
				// FILL_AND_STROKE also paints the stroke around the edge, so the shape grows by
				// half the current stroke width.
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawPath(
						thepath,
						paint);
			} else {
				int iOpacity = cpath.getiOpacity();
				if (iOpacity > 100)
					iOpacity = 100;
				paintshader.setAlpha(iOpacity);

				canvas.drawPath(
						thepath,
						paintshader);
			}
		}
	}

	/**
	 * Only the style is chosen here; colour and width come from the caller's paint.
	 */
	public static void draw_river(Canvas canvas,
			Cpath<android.graphics.Path> cpath,
			Paint paint) {

			if (cpath.isBclosed())
			paint.setStyle(Paint.Style.FILL);
			else
				paint.setStyle(Paint.Style.STROKE);

		canvas.drawPath(cpath.path.androidpath, paint);

	}

	/**
	 * Same logic as draw_river: filled when closed, stroked otherwise, with the caller's colour
	 * and width.
	 */
	public static void draw_wall(Canvas canvas,
			Cpath<android.graphics.Path> cpath,
			Paint paint) {

		if (cpath.isBclosed())
			paint.setStyle(Paint.Style.FILL);
		else
			paint.setStyle(Paint.Style.STROKE);

		canvas.drawPath(cpath.path.androidpath, paint);

	}

	public static void draw_line(Canvas canvas,
			Cpath<android.graphics.Path> cpath,
			Paint paint, float fscale) {

		float fwidth = paint.getStrokeWidth();
		// Dividing by the canvas scale keeps the line about 2.5 pixels wide on screen; only the
		// width is restored afterwards, and colour and style stay changed.
		paint.setStrokeWidth(2.5f / fscale);

		int iColor = ChronicaMap.hex2Rgb(cpath.getsStroke());
		paint.setColor(iColor);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(
				cpath.path.androidpath,
				paint);
		paint.setStrokeWidth(fwidth);

	}

	/**
	 * Prints a message for one object name and draws nothing.
	 */
	public static void draw_path_debug(Canvas canvas, Cpath cpath, Paint p,
			Mapobject mapobject, int iYear) {
		if (mapobject.getsName().contains("burgunder_291_path10104.map")) {
			System.out.println("Debug");
		}
	}

	/**
	 * Fills with the path's fill colour and then outlines in blue at the paint's current stroke
	 * width; colour and style are set on every call, so draw_group can pass one Paint through all
	 * paths.
	 */
	public static void draw_path(Canvas canvas,
			Cpath<android.graphics.Path> cpath,
			Paint p) {

		int iColor = ChronicaMap.hex2Rgb(cpath.getsFill());
		p.setColor(iColor);
		p.setStyle(Paint.Style.FILL);
		canvas.drawPath(cpath.path.androidpath, p);

		/**
		 * zeichne den Umriss in blau
		 */
		p.setColor(Color.BLUE);
		p.setStyle(Paint.Style.STROKE);
		canvas.drawPath(cpath.path.androidpath, p);
	}

	/**
	 * Zeichnet ein geschlossenes Objekt auf der Weltkarte
	 * 
	 * @param canvas
	 * @param cpath
	 * @param p
	 */
	public static void draw_world_path(Canvas canvas,
			Cpath<android.graphics.Path> cpath,
			Paint p) {

		int iColor = ChronicaMap.hex2Rgb(cpath.getsFill());
		p.setColor(iColor);
		p.setStyle(Paint.Style.FILL);
		canvas.drawPath(cpath.path.androidpath, p);

		p.setColor(Color.BLUE);
		// A stroke width of 0 draws a hairline, one pixel wide whatever the canvas scale.
		p.setStrokeWidth(0.0f);
		p.setStyle(Paint.Style.STROKE);
		canvas.drawPath(cpath.path.androidpath, p);

	}

	/**
	 * Draws the path's text along the path itself at size 6, starting at the text offset (0 means
	 * unset and becomes 4) and 3 units above the line. Fades scale the base opacity 250 linearly
	 * with no minimum and without the lifetime check used in draw_path: fade-in "Y100" from year
	 * 1000 at year 1025 gives 250 * 0.25 = 62.
	 */
	public static void draw_path_text(Canvas canvas,
			Cpath<android.graphics.Path> cpath, Paint paint,
			Mapobject mapobject, int iYear) {

		int iColor = ChronicaMap.hex2Rgb(cpath.sFill);
		paint.setColor(iColor);
		paint.setTextSize(6.0f);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		int iTextoffset = cpath.getiTextoffset();
		if (iTextoffset == 0)
			iTextoffset = 4;

		String sFadein = cpath.getsFadein();
		String sFadeout = cpath.getsFadeout();

		int iOpacity = 250;
		paint.setAlpha(iOpacity);
		// Fadein bearbeiten
		if (sFadein.equals("") == false) {

			int iFadein = Integer.parseInt(sFadein.replace("Y", ""));

			int iYearfrom = mapobject.getiYearfrom();

			if ((iYear - iYearfrom) < iFadein) {
				float fIntensitaet = ((float) (iYear - iYearfrom) / (float) iFadein);
				paint.setAlpha((int) (iOpacity * fIntensitaet));
			}
		}

		if (sFadeout.equals("") == false) {
			// Fadeout bearbeiten
			int iFadeout = Integer.parseInt(sFadeout.replace("Y", ""));

			int iYearto = mapobject.getiYearto();

			if ((iYearto - iYear) < iFadeout) {
				float fIntensitaet = ((float) (iYearto - iYear) / (float) iFadeout);
				paint.setAlpha((int) (iOpacity * fIntensitaet));
			}
		}
		String sText = cpath.getsText();

		// Every occurrence of "en:" is removed, not only a leading one.
		sText = sText.replace("en:", "");
		paint.setStrokeWidth(0.0f);

		canvas.drawTextOnPath(sText, cpath.path.androidpath, iTextoffset, -3,
				paint);

	}

	/**
	 * Draws a text object along its path if it has one, otherwise left-aligned at its x/y. Opacity
	 * in percent maps to 0..250 and is capped at 200 (60 gives 150, 100 gives 200); during a fade
	 * the alpha is instead computed from 250, so it can exceed that cap.
	 */
	public static void draw_text(Canvas canvas, Ctext<android.graphics.Path> ctext,
			Paint paint, Mapobject mapobject, int iYear) {
		paint.setStyle(Paint.Style.FILL);

		if (ctext.getsID().contains("petchenegs_1036")) {
			System.out.println("petchenegs_1036");
		}

		paint.setColor(ctext.getiColor());
		

		String sFadein = ctext.getsFadein();
		String sFadeout = ctext.getsFadeout();

		int iOpacity = (int) ((((float) ctext.getiOpacity()) / 100.0f) * 250.0);
		if (iOpacity > 200)
			iOpacity = 200;
		paint.setAlpha(iOpacity);
		
		    String sFontStyle = ctext.getsFontStyle();
		
	          if (sFontStyle.contains("oblique"))
	          {
	            // Style 2 is Typeface.ITALIC, giving an italic serif face for oblique text.
	            paint.setTypeface(Typeface.create(Typeface.SERIF, 2));
	          }
	          else 
	        	paint.setTypeface(Typeface.DEFAULT);

		// Fadein bearbeiten
		if (sFadein.equals("") == false) {

			int iFadein = Integer.parseInt(sFadein.replace("Y", ""));

			int iYearfrom = mapobject.getiYearfrom();

			if ((iYear - iYearfrom) < iFadein) {
				float fIntensitaet = (float) ((float) (iYear - iYearfrom) / (float) iFadein);
				paint.setAlpha((int) (250.0f * fIntensitaet));
			}
		}

		if (sFadeout.equals("") == false) {
			// Fadeout bearbeiten
			int iFadeout = Integer.parseInt(sFadeout.replace("Y", ""));

			int iYearto = mapobject.getiYearto();

			if ((iYearto - iYear) < iFadeout) {
				float fIntensitaet = (float) ((float) (iYearto - iYear) / (float) iFadeout);
				paint.setAlpha((int) (250.0f * fIntensitaet));
			}
		}
		if (ctext.getPath() != null) {

			String sText = ctext.getsText();
			float fTextsize = ctext.getfTextsize();

			paint.setTextSize(fTextsize);

			canvas.drawTextOnPath(sText, ctext.getPath(), 1f, 0f, paint);
		} else {
			String sText = ctext.getsText();
			float fTextsize = ctext.getfTextsize();
			paint.setTextSize(fTextsize);
			float fx = ctext.getX();
			float fy = ctext.getY();
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(sText, fx, fy, paint);

		}

	}

	/**
	 * Draws a text object with a minimum on-screen size, an optional white shadow and an edit-mode
	 * marker. The paint's current alpha is kept across the colour change. Path texts are rescaled
	 * in place around the path centre to match the computed size; point texts are centred on the
	 * centre point, shifted down by YKorrektur.
	 */
	public static void draw_text(Canvas canvas, Ctext<android.graphics.Path> ctext,
			Paint paint, int iYear, boolean beditmode, float fscale, float YKorrektur, float fMinimalTextSizeinCM, boolean bSchattierung) {
		
		float Versatz;
		// Shadow offset of 0.02 cm on screen in canvas units: 63 pixels per cm at fscale 2 gives
		// 63 * 0.02 / 2 = 0.63.
		Versatz = iPixelperCm * 0.02F / fscale;

		paint.setStyle(Paint.Style.FILL);

		// setColor would replace the alpha with the text colour's own, so the alpha is read first
		// and restored after it.
		int ialphatemp = paint.getAlpha();
		int iTextColor = ctext.getiColor();
		paint.setColor(iTextColor);
		paint.setAlpha(ialphatemp);

		if (ctext.sText.contains("olumbus"))
			System.out.println("Columbus");

		float fTextsize = ctext.getfTextsize();

		if (ctext.getPath() != null && !ctext.getPath().isEmpty()  ) {
			
			String sText = ctext.getsText();
			
			float fcalculatedTextSize = calculateCountryTextSizeScaled(fscale,fTextsize,fMinimalTextSizeinCM);
			
			// Ratio of the size needed to the stored size; the path is scaled by the same ratio so
			// the text keeps fitting it.
			float fFactor =  fcalculatedTextSize /  fTextsize;
			
			float flastscale = ctext.getActualScale();
			if (flastscale == 0)
				flastscale = 1.0f;
			Path thepath = ctext.getPath();
			// bisherige Skalierung des Pfades rückgängig machen und neu skalieren
			if (flastscale != fFactor)
			{
			if (flastscale != 1.0f) ScalePathwithcentering(1/flastscale,thepath);
			ScalePathwithcentering(fFactor, thepath);
			ctext.setActualScale(fFactor);
			}
			
			
			paint.setTextSize(fcalculatedTextSize);

			// The white copy goes first, shifted left by hOffset 1 - Versatz and down by Versatz,
			// so the coloured text drawn next covers all but its edge.
			if (bSchattierung) {
				int icolor = Color.argb(paint.getAlpha(),Color.red(Color.WHITE),Color.green(Color.WHITE),Color.blue(Color.WHITE));
				  paint.setColor(icolor);

				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawTextOnPath(sText, thepath, 1f-Versatz, Versatz,
						paint);

				paint.setColor(iTextColor);
			}

			
			canvas.drawTextOnPath(sText, thepath, 1f, 0f, paint);

			// Marks the start of the path with a red ring of radius 10 at the current alpha; the
			// paint is left red and in STROKE style.
			if (beditmode) {

				float[] aCoordinates = getFirstPointOfPath(thepath);
				int icolor = Color.argb(paint.getAlpha(),Color.red(Color.RED),Color.green(Color.RED),Color.blue(Color.RED));
				
				  paint.setColor(icolor);
			
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(aCoordinates[0], aCoordinates[1], 10f,
						paint);

			}

		} else {
			String sText = ctext.getsText();
			
			float fcalculatedTextSize = calculateCountryTextSizeScaled(fscale,fTextsize,fMinimalTextSizeinCM);
			
			paint.setTextSize(fcalculatedTextSize);
			float fx = ctext.getXcenter();
			float fy = ctext.getYcenter();

			paint.setTextAlign(Paint.Align.CENTER);
			
			// Both branches place shadow and text the same way; the nonzero branch only adds
			// YKorrektur to their y coordinates.
			if (YKorrektur == 0)
			{	
				if (bSchattierung) {

					int icolor = Color.argb(paint.getAlpha(),Color.red(Color.WHITE),Color.green(Color.WHITE),Color.blue(Color.WHITE));
					  paint.setColor(icolor);
					canvas.drawText(sText, fx - Versatz, fy + Versatz,
							paint);
					

					// Korrigiere Farbe
					paint.setColor(iTextColor);
				}
				canvas.drawText(sText, fx, fy , paint);
				
			}
			else
			{	if (bSchattierung) {

				int icolor = Color.argb(paint.getAlpha(),Color.red(Color.WHITE),Color.green(Color.WHITE),Color.blue(Color.WHITE));
				  paint.setColor(icolor);
				  
				canvas.drawText(sText, fx - Versatz, fy + Versatz + YKorrektur,
								paint);

						// Korrigiere Farbe
						paint.setColor(iTextColor);
					}
					canvas.drawText(sText, fx, fy + YKorrektur, paint);
				
			}

			// Red ring of radius 10 around the centre point; the paint stays red and in STROKE
			// style afterwards.
			if (beditmode) {
				int icolor = Color.argb(paint.getAlpha(),Color.red(Color.RED),Color.green(Color.RED),Color.blue(Color.RED));
				  paint.setColor(icolor);
	
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(fx, fy, 10f, paint);
			}
		}

	}

	/**
	 * Depth first: the group's own paths are drawn before its nested groups, each with draw_path
	 * and the same paint.
	 */
	public static void draw_group(Canvas canvas,
			Cgroup cgroup, Paint p) {
		for (int i = 0; i < cgroup.alpathes.size(); i++) {
			Cpath cpath = cgroup.alpathes.get(i);

			draw_path(canvas, cpath, p);
		}
		for (int i = 0; i < cgroup.algroups.size(); i++) {
			Cgroup cgrouptemp = (Cgroup) cgroup.algroups.get(i);
			draw_group(canvas, cgrouptemp, p);
		}

	}

	/**
	 * Draws a world-map object with a new antialiased paint; top-level paths are drawn only if
	 * their ID contains "konti", "seen" or "insel", while every group is drawn in full.
	 */
	public static void drawObject_worldmap(Canvas canvas,
			Cmobject cmobject) {

		Paint p = new Paint();
		p.setAntiAlias(true);

		for (int i = 0; i < (cmobject).alpathes.size(); i++) {
			Cpath cpath = (Cpath) (cmobject.alpathes.get(i));

			if (cpath.SID.contains("konti") || cpath.SID.contains("seen")
					|| cpath.SID.contains("insel"))
				draw_path(canvas, cpath, p);
		}

		for (int i = 0; i < (cmobject).algroups.size(); i++) {
			Cgroup cgroup = (Cgroup) (cmobject.algroups.get(i));
			draw_group(canvas, cgroup, p);
		}

	}

	/**
	 * Reads the first six characters as RRGGBB hex pairs, e.g. "ff8000" gives opaque (255, 128,
	 * 0); extra characters are ignored. A null, shorter or non-hex string (including one starting
	 * with "#") falls back to dark grey rgb(10, 10, 10).
	 */
	public static int hex2Rgb(String colorstr) {
		int icolor;
		try {
			icolor = (Color.rgb(Integer.valueOf(colorstr.substring(0, 2), 16),
					Integer.valueOf(colorstr.substring(2, 4), 16),
					Integer.valueOf(colorstr.substring(4, 6), 16)));
		} catch (Exception e) {
			icolor = (Color.rgb(10, 10, 10));
		}
		return icolor;
	}

	/**
	 * Zeichnet eine Site
	 * 
	 * @param canvas
	 * @param csite
	 * @param p
	 * @param fzoom
	 * @param bedit
	 */
	public static void draw_Site_old(Canvas canvas, Csite csite, Paint p, float fzoom,
			boolean bedit) {
		p.setColor(Color.BLACK);
		float fx = csite.getFx();
		float fy = csite.getFy();
		p.setStyle(Paint.Style.STROKE);
		float fcirclesize = 1.f;
		// The circle shrinks as zoom rises: fzoom 2 gives a radius of 1 - 0.2 = 0.8.
		fcirclesize = fcirclesize - 0.1f * fzoom;
		canvas.drawCircle(fx, fy, fcirclesize, p);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		String sName = csite.getsSitename();
		if (!csite.getsHistoricName().equals("")) {
			sName = csite.getsHistoricName();
		}

		float fTextsize = 10.0f;
		// Text size is 10 / fzoom * 1.1 plus fzoom / 10: fzoom 2 gives 5.5 + 0.2 = 5.7, and the
		// text starts 10 / fzoom to the right of the site.
		fTextsize = fTextsize / fzoom * 1.10f;

		fTextsize = fTextsize + (fzoom / 10);
		p.setTextSize(fTextsize);

		canvas.drawText(sName, 10 / fzoom + fx, fy, p);

		if (bedit) {

			p.setColor(Color.RED);
			p.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(fx, fy, 7, p);

		}

	}

	/**
	 * Draws a site marker and optional label, sized from the label position's text size. "HptStd"
	 * sites get a square of side 3 * textsize / 6 and others a circle of radius textsize / 6: text
	 * size 24 gives a 12 by 12 square or a radius of 4. The label is centred at the site plus the
	 * box-centre offsets.
	 */
	public static void draw_Site(Canvas canvas, Csite csite, Paint p, float fzoom,
			boolean bedit, boolean bhistoricalnames, boolean bdrawtext) {
		int iAlpha = p.getAlpha();
		// Dark grey built with the paint's current alpha, because setColor would otherwise reset
		// it.
		int icolor = Color.argb(p.getAlpha(),Color.red(Color.DKGRAY),Color.green(Color.DKGRAY),Color.blue(Color.DKGRAY));
		p.setColor(icolor);

		float fx = csite.getFx();
		float fy = csite.getFy();
		
		String sName = csite.getsSitename();
		if (bhistoricalnames && !(csite.getsHistoricName().equals(""))) {
			sName = csite.getsHistoricName();
		}
		
		LabelPosition labelpos = csite.getLabelposition();
		float fTextsizeinPixel = labelpos.getfTextsizeinPixel();
		
		// zeichne Punkt
		String sType = csite.getsSymbol();
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		float fcirclesize = fTextsizeinPixel / 6.f;
		if (sType.equals("HptStd"))
		{
			float fsquaresize = 1.f;
			fsquaresize = fsquaresize - 0.1f * fzoom;
			p.setAlpha(iAlpha);
			RectF rectf = new  RectF(fx-1.5f*fcirclesize, fy-1.5f*fcirclesize, fx + 1.5f*fcirclesize, fy + 1.5f* fcirclesize);
			canvas.drawRect(rectf, p);
		}
		else
		
		canvas.drawCircle(fx, fy, fcirclesize, p);

		if (bdrawtext) {
			if (bhistoricalnames && !(csite.getsHistoricName().equals(""))) {
				sName = csite.getsHistoricName();
			}
			p.setTextSize(fTextsizeinPixel);
			float fMitteX = fx + labelpos.getfXKastenMitte();
			float fMitteY = fy + labelpos.getfYKastenMitte();
			p.setStyle(Paint.Style.FILL_AND_STROKE);

			// In edit mode a red ring of radius 7 marks the site, and the paint stays red and in
			// STROKE style.
			if (bedit) {

				p.setTextAlign(Paint.Align.CENTER);
				p.setAlpha(iAlpha);

				canvas.drawText(sName, fMitteX, fMitteY, p);

				p.setColor(Color.RED);
				p.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(fx, fy, 7, p);

			} else {
				p.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(sName, fMitteX, fMitteY, p);
			}
		}

	}

	/**
	 * Recycles the cached bitmap for the event's image and drops the key, so the next draw loads
	 * it again; null entries from failed loads are dropped as well.
	 */
	public static void remove_event_from_hashmap(Event e) {
		// Entferne Bitmap wenn vorhanden
		String sImage;
		sImage = e.getsImage();
		if (hmScaledBitmaps.containsKey(sImage)) {
			Bitmap bmtemptorecicle = hmScaledBitmaps.get(sImage);
			if (bmtemptorecicle != null)
				bmtemptorecicle.recycle();
			hmScaledBitmaps.remove(sImage);
		}

	}

	/**
	 * "de" returns German abbreviations and any other language English; the lists differ only for
	 * May, October and December, and a month outside 1..12 yields "Jan".
	 */
	public String getMonthLabel(int iMonth, String sLang) {
		String sMonthName;
		if (sLang.equals("de")) {
			switch (iMonth) {
			case 1:
				sMonthName = "Jan";
				break;
			case 2:
				sMonthName = "Feb";
				break;
			case 3:
				sMonthName = "Mar";
				break;
			case 4:
				sMonthName = "Apr";
				break;
			case 5:
				sMonthName = "Mai";
				break;
			case 6:
				sMonthName = "Jun";
				break;
			case 7:
				sMonthName = "Jul";
				break;
			case 8:
				sMonthName = "Aug";
				break;
			case 9:
				sMonthName = "Sept";
				break;
			case 10:
				sMonthName = "Okt";
				break;
			case 11:
				sMonthName = "Nov";
				break;
			case 12:
				sMonthName = "Dez";
				break;
			default:
				sMonthName = "Jan";
			}
		} else {
			switch (iMonth) {
			case 1:
				sMonthName = "Jan";
				break;
			case 2:
				sMonthName = "Feb";
				break;
			case 3:
				sMonthName = "Mar";
				break;
			case 4:
				sMonthName = "Apr";
				break;
			case 5:
				sMonthName = "May";
				break;
			case 6:
				sMonthName = "Jun";
				break;
			case 7:
				sMonthName = "Jul";
				break;
			case 8:
				sMonthName = "Aug";
				break;
			case 9:
				sMonthName = "Sept";
				break;
			case 10:
				sMonthName = "Oct";
				break;
			case 11:
				sMonthName = "Nov";
				break;
			case 12:
				sMonthName = "Dec";
				break;
			default:
				sMonthName = "Jan";
			}
		}
		return sMonthName;
	}

	public void draw_Event_oldold(Canvas canvas, Event e, Paint paint, float fzoom,
			int iintensivity, boolean bMajorevent) {

		float fEventposX = e.getiEventPosX();
		float fEventposY = e.getiEventPosY();
		// A stored position of exactly (0, 0) counts as unset and is recomputed from latitude and
		// longitude.
		if (fEventposX == 0 && fEventposY == 0) {
			// ohne gespeicherte Position aus den Koordinaten berechnen

			float flat = e.getFlat();
			float flong = e.getFlong();

			String sEventTitle = e.getsEventTitle();
			if (sEventTitle.contains("Gazi died"))
				System.out.println("draw Event '" + sEventTitle + "'");

			System.out.println("draw Event '" + sEventTitle + "'");

			PointF pointpixel = getcoords(flong, flat);
			fEventposX = pointpixel.x;
			fEventposY = pointpixel.y;

		}

		canvas.drawCircle(fEventposX, fEventposY, 1, paint);

		String sEventsText = e.getsEventTitle();

		// Position des Labels um den Punkt aus der Rowid bestimmen
		int iAnglePos = (int) (e.getRowid() % alPointsinCircle.size());
		
		drawLabel(canvas, paint, sEventsText, 4, (int) fEventposX,
				(int) fEventposY, iAnglePos, 20, e);

	}

	/**
	 * Draws a dot, the title and an image for an event. Text size is 6 / fzoom * (2.5 + fzoom) /
	 * 2.5, e.g. fzoom 2.5 gives 2.4 * 2 = 4.8. Alpha is iintensivity, and the title starts 10 /
	 * fzoom right of the point.
	 */
	public static void draw_Event_old(Canvas canvas, Event e, Paint p,
			float fzoom, int iintensivity, boolean bMajorevent) {
		float flat = e.getFlat();
		float flong = e.getFlong();

		String sEventTitle = e.getsEventTitle();
		if (sEventTitle.contains("Gazi died"))
			System.out.println("draw Event '" + sEventTitle + "'");

		System.out.println("draw Event '" + sEventTitle + "'");

		PointF pointpixel = getcoords(flong, flat);

		canvas.drawCircle(pointpixel.x, pointpixel.y, 1, p);


		float fTextsize = 6.0f;
		fTextsize = fTextsize / fzoom;

		fTextsize = fTextsize * (2.5f + fzoom) / 2.5f;
		p.setTextSize(fTextsize);

		p.setAlpha(iintensivity);
		float fx = pointpixel.x + 10.0f / fzoom;
		float fy = pointpixel.y;

		canvas.drawText(sEventTitle, fx, fy, p);

		String sImage = e.getsImage();
		int iBitmapsize = 50;

		Bitmap bMapScaled = null;
		if (bMajorevent)
			iBitmapsize = 70;

		// The cache is keyed by image name only, so the size from the first load (50, or 70 for a
		// major event) is reused by later calls; a failed load is stored as null and not retried.
		if (hmScaledBitmaps.containsKey(sImage)) {
			bMapScaled = hmScaledBitmaps.get(sImage);
		} else {
			Bitmap bm = getEventBitmap_experiment(sImage, iBitmapsize, false);
			if (bm != null) {
				bMapScaled = Bitmap.createScaledBitmap(bm, iBitmapsize,
						iBitmapsize, true);
				hmScaledBitmaps.put(sImage, bMapScaled);
			} else {
				// mark as null
				hmScaledBitmaps.put(sImage, null);
			}

		}

		// The image is drawn with its top-left corner at the label start, 20 units above the text
		// baseline.
		if (bMapScaled != null)
			canvas.drawBitmap(bMapScaled, fx,
					fy - 20, p);
	}

	public ArrayList<MyPoint> getAlPointsinCircle() {
		return alPointsinCircle;
	}

	public void setAlPointsinCircle(ArrayList<MyPoint> alPointsinCircle) {
		this.alPointsinCircle = alPointsinCircle;
	}

	/**
	 * Builds 36 unit offsets at 0, 10, ..., 350 degrees with dx = sin and dy = -cos, so index 0
	 * points straight up in screen coordinates (y down) and indices run clockwise: 90 degrees
	 * gives (1, 0), right, and 180 gives (0, 1), down. Values are rounded to three decimals.
	 */
	private void calculatePointsinCircle() {
		double dx;
		double dy;
		this.alPointsinCircle.clear();
		int iAbstaende = 10; // Abstand der Punkte in Grad
		// Grad in Bogenmass umrechnen
		for (float i = 0; i < 360; i += iAbstaende) {
			dx = (Math.sin((2 * Math.PI) * (i / 360f)));
			dy = -(Math.cos((2 * Math.PI) * (i / 360f)));
			dx = Math.round(dx * 1000.0) / 1000.0;
			dy = Math.round(dy * 1000.0) / 1000.0;

			MyPoint mypoint = new MyPoint();
			mypoint.dX = dx;
			mypoint.dY = dy;
			this.alPointsinCircle.add(mypoint);
		}
	}

	private class MyPoint {
		double dX;
		double dY;
	}

	/**
	 * Greedy word wrap into alZeilen; returns the longest line, keeping the earlier one on a tie.
	 * With a limit of 12, "aa bbbbbb cccc dd" gives "aa bbbbbb" (9), then "cccc dd" (7), and
	 * returns "aa bbbbbb". A word longer than the limit stays whole on its own line; text with at
	 * most one token is added unchanged.
	 */
	public String sGetZeilen(ArrayList<String> alZeilen, String sText,
			int iAnzahlZeichenproZeile) {
		StringTokenizer strt = new StringTokenizer(sText, " ");
		String sAktuelleZeile = "";
		String sGroessteZeile = "";
		int igroessteZeile = 0;
		if (strt.countTokens() > 1) // mehr als ein Wort
		{
			while (strt.hasMoreElements()) {
				String sWort = strt.nextToken();

				// A line is closed only if it already holds a word and adding a space plus the
				// next word would exceed the limit.
				if (sAktuelleZeile.length() > 0 && (sAktuelleZeile.length() + sWort.length() + 1) > iAnzahlZeichenproZeile) {
					alZeilen.add(sAktuelleZeile);
					if (igroessteZeile < sAktuelleZeile.length()) {
						igroessteZeile = sAktuelleZeile.length();
						sGroessteZeile = sAktuelleZeile;
					}

					sAktuelleZeile = sWort;
				} else {
					if (sAktuelleZeile.equals("")) {
						sAktuelleZeile = sWort;
					} else
						sAktuelleZeile += (" " + sWort);
				}
			}

			// Zeilen buffer leeren

			if (sAktuelleZeile.length() > 0) {
				alZeilen.add(sAktuelleZeile);
				if (igroessteZeile < sAktuelleZeile.length()) {
					igroessteZeile = sAktuelleZeile.length();
					sGroessteZeile = sAktuelleZeile;
				}
			}
		} else {
			alZeilen.add(sText);
			sGroessteZeile = sText;
		}
		return sGroessteZeile;
	}

	/**
	 * Euclidean distance between the two points, computed in double.
	 */
	public static double distance(float x1, float y1, float x2, float y2) {
		double t1 = (double)(y1 - y2);
		t1 *= t1;
		double t2 = (double)(x1 - x2);
		t2 *= t2;

		return Math.sqrt(t1 + t2);
	}

	/**
	 * Finds the point on the label box edge, relative to its centre, where the leader line ends;
	 * the label lies in direction iAnglePos, so the line meets the side facing the point. With 36
	 * positions there are 9 per side (half is 4): 0..4 on the bottom edge going left from the
	 * middle, 5..13 left edge, 14..22 top, 23..31 right, 32..35 bottom edge right of the middle.
	 */
	public PointF getPointamKasten_old(float fTextsizeinPixel, float fBreite,
			float fHoehe, int iAnglePos) {
		PointF pf = new PointF();

		// bestimme die Rundung der Ecken
		float fRundung = fTextsizeinPixel / 4 * 3;

		// Bestimme nun die Position des Anfangspunktes

		int iAnzahlPunkteamKasten = alPointsinCircle.size();
		int iAnzahlPunkteproSeite = iAnzahlPunkteamKasten / 4;
		float fXKasten;
		float fYKasten;
		int iHalbeRundung = (int) (fRundung / 2);
		// The step between edge points leaves out half a corner radius at each end: width 50 and
		// rounding 6 give (50 - 6) / 9 = 4.89.
		float fAbstaendeuntenoben = (fBreite - iHalbeRundung * 2)
				/ iAnzahlPunkteproSeite;
		float fAbstaenderechtslinks = (fHoehe - iHalbeRundung * 2)
				/ iAnzahlPunkteproSeite;
		if (iAnglePos <= iAnzahlPunkteproSeite / 2) {
			// Von Mitte zur Ecke
			fXKasten = -(iAnglePos * fAbstaendeuntenoben);
			fYKasten = fHoehe / 2;
		} else if (iAnglePos <= (iAnzahlPunkteproSeite / 2 + iAnzahlPunkteproSeite)) {
			fXKasten = -(fBreite / 2);
			fYKasten = -(fHoehe / 2)
					+ iHalbeRundung
					+ (((iAnzahlPunkteproSeite / 2 + iAnzahlPunkteproSeite) - iAnglePos) * fAbstaenderechtslinks);
		} else if (iAnglePos <= iAnzahlPunkteproSeite / 2
				+ iAnzahlPunkteproSeite * 2) {
			fXKasten = -fBreite
					/ 2
					+ iHalbeRundung
					+ ((iAnglePos - (iAnzahlPunkteproSeite / 2 + iAnzahlPunkteproSeite)) * fAbstaendeuntenoben);
			fYKasten = -fHoehe / 2;
		} else if (iAnglePos <= iAnzahlPunkteproSeite / 2
				+ iAnzahlPunkteproSeite * 3) {
			fXKasten = fBreite / 2;
			fYKasten = -fHoehe
					/ 2
					+ iHalbeRundung
					+ ((iAnglePos - (iAnzahlPunkteproSeite * 2 + iAnzahlPunkteproSeite / 2)) * fAbstaenderechtslinks);
		} else {
			fXKasten = fBreite
					/ 2
					- (((iAnzahlPunkteproSeite / 2) - (iAnzahlPunkteamKasten - iAnglePos)) * fAbstaendeuntenoben);
			fYKasten = fHoehe / 2;
		}
		pf.set(fXKasten, fYKasten);
		return pf;
	}

	/**
	 * Draws an event label box at distance iAbstand from the point, in the direction given by
	 * iAnglePos, and joins it to the point with a line. The text is wrapped to 12 characters per
	 * line, and the box is sized from the widest line, so text and box are computed together.
	 */
	public void drawLabel(Canvas canvas, Paint p, String sText,
			int iTextsizeinPixel, int iPosx, int iPosy, int iAnglePos,
			int iAbstand, Event e) {

		if (e.getsPhase().equals("")== false)
			System.out.println("");

		int iXKasten;
		int iYKasten;
		ArrayList<String> alZeilen = new ArrayList<String>();

		// Standard für Zeilentextlaenge angenommen
		int iAnzahlZeichenproZeile = 12;
		
		if (sText.contains("Zenta"))
			System.out.println("Zenta");

		String sGroessteZeile = sGetZeilen(alZeilen, sText,
				iAnzahlZeichenproZeile);

		// Integer arithmetic: text size 4 gives a corner radius of (4 / 4) * 3 = 3.
		int iRundung = (iTextsizeinPixel / 4) * 3;
		
		p.setTextSize(iTextsizeinPixel);

		// Mittelpunkt des Labels im Abstand iAbstand auf dem Kreis um den Punkt
		int iXline = (int) (alPointsinCircle.get(iAnglePos).dX * iAbstand);
		int iYline = (int) (alPointsinCircle.get(iAnglePos).dY * iAbstand);
		int iXLabel = iPosx + iXline;
		int iYLabel = iPosy + iYline;

		Rect bounds = new Rect();
		// Bestimme Breite des Strings
		p.getTextBounds(sGroessteZeile, 0, sGroessteZeile.length(), bounds);

		int iTextSizeWidth = bounds.width();
		int iTextSizeHeight = bounds.height();
		// Line gap is 15% of the text height but at least 1, so very small text still gets
		// separated lines.
		int iZeilenabstand = (int) (iTextSizeHeight * 0.15);
		if (iZeilenabstand == 0)
			iZeilenabstand = 1;

		int iBreite;

		// The box is 40% wider than the widest line, leaving margin on both sides.
		iBreite = (int) (iTextSizeWidth * 1.4f);

		// Lines plus the gaps between them plus one gap above and below: height 10 and 2 lines
		// give gap 1 and 20 + 1 + 2 = 23.
		int iHoehe = alZeilen.size() * iTextSizeHeight +
				(alZeilen.size() - 1) * iZeilenabstand
				+ iZeilenabstand * 2;

		// Darstellung des Rechtecks
		p.setColor(Color.GRAY); // Farbe

		p.setAlpha(150); // Transparenz
		p.setStyle(Paint.Style.STROKE);

		
		RectF rectf = new RectF(iXLabel - iBreite / 2, iYLabel - iHoehe / 2,
				iXLabel + iBreite / 2, iYLabel + iHoehe / 2);
		
		canvas.drawRoundRect(rectf, iRundung, iRundung, p);

		p.setColor(Color.WHITE); // Farbe

		p.setAlpha(150); // Transparenz
		p.setStyle(Paint.Style.FILL);

		// The translucent white fill is drawn over the grey outline of the same rectangle.
		canvas.drawRoundRect(rectf, iRundung, iRundung, p);

		p.setAlpha(255); // Transparenz

		p.setTextAlign(Paint.Align.CENTER);

		p.setColor(Color.BLACK);

		if (alZeilen.size() % 2 == 1) {
		}

		// The first baseline lies one text height below the top plus half a gap; each following
		// line moves down by height plus gap.
		int iYLabelstart = iYLabel - iHoehe / 2 + iZeilenabstand / 2
				+ iTextSizeHeight;
		for (int i = 0; i < alZeilen.size(); i++) {
			String saktuelleZeile = alZeilen.get(i);

			canvas.drawText(saktuelleZeile, iXLabel, iYLabelstart, p);

			iYLabelstart += (iZeilenabstand + iTextSizeHeight);

		}

		// Punkt am Kasten bestimmen, an dem die Verbindungslinie endet

		int iAnzahlPunkteamKasten = alPointsinCircle.size();
		// Same edge-point mapping as getPointamKasten_old, in integers, so the spacing steps are
		// truncated.
		int iAnzahlPunkteproSeite = iAnzahlPunkteamKasten / 4;
		int iHalbeRundung = iRundung / 2;
		int iAbstaendeuntenoben = (iBreite - iHalbeRundung * 2)
				/ iAnzahlPunkteproSeite;
		int iAbstaenderechtslinks = (iHoehe - iHalbeRundung * 2)
				/ iAnzahlPunkteproSeite;
		if (iAnglePos <= iAnzahlPunkteproSeite / 2) {
			// Von Mitte zur Ecke
			iXKasten = -(iAnglePos * iAbstaendeuntenoben);
			iYKasten = iHoehe / 2;
		} else if (iAnglePos <= (iAnzahlPunkteproSeite / 2 + iAnzahlPunkteproSeite)) {
			iXKasten = -(iBreite / 2);
			iYKasten = -(iHoehe / 2)
					+ iHalbeRundung
					+ (((iAnzahlPunkteproSeite / 2 + iAnzahlPunkteproSeite) - iAnglePos) * iAbstaenderechtslinks);
		} else if (iAnglePos <= iAnzahlPunkteproSeite / 2
				+ iAnzahlPunkteproSeite * 2) {
			iXKasten = -iBreite
					/ 2
					+ iHalbeRundung
					+ ((iAnglePos - (iAnzahlPunkteproSeite / 2 + iAnzahlPunkteproSeite)) * iAbstaendeuntenoben);
			iYKasten = -iHoehe / 2;
		} else if (iAnglePos <= iAnzahlPunkteproSeite / 2
				+ iAnzahlPunkteproSeite * 3) {
			iXKasten = iBreite / 2;
			iYKasten = -iHoehe
					/ 2
					+ iHalbeRundung
					+ ((iAnglePos - (iAnzahlPunkteproSeite * 2 + iAnzahlPunkteproSeite / 2)) * iAbstaenderechtslinks);
		} else {
			iXKasten = iBreite
					/ 2
					- (((iAnzahlPunkteproSeite / 2) - (iAnzahlPunkteamKasten - iAnglePos)) * iAbstaendeuntenoben);
			iYKasten = iHoehe / 2;
		}

		p.setAlpha(150);
		// The leader runs from the point to the edge point, placed relative to the label centre.
		canvas.drawLine(iPosx, iPosy, iXLabel + iXKasten, iYLabel + iYKasten, p);

	}

	/**
	 * Converts a longitude/latitude pair to pixel coordinates through the shared converter.
	 */
	public static PointF getcoords(float flong, float flat) {
		// calculate the exact point to draw
		PointF pointf_longlat = new PointF(flong, flat);

		PointF pointpixel = convertcoords
				.FromCoordinatesToPixel(pointf_longlat);
		return pointpixel;
	}

	/**
	 * Loads an event image scaled down by a power of two, at least iSize in both dimensions where
	 * possible. It returns null when the file is missing, bmna when an existing file cannot be
	 * decoded, and null after a caught exception.
	 */
	public static Bitmap getEventBitmap_experiment(String sImage, int iSize,
			boolean bsavemode) {
		Bitmap bm = null;
		String naimage = "na.jpa";
		if (sImage == null)
			sImage = naimage;
		if (sImage.equals(""))
			sImage = naimage;

		// Images outside the two category folders sit in a subfolder named after the first two
		// letters in lower case: "Rome.jpg" becomes "ro/Rome.jpg". A name shorter than two
		// characters makes substring throw, and this call lies outside the try block.
		if (sImage.contains("kategorien") == false
				&& sImage.contains("gruppen") == false)
			// Bild liegt im Unterverzeichnis nach den ersten zwei Buchstaben
			sImage = sImage.substring(0, 2).toLowerCase() + "/" + sImage;

		try {
			File fImage = new File(sImagePath + sImage);

			if (fImage.exists()) {
				System.out.println("Image Path : " + sImagePath + sImage);

				// Decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				// The first pass reads only the dimensions, so no pixel memory is allocated.
				o.inJustDecodeBounds = true;
				FileInputStream fisBounds = new FileInputStream(fImage);
				BitmapFactory.decodeStream(fisBounds, null, o);
				fisBounds.close();

				// The new size we want to scale to
				final int REQUIRED_SIZE = iSize;

				// Find the correct scale value. It should be the power of 2.
				int scale = 1;
				// The factor doubles while both halved sides stay at least the required size: 400
				// by 300 at size 50 gives 2, then 4, and stops because 300 / 8 = 37 < 50, decoding
				// at 100 by 75.
				while (o.outWidth / scale / 2 >= REQUIRED_SIZE
						&& o.outHeight / scale / 2 >= REQUIRED_SIZE)
					scale *= 2;

				// Decode with inSampleSize
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				FileInputStream fisImage = new FileInputStream(fImage);
				bm = BitmapFactory.decodeStream(fisImage,
						null, o2);
				fisImage.close();

				if (bm == null)
					bm = bmna;
			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return bm;

	}

	/**
	 * Square tile with two diagonals. The white background turns transparent because every pixel
	 * exactly equal to opaque white is replaced, while antialiased edge pixels blended with white
	 * keep a partial colour.
	 */
	private static Bitmap makePatternCross(float fSize, float fStrokewith,
			int iColor, int iOpacity) {
		Log.v("Create Patter makePatternCross", "makePatternCross");
		// gib Kreuzmuster
		Bitmap bm = Bitmap.createBitmap((int) fSize, (int) fSize,
				Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bm);
		c.setBitmap(bm);
		c.drawColor(Color.WHITE);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		p.setAlpha(iOpacity);
		p.setColor(iColor);
		p.setStrokeWidth(fStrokewith);

		c.drawLine(0, 0, fSize, fSize, p);
		c.drawLine(0, fSize, fSize, 0, p);
		int x, y, width, height;
		width = bm.getWidth();
		height = bm.getHeight();

		/* Create Transparency */
		for (x = 0; x < width; ++x) {
			for (y = 0; y < height; ++y) {
				if (bm.getPixel(x, y) == Color.WHITE) {
					bm.setPixel(x, y, Color.TRANSPARENT);
				}
			}
		}
		return bm;
	}

	private static Bitmap makePatternStripes(float floatSize,
			float fStrokewith, int iColor, int iOpacity) {
		Log.v("Create Patter makePatternCross", "makePatternCross");
		// gib Streifenmuster

		int iSize = (int) floatSize;

		// Strichbreite höchstens 8
		if (fStrokewith > 8.f)
			fStrokewith = 8.f;

		// Stroke width (capped at 8) sets the band size: size 20 and width 5 give 20 / 5 = 4, and
		// width 8 gives size / 2.
		int iAbstand = (int) (iSize / (10 - fStrokewith));

		Bitmap bm = Bitmap.createBitmap(iSize, iSize,
				Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bm);
		c.setBitmap(bm);
		c.drawColor(Color.WHITE);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		p.setAlpha((iOpacity > 150 ? 150 : iOpacity));
		p.setColor(iColor);
		p.setStrokeWidth(fStrokewith );

		p.setStyle(Paint.Style.FILL);

		// A top-left triangle, a bottom-right triangle and a diagonal band between them, so the
		// stripes line up across tiles when the bitmap repeats.
		Path path = new Path();
		// Links Oben
		path.moveTo(0, 0);
		path.lineTo((int) iAbstand, 0);
		path.lineTo(0, (int) iAbstand);
		path.lineTo(0, 0);
		path.close();
		// Rechts Unten
		path.moveTo(iSize, iSize);
		path.lineTo(iSize, (int) iSize - iAbstand);
		path.lineTo((int) (iSize - iAbstand), iSize);
		path.lineTo(iSize, iSize);
		path.close();
		// Diagonale Mitte
		path.moveTo(0, (int) (iSize - iAbstand));
		path.lineTo((int) (iSize - iAbstand), 0);
		path.lineTo(iSize, 0);
		path.lineTo(iSize, (int) iAbstand);
		path.lineTo((int) iAbstand, iSize);
		path.lineTo(0, iSize);
		path.lineTo(0, (int) (iSize - iAbstand));
		path.close();

		c.drawPath(path, p);

		int x, y, width, height;
		width = bm.getWidth();
		height = bm.getHeight();

		/* Create Transparency */
		for (x = 0; x < width; ++x) {
			for (y = 0; y < height; ++y) {
				if (bm.getPixel(x, y) == Color.WHITE) {
					bm.setPixel(x, y, Color.TRANSPARENT);
				}
			}
		}
		return bm;
	}

	private static Bitmap makePatterncircles(float floatSize,
			float fStrokewith, int iColor, int iOpacity) {
		Log.v("Create Patter makePatternCross", "makePatternCross");
		// gib Kreismuster

		int iSize = (int) floatSize;

		// Strichbreite höchstens 8
		if (fStrokewith > 8.f)
			fStrokewith = 8.f;
		int iAbstand = (int) (iSize / (10.f - fStrokewith));

		Bitmap bm = Bitmap.createBitmap(iSize, iSize,
				Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bm);
		c.setBitmap(bm);
		c.drawColor(Color.WHITE);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		p.setAlpha((iOpacity > 150 ? 150 : iOpacity));
		p.setColor(iColor);
		p.setStrokeWidth(fStrokewith);

		p.setStyle(Paint.Style.FILL);

		// One filled circle of radius size / 4 in the middle of the tile; the white surround
		// becomes transparent below.
		c.drawCircle(floatSize / 2f, floatSize / 2f, floatSize / 4f, p);

		int x, y, width, height;
		width = bm.getWidth();
		height = bm.getHeight();

		/* Create Transparency */
		for (x = 0; x < width; ++x) {
			for (y = 0; y < height; ++y) {
				if (bm.getPixel(x, y) == Color.WHITE) {
					bm.setPixel(x, y, Color.TRANSPARENT);
				}
			}
		}
		return bm;
	}

	private static Bitmap makePatternCross_old(float fSize, float fStrokewith,
			int iColor) {
		Log.v("Create Patter makePatternCross", "makePatternCross");
		// gib Kreuzmuster
		// bestimme Bildgröße mit Skalierungsfaktor

		float fBitmapSizeOrig = fSize * 10;
		if (fBitmapSizeOrig < 5F)
			fBitmapSizeOrig = 5F;

		Bitmap bm = Bitmap.createBitmap((int) fBitmapSizeOrig,
				(int) fBitmapSizeOrig, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bm);
		c.setBitmap(bm);
		c.drawColor(Color.WHITE);
		Paint p = new Paint();
		p.setColor(iColor); // Farbe
		p.setStrokeWidth(fStrokewith / 5F);

		c.drawLine(0, 0, fBitmapSizeOrig, fBitmapSizeOrig, p);
		c.drawLine(0, fBitmapSizeOrig, fBitmapSizeOrig, 0, p);

		// make the white pixels transparent

		int x, y, width, height;
		width = bm.getWidth();
		height = bm.getHeight();

		/* Create Transparency */
		for (x = 0; x < width; ++x) {
			for (y = 0; y < height; ++y) {
				if (bm.getPixel(x, y) == Color.WHITE) {
					bm.setPixel(x, y, Color.TRANSPARENT);
				}
			}
		}

		return bm;
	}

	private static Bitmap makeBitmap1() {
		Bitmap.Config conf = Bitmap.Config.ARGB_4444;
		Bitmap bm = Bitmap.createBitmap(10, 10, conf); // this creates a MUTABLE
														// bitmap
		Canvas c = new Canvas(bm);
		c.drawColor(Color.RED); // color it red

		// now modify the bitmap
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		c.drawRect(2, 2, 8, 8, p); // makes a little square within the red
		return bm;
	}

	private static Bitmap makeBitmap2() {
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		Bitmap bm = Bitmap.createBitmap(64, 64, conf); // this creates a MUTABLE
														// bitmap
		Canvas c = new Canvas(bm);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Here setAlpha follows setColor, so the circle is drawn at alpha 204 over a transparent
		// bitmap.
		p.setColor(Color.argb(255, 0, 255, 0)); // make it green
		p.setAlpha(204);

		c.drawCircle(32, 32, 27, p);

		return bm;
	}

	/**
	 * Rotates the path in place about the centre of its exact bounds, so it turns without
	 * shifting.
	 */
	public void turnPath(Path p, int idegree) {
		Matrix mdrehen = new Matrix();
		// Zentrum suchen

		RectF bounds = new RectF();
		p.computeBounds(bounds, true);

		mdrehen.postRotate(idegree, (bounds.right + bounds.left) / 2,
				(bounds.bottom + bounds.top) / 2);

		p.transform(mdrehen);
	}

	/**
	 * Scales about the origin, so coordinates move towards or away from (0, 0); scaling by f and
	 * then by 1 / f returns the original path.
	 */
	public static void scalepath(Path p, float fscale) {
		Matrix mverkleinern = new Matrix();
		mverkleinern.preScale(fscale, fscale);
		p.transform(mverkleinern);
	}

	/**
	 * Builds a stripe outline clipped to the path's shape and stores it with setPathpattern. For
	 * diagonal types a rotated copy gives bounds in the stripe frame, bands are laid across those
	 * bounds, rotated back by the opposite angle, intersected with the shape as Regions and turned
	 * back into a path. Types "1"/"11" slant one way, "12"/"13" the other, anything else stays
	 * horizontal; "11", "13" and "15" use 2-unit bands instead of 5.
	 */
	public void create_stripespattern(Cpath<Path> cpath, float fscale) {
		Path mypath = new Path(cpath.getPath().androidpath);
		RectF rectF;
		// in diesen Pfad wird dann das Muster geschrieben
		float fKorrektur = 4.0f;

		// Regions work in whole pixels, so pattern and shape are enlarged four times before
		// conversion and the result is shrunk by the same factor, keeping detail finer than one
		// unit.
		float scalingkorrektur = fKorrektur;

		float xlength = 0;

		String sPatternType = cpath.getsPattern();
		Path pathtempforbounds = new Path(cpath.getPath().androidpath);

		rectF = new RectF();

		if (sPatternType.equals("1") || sPatternType.equals("11")) // rechts
		{
			turnPath(pathtempforbounds, -45);
		} else if (sPatternType.equals("12") || sPatternType.equals("13")) // links
		{
			turnPath(pathtempforbounds, 45);
		}
		pathtempforbounds.computeBounds(rectF, true);

		float ftop = rectF.top;
		float fbottom = rectF.bottom;
		float fleft = rectF.left;
		xlength = rectF.right - rectF.left;
		Path pathpattern = new Path();
		float fposy = ftop;
		float fposx = fleft;
		float fStreifenbreite = 5.0f;

		if (sPatternType.equals("11") || sPatternType.equals("13")
				|| sPatternType.equals("15")) {
			fStreifenbreite = 2.0f;
		}

		// Each pass adds a closed band fStreifenbreite high across the width and skips an equal
		// gap: top 0 and bottom 20 with width 5 give bands 0..5 and 10..15.
		while (fposy < fbottom) {
			pathpattern.moveTo(fposx, fposy);
			fposx += xlength;
			pathpattern.lineTo(fposx, fposy);
			fposy += fStreifenbreite;
			pathpattern.lineTo(fposx, fposy);
			fposx -= xlength;
			pathpattern.lineTo(fposx, fposy);
			fposy -= fStreifenbreite;
			pathpattern.lineTo(fposx, fposy);
			pathpattern.close();
			fposy += (fStreifenbreite * 2);
		}

		scalepath(pathpattern, scalingkorrektur);
		scalepath(mypath, scalingkorrektur);
		int iDrehung = 0;
		if (sPatternType.equals("1") || sPatternType.equals("11")) // Rechts
			iDrehung = 45;
		else if (sPatternType.equals("12") || sPatternType.equals("13")) // Links
			iDrehung = -45;

		// Turns the bands back by the opposite of the angle used for the bounds, around the
		// pattern's own centre, so they cover the shape at 45 degrees.
		if (iDrehung != 0) {
			Matrix mdrehen = new Matrix();
			// Zentrum suchen

			RectF bounds = new RectF();
			pathpattern.computeBounds(bounds, true);
			mdrehen.postRotate(iDrehung, (bounds.right + bounds.left) / 2,
					(bounds.bottom + bounds.top) / 2);

			pathpattern.transform(mdrehen);
		}
		RectF rectclip = new RectF();
		mypath.computeBounds(rectclip, true);

		Region clip = new Region();
		// The clip is the shape's bounds widened by 100 on each side; parts of either path outside
		// it are dropped when made into Regions.
		clip.set((int) (rectclip.left - 100), (int) (rectclip.top - 100),
				(int) (rectclip.right + 100), (int) (rectclip.bottom + 100));

		Region startbereich = new Region();
		startbereich.setPath(pathpattern, clip);
		Region region_border = new Region();
		region_border.setPath(mypath, clip);
		try {
			Log.v("Vor Intersect : ", cpath.getSID());

			// If the intersection throws, the error is only logged and startbereich still holds
			// the unclipped pattern.
			startbereich.op(region_border, Region.Op.INTERSECT);
		} catch (Exception e) {
			Log.v("Fehler beim Intersect : ", e.getMessage());
		}

		Path android_thepath = startbereich.getBoundaryPath();

		CustomPath<Path> pnew = new CustomPath<Path>();
		pnew.androidpath = android_thepath;
		scalepath(pnew.androidpath, 1f / scalingkorrektur);
		cpath.setPathpattern(pnew);
	}

	/**
	 * Liefert die Koordinaten des ersten Punktes des Pfades
	 * 
	 * @param path
	 * @return
	 */
	public static float[] getFirstPointOfPath(Path path) {

		// getPosTan at distance 0 fills the array with the first point; for an empty path it fails
		// and the array stays at (0, 0).
		PathMeasure pm = new PathMeasure(path, false);
		// coordinates will be here
		float aCoordinates[] = { 0f, 0f };

		pm.getPosTan(0, aCoordinates, null);

		return aCoordinates;
	}

	/**
	 * Scales in place about the centre of the path's bounds, so the centre stays put; it uses the
	 * shared static matrix.
	 */
	public static void ScalePathwithcentering(float fscale, Path path) {
		RectF rectF = new RectF();
		path.computeBounds(rectF, true);
		scaleMatrix.setScale(fscale, fscale, rectF.centerX(),
				rectF.centerY());
		path.transform(scaleMatrix);
	}

	/**
	 * Skaliert den Text, damit er nicht zu klein wird
	 */
	public   void	ScaleCText(Ctext<Path> ctext, float fscale, Matrix scaleMatrix, float fMinimalTextSizeinPixel)
	{
		// errechne den mittelpunkt des Pfades
		if (ctext.getPath() != null) {

			if (fscale < 2.0) {
				float fScaleFactor = 2f / fscale;
				Path path = ctext.getPath();
				float factualTextScale = ctext.actualScale;
				RectF rectF = new RectF();
				path.computeBounds(rectF, true);

				// Erst mal zurück zum Default
				if (factualTextScale != 0.0 && factualTextScale != 1.0f) {
					// Ziehe den vorherigen Faktor wieder ab
					float fgegenkorrektur = 1 / factualTextScale;
					scaleMatrix.setScale(fgegenkorrektur, fgegenkorrektur,
							rectF.centerX(), rectF.centerY());

					path.transform(scaleMatrix);
				}

				RectF rectF1 = new RectF();
				path.computeBounds(rectF1, true);
				scaleMatrix.setScale(fScaleFactor, fScaleFactor,
						rectF1.centerX(), rectF1.centerY());
				path.transform(scaleMatrix);

				ctext.actualScale = fScaleFactor;

			}

		} else {
			// aus einer Textdefinition
			if (fscale < 2.0) {
				float fScaleFactor = 2f / fscale;
				ctext.actualScale = fScaleFactor;
			}

			float fscaletemp = ctext.actualScale;
			if (fscaletemp == 0f) {
				fscaletemp = 1f;
			}
			
			// Displayed size is the size times the stored factor: size 6 at fscale 1 gives 6 * 2 =
			// 12; with a minimum of 30 pixels the floor is 15, so size becomes 15 and the factor
			// is reset to 1.
			float AngezeigtvirtuelleGroesse = ctext.fTextsize * fscaletemp;
			float fminimal = fMinimalTextSizeinPixel / 2F;		
			
			if (fminimal> AngezeigtvirtuelleGroesse)
				{
				//setze auf jeden Fall diesen Wert 
				ctext.actualScale = 1.0f;
				ctext.setfTextsize(fminimal);		
				}
		}
	}

	/**
	 * Returns a size in canvas units whose on-screen size is at least fMinimalTextSizeinCM.
	 * Example: 63 pixels per cm, size 20, fscale 1.5 gives 20 / 63 * 1.5 = 0.476 cm; with a 0.5 cm
	 * minimum the result is 63 * 0.5 / 1.5 = 21.
	 */
	public static float calculateCountryTextSizeScaled(float fscale, float foriginalSize, float fMinimalTextSizeinCM) {
		float fGroesseinCM = (foriginalSize / iPixelperCm)*fscale;
		
		float fsize;
		
		if (fMinimalTextSizeinCM > fGroesseinCM)
		{
		float fMinimalTextSizeinPixelScaled = (iPixelperCm * fMinimalTextSizeinCM)/fscale;
		
		fsize=  fMinimalTextSizeinPixelScaled;
		}
		else
			fsize= foriginalSize;
		
		return	fsize;
	}

	/**
	 * Checks whether two axis-aligned rectangles overlap, each given by its min corner and then
	 * its max corner. Touching edges do not count: (0,0)-(10,10) and (10,0)-(20,10) give false,
	 * and (5,5)-(15,15) with the first gives true.
	 */
	private static boolean intersection2(float ix1, float iy1, float ix2,
			float iy2, float ix3, float iy3, float ix4, float iy4) {
		float xmin = Math.max(ix1, ix3);
		float xmax = Math.min(ix2, ix4);
		if (xmax > xmin) {
			float ymin = Math.max(iy1, iy3);
			float ymax = Math.min(iy2, iy4);
			if (ymax > ymin)
				return true;
		}
		return false;
	}

}
