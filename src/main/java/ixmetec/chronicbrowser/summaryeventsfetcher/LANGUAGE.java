package ixmetec.chronicbrowser.summaryeventsfetcher;

/**
 * The wiki languages whose year pages can be read; the names are the upper-cased app languages.
 */
public enum LANGUAGE {
    ALL, EN, DE, FR, IT, RU, ES
}
