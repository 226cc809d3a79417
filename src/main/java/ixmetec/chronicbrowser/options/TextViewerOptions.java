/*
 * Holds the text viewer's display settings: color scheme, text size and font name. They default to
 * NORMAL, NORMAL and FontManager's default font, and the class implements Serializable. The option
 * dialog reads and writes an instance of it through OptionHandler.
 */
package ixmetec.chronicbrowser.options;

import java.io.Serializable;

import ixmetec.chronicbrowser.helpers.FontManager;

public class TextViewerOptions implements Serializable {
    private TextColorType textColorType = TextColorType.NORMAL;
    private OptionsSize5 textSize = OptionsSize5.NORMAL;
    private String fontName = FontManager.getDefaultFontName();

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public TextColorType getTextColorType() {
        return textColorType;
    }

    public void setTextColorType(TextColorType textColorType) {
        this.textColorType = textColorType;
    }

    public OptionsSize5 getTextSize() {
        return textSize;
    }

    public void setTextSize(OptionsSize5 textSize) {
        this.textSize = textSize;
    }
}
