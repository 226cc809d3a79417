package ixmetec.chronicbrowser.search;

/**
 * Holds one search hit: name, wiki id, a date string, images, whether its location is valid, and a
 * wiki result. Fields are package-private and not final, so code in this package can still change
 * them after construction.
 */
public class SearchResult {


    String name;
    String wikiid;
    String datum;
    String images;

    boolean validLocation;

    String wikiResult;


    /**
     * Creates the SearchResult
     * @param name Name
     * @param wikiid Wikiid
     * @param datum Datum of Object
     * @param images Images
     * @param validLocation valid location
     * @param wikiResult Wiki Result
     */
    public SearchResult(String name, String wikiid, String datum, String images, boolean validLocation,
                        String wikiResult) {
        this.name = name;
        this.wikiid = wikiid;
        this.datum = datum;
        this.images = images;
        this.validLocation = validLocation;
        this.wikiResult = wikiResult;
    }

    /**
     * Gets the Name
     * @return Name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the Wikiid
     * @return Wikiid
     */
    public String getWikiid() {
        return wikiid;
    }

    /**
     * Gets the Datum
     * @return Datum
     */
    public String getDatum() {
        return datum;
    }

    /**
     * Gets the Images
     * @return Images
     */
    public String getImages() {
        return images;
    }

    /**
     * Gets whether location is valid
     * @return valid location
     */
    public boolean isValidLocation() {
        return validLocation;
    }

}
