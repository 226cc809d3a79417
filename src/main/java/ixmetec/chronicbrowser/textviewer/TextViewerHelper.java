/*
 * Resolves the text viewer's theme colors for the NORMAL, SEPIA and DARK types from Android
 * resources, either as int colors or as "#rrggbb" strings. Any other type falls back to the normal
 * colors. The hex helpers drop the two alpha digits with substring(2).
 */
package ixmetec.chronicbrowser.textviewer;

import android.content.Context;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.options.TextColorType;

public class TextViewerHelper {
    public static int getBackgroundColor(Context context, TextColorType textColorType) {
        switch (textColorType) {
            case NORMAL:
                return context.getResources().getColor(R.color.textviewer_backgroundcolor_normal);
            case SEPIA:
                return context.getResources().getColor(R.color.textviewer_backgroundcolor_sepia);
            case DARK:
                return context.getResources().getColor(R.color.textviewer_backgroundcolor_dark);
        }
        return context.getResources().getColor(R.color.textviewer_backgroundcolor_normal);
    }

    public static int getTextColor(Context context, TextColorType textColorType) {
        switch (textColorType) {
            case NORMAL:
                return context.getResources().getColor(R.color.textviewer_textcolor_normal);
            case SEPIA:
                return context.getResources().getColor(R.color.textviewer_textcolor_sepia);
            case DARK:
                return context.getResources().getColor(R.color.textviewer_textcolor_dark);
        }
        return context.getResources().getColor(R.color.textviewer_textcolor_normal);
    }

    public static String getHexTextColor(Context context, TextColorType textColorType) {
        // Expects an opaque resource color, so that toHexString gives eight digits; for example,
        // 0xFF333333 gives "ff333333" and then "#333333".
        return "#" + Integer.toHexString(getTextColor(context, textColorType)).substring(2);
    }

    public static String getHexTextColor(int color) {
        // ORing in full alpha keeps eight digits even for a color with low alpha; for example,
        // 0x00123456 still becomes "#123456".
        return "#" + Integer.toHexString(color | 0xFF000000).substring(2);
    }

    public static String getHexBackgroundColor(Context context, TextColorType textColorType) {
        return "#" + Integer.toHexString(getBackgroundColor(context, textColorType)).substring(2);

    }
}
