/*
 * Decodes binary cache streams into ThemeObjects and ThemeCache objects, reading big-endian values
 * through DataInputStream. Every reader consumes fields strictly in stream order, so a change in
 * the order or type of any read shifts all later fields. Strings are length-prefixed UTF-8, lists
 * are count-prefixed, and path geometry is a count followed by tagged segments. Geometry is first
 * fed into a CustomPath through its drawing methods. convertToAndroidPath then replays it onto an
 * android.graphics.Path and empties the action list.
 */
package ixmetec.chronicbrowser;

import android.graphics.Path;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Iterator;

import ixmetec.chronicbrowser.historydate.HistoryDate;

/**
 * <h1>ChronicaBuffer</h1>
 * The ChronicaBuffer class reads cached ThemeObjects and ThemeCache data from binary streams.
 */
public class ChronicaBuffer {
	
	/**
	 * The private constructor means only the static methods are used.
	 */
	private ChronicaBuffer() {
		
	}
	/**
	 * Reads an int byte length, then that many bytes as UTF-8. A length of 0 or below reads no
	 * bytes and yields an empty string. A stream that ends early makes readFully throw
	 * EOFException.
	 */
	private static String read(DataInputStream d) throws IOException {
		int len = d.readInt();
		String s = "";
		if (len > 0) {
			byte[] b = new byte[len];
			d.readFully(b);
			s = new String(b, "UTF8");
		}
		return s;
	}
	/**
	 * Reads one MapDef in this order: a row id; six date ints (years from/to, months from/to, days
	 * from/to); four bounds in the order xmax, xmin, ymin, ymax; three strings; and a boolean
	 * flag.
	 */
	private static void readMapDef(MapDef md, DataInputStream d) throws IOException {
		md.lRowid = d.readLong();
		int iYearfrom = d.readInt();
		int iYearto = d.readInt();
		int iMonthfrom = d.readInt();
		int iMonthto = d.readInt();
		int iDayfrom = d.readInt();
		int iDayto = d.readInt();

		// an end date marked as open is moved far into the future
		int iyear;
		if (isInfiniteDate(iYearto,iMonthto,iDayto))
			iyear=HistoryDate.INFINITE_YEAR;
		else
			iyear=iYearto;

		md.getDateFrom().setDate(iYearfrom,iMonthfrom,iDayfrom);
		md.getDateTo().setDate(iyear,iMonthto,iDayto);

		md.setFxmax(d.readFloat());
		md.setFxmin(d.readFloat());
		md.setFymin(d.readFloat());
		md.setFymax(d.readFloat());
		md.setsWiki(read(d));
		md.setsType(read(d));
		md.setsID(read(d));
		md.bispermanentloaded=d.readBoolean();
	}

	/**
	 * Layout: an unused int, the theme name, then three count-prefixed MapDef lists that fill
	 * getAlMapDefs, getAlMapDefsBorder and getAlMapTexts in that order. Each MapDef is given the
	 * theme name, which the stream does not store per entry.
	 */
	public static ThemeObjects readThemeObjects(DataInputStream d)
			throws IOException {
		ThemeObjects to = new ThemeObjects();
		// The leading int is read and discarded so the stream stays aligned.
		d.readInt();
		String theme = read(d);
		to.setsTheme(theme);
		int xlen = d.readInt();
		for (int x = 0; x < xlen; x++) {
			MapDef m = new MapDef();
			readMapDef(m, d);
			m.setsTheme(theme);
			to.getAlMapDefs().add(m);
		}
		xlen = d.readInt();
		for (int x = 0; x < xlen; x++) {
			MapDef m = new MapDef();
			readMapDef(m, d);
			m.setsTheme(theme);
			to.getAlMapDefsBorder().add(m);
		}
		xlen = d.readInt();
		for (int x = 0; x < xlen; x++) {
			MapDef m = new MapDef();
			readMapDef(m, d);
			m.setsTheme(theme);
			to.getAlMapTexts().add(m);
		}
		return to;
	}
	/**
	 * Reads the string and scalar fields in stream order, then the path and the pattern path as
	 * raw geometry, without building Android paths.
	 */
	private static void readCPathWithoutAndroidPath(Cpath cp, DataInputStream d) throws IOException {
		cp.setSID(read(d));
		cp.setsFadein(read(d));
		cp.setsFadeout(read(d));
		cp.setsText(read(d));
		cp.setsShader(read(d));
		cp.setsBlur(read(d));
		cp.setsPattern(read(d));
		cp.setiOpacity(d.readInt());
		cp.setBclosed(d.readBoolean());
		cp.setsFill(read(d));
		cp.setsStyle(read(d));
		cp.setsStroke(read(d));
		cp.setsStrokewidth(read(d));
		readCustomPath(cp.path, d);
		readCustomPath(cp.pathpattern, d);
	}

	/**
	 * Both paths are converted right after reading, so their action lists are empty on return.
	 */
	private static void readCPath(Cpath<Path> cp, DataInputStream d) throws IOException {
		readCPathWithoutAndroidPath(cp,d);
		convertToAndroidPath(cp.path);
		convertToAndroidPath(cp.pathpattern);
	}
	private static void readCTextWithoutAndroidPath(Ctext ct, DataInputStream d) throws IOException {
		ct.setsText(read(d));
		ct.setsStyle(read(d));
		ct.setsID(read(d));
		ct.setsFontStyle(read(d));
		ct.setfTextsize(d.readFloat());
		ct.setiColor(d.readInt());
		ct.setiTranslateX(d.readInt());
		ct.setiTranslateY(d.readInt());
		ct.setX(d.readFloat());
		ct.setY(d.readFloat());
		ct.setXcenter(d.readFloat());
		ct.setYcenter(d.readFloat());
		ct.setiOpacity(d.readInt());
		ct.setiYearfrom(d.readInt());
		ct.setiMonthfrom(d.readInt());
		ct.setiDayfrom(d.readInt());
		ct.setiYearto(d.readInt());
		ct.setiMonthto(d.readInt());
		ct.setiDayto(d.readInt());

		CustomPath cp = new CustomPath();
		readCustomPath(cp, d);
		ct.setPath(cp);
	}
	public static void readCText(Ctext ct, DataInputStream d) throws IOException {
		readCTextWithoutAndroidPath(ct,d);
		// Conversion is skipped when the path has no actions, so an empty text path gets no
		// androidpath from this call.
		if (ct.path!=null &&ct.path.actions.size()>0)
			convertToAndroidPath(ct.path);
	}
	/**
	 * Each segment starts with a short tag. Tag 0 is moveTo with 2 floats, 1 is lineTo with 2, 2
	 * is quadTo with 4, 3 is cubicTo with 6, and 4 is close with none; any other tag reads nothing
	 * more. Example: count 2, then tag 0 with (1, 2) and tag 1 with (3, 4), gives a move to 1,2
	 * and a line to 3,4.
	 */
	private static void readCustomPath(CustomPath cp, DataInputStream d)
			throws IOException {
		int numofpoints = d.readInt();
		for (int x = 0; x < numofpoints; x++) {
			short s = d.readShort();
			if (s == 3) {
				float x1 = d.readFloat();
				float y1 = d.readFloat();
				float x2 = d.readFloat();
				float y2 = d.readFloat();
				float x3 = d.readFloat();
				float y3 = d.readFloat();
				cp.cubicTo(x1, y1, x2, y2, x3, y3);
			} else if (s == 1) {
				// Java evaluates arguments left to right, so the inline readFloat calls here and
				// below consume the floats in parameter order.
				cp.lineTo(d.readFloat(), d.readFloat());
			} else if (s == 0) {
				cp.moveTo(d.readFloat(), d.readFloat());
			} else if (s == 2) {
				cp.quadTo(d.readFloat(), d.readFloat(), d.readFloat(),
						d.readFloat());
			} else if (s == 4) {
				cp.close();
			}
		}
	}
	/**
	 * Layout: an unused int, the identifier, the min/max x and y bounds, the year range, then
	 * count-prefixed Cpath and Ctext lists. Each path and text is converted to an Android path as
	 * soon as it is read.
	 */
	public static void readThemeCache(ThemeCache<Path> tc, DataInputStream d)
			throws IOException {
		d.readInt();
		tc.setsIdentifier(read(d));
		tc.setIminX(d.readInt());
		tc.setImaxX(d.readInt());
		tc.setIminY(d.readInt());
		tc.setImaxY(d.readInt());
		tc.setiYearFrom(d.readInt());
		tc.setiYearTo(d.readInt());
		int numberofcpaths = d.readInt();
		for (int x = 0; x < numberofcpaths; x++) {
			Cpath<Path> cp = new Cpath<>();
			readCPath(cp, d);
			tc.getAlPathes().add(cp);
		}
		int numberofctext = d.readInt();
		for (int x = 0; x < numberofctext; x++) {
			Ctext<Path> ct = new Ctext<>();
			readCText(ct, d);
			tc.getAlTexts().add(ct);
		}
	}
	/**
	 * Replays the actions onto androidpath, creating the Path only when it is null, so an existing
	 * Path is appended to rather than replaced. Actions whose type matches none of the five cases
	 * are skipped.
	 */
	public static void convertToAndroidPath(CustomPath<Path> cp) {
		if (cp.androidpath == null)
			cp.androidpath = new Path();
		for (Iterator it = cp.actions.iterator(); it.hasNext();) {
			PathAction action = (PathAction) it.next();
			if (action.getType().equals(PathAction.PathActionType.MOVE_TO)) {
				cp.androidpath.moveTo(action.getX(), action.getY());
			} else if (action.getType().equals(
					PathAction.PathActionType.LINE_TO)) {
				cp.androidpath.lineTo(action.getX(), action.getY());
			} else if (action.getType()
					.equals(PathAction.PathActionType.QUAD_TO)) {
				cp.androidpath.quadTo(action.getX(), action.getY(),
						action.getX2(), action.getY2());
			} else if (action.getType().equals(
					PathAction.PathActionType.CUBE_TO)) {
				cp.androidpath.cubicTo(action.getX(), action.getY(),
						action.getX2(), action.getY2(), action.getX3(),
						action.getY3());
			} else if (action.getType()
					.equals(PathAction.PathActionType.CLOSE)) {
				cp.androidpath.close();
			}
		}
		// Clearing the actions means a repeat call, without new actions, adds nothing to the Path.
		cp.actions.clear();
	}


	// 2015-01-01 is stored as the marker for an open end date
	private static boolean isInfiniteDate(int iYearto, int iMonthto, int iDayto){
		return iYearto ==HistoryDate.MAPDEFS_MARKED_AS_INFINITE_YEAR && iMonthto ==1 && iDayto ==1;
	}


}
