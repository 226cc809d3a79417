package ixmetec.chronicbrowser.timeline;

/**
 * The type From to pixel.
 */
public class FromToPixel {
	private int from;
	private int to;

    /**
     * Instantiates a new From to pixel.
     *
     * @param from
     *            the from
     * @param to
     *            the to
     */
    public FromToPixel(int from, int to) {
		super();
		this.from = from;
		this.to = to;
	}

    /**
     * Gets from.
     *
     * @return the from
     */
    public int getFrom() {
		return from;
	}

    /**
     * Sets from.
     *
     * @param from
     *            the from
     */
    public void setFrom(int from) {
		this.from = from;
	}

    /**
     * Gets to.
     *
     * @return the to
     */
    public int getTo() {
		return to;
	}

    /**
     * Sets to.
     *
     * @param to
     *            the to
     */
    public void setTo(int to) {
		this.to = to;
	}

    /**
     * Overlaps boolean.
     *
     * @param fromToPixel
     *            the from to pixel
     * @return the boolean
     */
    public boolean overlaps(FromToPixel fromToPixel) {
		int m = fromToPixel.getFrom();
		int n = fromToPixel.getTo();
		// Both ends are inclusive, so ranges that only touch count as overlapping; for example,
		// 0..10 and 10..20 overlap. The checks assume from <= to on both ranges.
		if (m>=this.from && m<=this.to) return true;
		if (n<=this.to && n >=this.from) return true;
		if (n>=this.to && m<=this.from) return true;
		if (this.to>=n && this.from<=m) return true;
		
		return false;
	}

    /**
     * Get size int.
     *
     * @return the int
     */
    public int getSize() {
		// This can be negative if from > to. Example: from 100, to 160 gives 60.
		return to-from;
	}
}
