/*
 * Serializable holder that pairs an identifier string with a list of Cpath entries of type T.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.ArrayList;

public class WorldCache<T> implements Serializable {
    String sIdentifier = "";
    ArrayList<Cpath<T>> alPathes = new ArrayList<Cpath<T>>();

    public String getsIdentifier() {
        return sIdentifier;
    }

	public void setsIdentifier(String sIdentifier) {
		this.sIdentifier = sIdentifier;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller alter this cache.
	 */
	public ArrayList<Cpath<T>> getAlPathes() {
		return alPathes;
	}

	public void setAlPathes(ArrayList<Cpath<T>> alPathes) {
		this.alPathes = alPathes;
	}

}
