package ixmetec.chronicbrowser.summaryeventsfetcher;

/**
 * One rewriting step over a line or text of a year page's wikitext.
 */
public interface Replacer {
    String replace(String line);
}
