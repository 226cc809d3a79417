/*
 * Lists three colour types for text: normal, sepia and dark.
 */
package ixmetec.chronicbrowser.options;

public enum TextColorType {
    NORMAL, SEPIA, DARK;
}
