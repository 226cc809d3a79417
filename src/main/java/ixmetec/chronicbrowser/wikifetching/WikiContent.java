/*
 * Holds one wiki section's text together with its section name, anchor, id, two integer levels and
 * a boolean flag. Every field can be read and written through plain accessors.
 */
package ixmetec.chronicbrowser.wikifetching;

import ixmetec.chronicbrowser.textviewer.WikiSection;

/**
 * Klasse für die einzelnen Abschnitte
 */
public class WikiContent {

	/**
	 * Public and also reachable through getWikiText and setWikiText, so it can change without
	 * going through the setter.
	 */
	public  String	 wikiText;
	int iSektion = 0;
	String sectionText = "";
	String anchor = "";
	String wikiId="";
	int iLevel=0;

	private boolean bBlatt = false;
	/**
	 * Konstruktor
	 */
	public WikiContent() {
		// All other fields keep their declared defaults: zero integers, empty strings and a false
		// flag.
		wikiText = "";
	}

	/**
	 * The section's getLevel value goes into iSektion, not iLevel, while iLevel, anchor and wikiId
	 * keep their defaults.
	 */
	public WikiContent(String wikiText, WikiSection wiki) {
		this.wikiText = wikiText;
		sectionText = wiki.getSectionName();
		iSektion = wiki.getLevel();
	}

	public String getWikiId()
	{
		return wikiId;
	}
	public void setWikiId(String id)
	{
		wikiId=id;
	}
	public String getAnchor() {
		return anchor;
	}
	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}
	public int getiLevel() {
		return iLevel;
	}
	public void setiLevel(int iLevel) {
		this.iLevel = iLevel;
	}
	public boolean isbBlatt() {
		return bBlatt;
	}
	public void setbBlatt(boolean bBlatt) {
		this.bBlatt = bBlatt;
	}
	public int getiSektion() {
		return iSektion;
	}
	public void setiSektion(int iSektion) {
		this.iSektion = iSektion;
	}
	public String getWikiText() {
		return wikiText;
	}
	public void setWikiText(String wikiText) {
		this.wikiText = wikiText;
	}
	public String getSectionText() {
		return sectionText;
	}
	public void setSectionText(String sectionText) {
		this.sectionText = sectionText;
	}
}
