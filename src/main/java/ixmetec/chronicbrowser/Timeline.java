/*
 * Holds a list of object lists and a list of BalkenIndex entries, both starting empty.
 */
package ixmetec.chronicbrowser;

import java.util.ArrayList;

class Timeline {
	ArrayList<ArrayList<Object>> alAll = new ArrayList<>();
	ArrayList<BalkenIndex> alBalkenIndex = new ArrayList<>();
}
