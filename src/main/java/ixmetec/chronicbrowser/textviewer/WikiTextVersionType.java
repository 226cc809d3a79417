/*
 * Tells raw wiki markup from HTML-style section text, or neither when no sections exist.
 */
package ixmetec.chronicbrowser.textviewer;

public enum WikiTextVersionType {
    OLD_WIKITAGS,
    NEW_HTMLSTYLE,
    NOT_RECOGNIZED;
}
