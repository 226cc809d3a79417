/*
 * Lists the three sources a viewer text can come from.
 */
package ixmetec.chronicbrowser.textviewer;

public enum TextSourceType {
    DB,
    FAKED,
    WIKIPEDIAONLINE,

}
