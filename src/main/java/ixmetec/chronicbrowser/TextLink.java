/*
 * Holds a link's display text, value, an excerpt with start and end indices, and an image name,
 * plus one private flag behind a setter and getter.
 */
package ixmetec.chronicbrowser;

class TextLink {
	String sLinkAnzeige = "";
	String sLinkvalue = "";
	String sAusschnitt = "";
	int iAusschnittAnfang = 0;
	int iAusschnittEnde = 0;
	String sImage = "";
	private boolean bChronicaArticelvorhanden = false;

  
	public void setbChronicaArticelvorhanden(boolean bChronicaArticelvorhanden) {
		this.bChronicaArticelvorhanden = bChronicaArticelvorhanden;
	}

	public boolean isbChronicaArticelvorhanden() {
		return bChronicaArticelvorhanden;
	}

}
