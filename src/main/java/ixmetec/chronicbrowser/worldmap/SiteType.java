package ixmetec.chronicbrowser.worldmap;

/**
 * The symbol of a site, from the symbol column of chronica_sites ("HptStd" marks a capital).
 */
public enum SiteType {
    Capital("HptStd"),
    City("Std"),
    Kz("KZ"),
    Castle("Burg"),
    Fort("Fort"),
    Tomb("Grab"),
    Cave("Hoehle");

    private final String symbol;

    SiteType(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Matches the symbol, ignoring case; anything else gives null.
     */
    public static SiteType getSiteType(String symbol) {
        for (SiteType siteType : values()) {
            if (siteType.symbol.equalsIgnoreCase(symbol))
                return siteType;
        }
        return null;
    }
}
