/*
 * Names the two text source kinds, WIKI and DATA.
 */
package ixmetec.chronicbrowser.textviewerwindows;

public enum TextSourceType {
    WIKI,
    DATA
}
