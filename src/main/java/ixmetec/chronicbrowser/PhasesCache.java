/*
 * Serializable pairing of an identifier string with a list of Phase objects; getAlPhases returns
 * the list itself, so adding to it changes the cache.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.ArrayList;

public class PhasesCache implements Serializable {

	private static final long serialVersionUID = 1L;
	String sIdentifier = "";
	ArrayList<Phase> alPhases = new ArrayList<>();

	public String getsIdentifier() {
		return sIdentifier;
	}

	public void setsIdentifier(String sIdentifier) {
		this.sIdentifier = sIdentifier;
	}

	public ArrayList<Phase> getAlPhases() {
		return alPhases;
	}

	public void setAlPhases(ArrayList<Phase> alPhases) {
		this.alPhases = alPhases;
	}
 
	
}
