package ixmetec.chronicbrowser.wikifetching;

/**
 * Plain holder with no validation. Fields start as empty strings, zero and false, so getters
 * return null only after a null was set.
 */
public class Wikisection {
	private String sAnchor = "";
	private int level = 0;
	private int tocLevel = 0;
	private int sectionNumber = 0;
	private boolean bBlatt = false;
	private String Title = "";

	/**
	 * @return the sAnchor
	 */
	public String getsAnchor() {
		return sAnchor;
	}

	/**
	 * @param sAnchor
	 *            the sAnchor to set
	 */
	public void setsAnchor(String sAnchor) {
		this.sAnchor = sAnchor;
	}

	/**
	 * @return the tocLevel
	 */
	public int getTocLevel() {
		return tocLevel;
	}

	/**
	 * @param tocLevel
	 *            the tocLevel to set
	 */
	public void setTocLevel(int tocLevel) {
		this.tocLevel = tocLevel;
	}

	/**
	 * @return the bBlatt
	 */
	public boolean isbBlatt() {
		return bBlatt;
	}

	/**
	 * @param bBlatt
	 *            the bBlatt to set
	 */
	public void setbBlatt(boolean bBlatt) {
		this.bBlatt = bBlatt;
	}

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @param level
	 *            the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Returns 0 until setSectionNumber is called. It is independent of level and tocLevel.
	 */
	public int getSectionNumber() {
		return sectionNumber;
	}

	/**
	 * @param sectionNumber
	 *            the sectionNumber to set
	 */
	public void setSectionNumber(int sectionNumber) {
		this.sectionNumber = sectionNumber;
	}

	/**
	 * @return the string with Title
	 */
	public String getTitle() {
		return Title;
	}

	/**
	 * @param title
	 *            the name of the section to set
	 */
	public void setTitle(String title) {
		this.Title = title;
	}

}
