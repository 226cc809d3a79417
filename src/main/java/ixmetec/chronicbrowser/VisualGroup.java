package ixmetec.chronicbrowser;

import java.util.ArrayList;

/**
 * Klasse um ein Group zu speichern.
 * 
 *
 */
class VisualGroup {
	/**
	 * Starts with an empty group list and an empty name.
	 */
	ArrayList<Group> alGroup = new ArrayList<Group>();
	String sVisualGroupName = "";


}
