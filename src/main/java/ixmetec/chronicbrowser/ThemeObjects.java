/*
 * Holds the map definitions of one theme in three lists, alMapDefs, alMapDefsBorder and
 * alMapTexts, along with the theme name and a size. The lists are final and returned by reference,
 * so callers fill and edit them in place. isempty is true only when all three lists are empty.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * storage for the objects provided by a map theme
 *
 */

public class ThemeObjects implements Serializable {


	private static final long serialVersionUID = 1L;
	/** ueber transient wird verhindert dass das objekt serialisiert wird*/
	private transient long size;
	
	
	private final List<MapDef> alMapDefs = new ArrayList<MapDef>();
	private final List<MapDef> alMapDefsBorder = new ArrayList<MapDef>();
	private final List<MapDef> alMapTexts = new ArrayList<MapDef>();

	/**
	 * The theme name starts empty, not null.
	 */
	private String sTheme = "";

	public String getsTheme() {
		return sTheme;
	}

	public void setsTheme(String sTheme) {
		this.sTheme = sTheme;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isempty() {
		return  alMapDefs.isEmpty() &&
				alMapDefsBorder.isEmpty() &&
				alMapTexts.isEmpty();
	}

	public List<MapDef> getAlMapDefs() {
		return alMapDefs;
	}

	public List<MapDef> getAlMapTexts() {
		return alMapTexts;
	}

	public List<MapDef> getAlMapDefsBorder() {
		return alMapDefsBorder;
	}

	
	

}
