/*
 * Adapter that shows each font name drawn in its own typeface, with names and typefaces supplied
 * by a FontManager. The base ArrayAdapter gets the name array, but getCount, getView and
 * getDropDownView read the FontManager directly. The closed view and the drop-down list both use
 * the fontitem layout. Positions index fontNames(), so getFontCount must not exceed that array's
 * length.
 */
package ixmetec.chronicbrowser.options;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.FontManager;

public class FontListAdapter extends ArrayAdapter<String> {
    private final Context context;
    private FontManager fontManager;


    public FontListAdapter(Context context, FontManager fontManager) {
        super(context, R.layout.fontitem, fontManager.fontNames());
        this.context = context;
        this.fontManager = fontManager;

    }

    @Override
    public int getCount() {
        return fontManager.getFontCount();
    }

    /**
     * Reuses convertView when one is given and inflates fontitem only when none is; text and
     * typeface are set on every call because a recycled row still carries the previous font.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fontitem, null);
        }
        TextView fontelement = (TextView) convertView.findViewById(R.id.fontelement);
        fontelement.setText(getFontName(position));
        fontelement.setTypeface(getFont(position));
        return convertView;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Same row building as getView, so the open list shows each name in its own font too.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fontitem, null);
        }
        TextView fontelement = (TextView) convertView.findViewById(R.id.fontelement);
        fontelement.setText(getFontName(position));
        fontelement.setTypeface(getFont(position));
        return convertView;
    }

    /**
     * Takes the name at the index, then asks FontManager for the typeface registered under that
     * name.
     */
    public Typeface getFont(int index) {
        return fontManager.getTypeface(fontManager.fontNames()[index]);
    }

    public String getFontName(int index) {
        return fontManager.fontNames()[index];
    }
}
