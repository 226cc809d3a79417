/*
 * Holds one section of wiki text together with an id, a sort order and a level, through plain
 * getters and setters; the fields start as empty strings and zero, so a section that was never
 * filled returns empty text, not null.
 */
package ixmetec.chronicbrowser;

public class WikiSection {

	String sWikiid="";
	String sWikiSectionText="";
	int isortorder=0;
	int iLevel=0;
		
	public String getsWikiid() {
		return sWikiid;
	}
	public void setsWikiid(String sWikiid) {
		this.sWikiid = sWikiid;
	}
	public int getIsortorder() {
		return isortorder;
	}
	public void setIsortorder(int isortorder) {
		this.isortorder = isortorder;
	}
	public int getiLevel() {
		return iLevel;
	}
	public void setiLevel(int iLevel) {
		this.iLevel = iLevel;
	}
	public String getsWikiSectionText() {
		return sWikiSectionText;
	}
	public void setsWikiSectionText(String sWikiSectionText) {
		this.sWikiSectionText = sWikiSectionText;
	}
	
	
	
}
