package ixmetec.chronicbrowser.gallery;

/**
 * The text of an overview cell in the gallery: a big main label and, unless the summary covers a
 * whole year, a smaller sub label.
 */
public class SummaryLabel {
    private final String mainLabel;
    private final String subLabel;
    private final boolean firstBig;

    public SummaryLabel(String mainLabel, String subLabel, boolean firstBig) {
        this.mainLabel = mainLabel;
        this.subLabel = subLabel;
        this.firstBig = firstBig;
    }

    public String getMainLabel() {
        return mainLabel;
    }

    public String getSubLabel() {
        return subLabel;
    }

    /**
     * True when the cell's first label pair (label over sub label) shows the text, false for the
     * second pair.
     */
    public boolean getFirstBig() {
        return firstBig;
    }

    public boolean onlyYear() {
        return subLabel == null;
    }
}
