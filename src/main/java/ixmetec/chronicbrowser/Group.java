/*
 * Field-only holder: name, r, g, b, sort order, min/max floats, rows.
 */
package ixmetec.chronicbrowser;

import java.util.ArrayList;

class Group {
	String sGroupname;
	int r;
	int g;
	int b;
	int isortorder=9999;
	float fMax=-1;
	float fMin=-1;
	ArrayList<ArrayList<Object>> alGroup = new ArrayList<ArrayList<Object>>();
}
