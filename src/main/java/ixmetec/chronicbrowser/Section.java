/*
 * Names a section with a sort order and a wiki id; the constructor sets only name and order, and
 * the wiki id stays empty until setsWikiid runs.
 */
package ixmetec.chronicbrowser;

public class Section {

	 
	String sSectionName = "";
	String sWikiid = "";
	int iSortorder;

	public Section(String sSectionName, int iSortorder) {
		super();
		this.sSectionName = sSectionName;
		this.iSortorder = iSortorder;
	}

	public String getsSectionName() {
		return sSectionName;
	}

	public void setsSectionName(String sSectionName) {
		this.sSectionName = sSectionName;
	}

	public int getiSortorder() {
		return iSortorder;
	}

	public void setiSortorder(int iSortorder) {
		this.iSortorder = iSortorder;
	}

	public String getsWikiid() {
		return sWikiid;
	}

	public void setsWikiid(String sWikiid) {
		this.sWikiid = sWikiid;
	}

}
