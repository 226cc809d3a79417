/*
 * Supplies list rows for a set of modules: each row shows a name, a description and an icon taken
 * from three parallel lists at the same position. Layout and view ids are looked up by name at run
 * time. Inflated rows are reused through a ViewHolder stored in each view's tag, so the child
 * views of a row are searched only once.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ixmetec.chronicbrowser.helpers.HBFunctions;

public class ModulesAdapter extends ArrayAdapter<String> {
    private final Activity context;
    int iR_layout_modulerow = 0;
    int iR_id_modulename = 0;
    int iR_id_moduletext = 0;
    int iR_id_moduleicon = 0;
    private final ArrayList<String> modulenames;
    private final ArrayList<String> moduletext;
    private final ArrayList<Integer> icons;
    static AppProperties appprop = null;

    public ModulesAdapter(Activity context, ArrayList<String> modulenames, ArrayList<String> moduletext,
            ArrayList<Integer> icons) {
        // The row count comes from modulenames alone, so moduletext and icons must hold at least
        // as many entries, or getView fails with an index error on the later rows.
        super(context, context.getResources().getIdentifier("modulerow", "layout", context.getPackageName()), modulenames);
        // getIdentifier returns 0 when no resource has the given name; these ids are then used
        // unchanged for inflation and findViewById.
        iR_layout_modulerow = context.getResources().getIdentifier("modulerow", "layout", context.getPackageName());
        iR_id_modulename = context.getResources().getIdentifier("modulename", "id", context.getPackageName());
        iR_id_moduletext = context.getResources().getIdentifier("moduletext", "id", context.getPackageName());
        iR_id_moduleicon = context.getResources().getIdentifier("moduleicon", "id", context.getPackageName());

        this.context = context;
        this.modulenames = modulenames;
        this.moduletext = moduletext;
        this.icons = icons;
    }

    public ArrayList<String> getModulenames() {
        return modulenames;
    }

    public ArrayList<String> getModuletext() {
        return moduletext;
    }

    public ArrayList<Integer> getIcons() {
        return icons;
    }

    // static to avoid holding a reference to the outer class and to avoid access to
    // any members of the containing class
    static class ViewHolder {
        public TextView ModulenameView;
        public TextView ModuletextView;
        public ImageView imageView;
    }

    /**
     * A row is inflated only when no recycled view is passed in. The same three child views are
     * then refilled from the lists at position, so a recycled row never keeps the data of its
     * former position.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        new HBFunctions();
        // reuse views
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();

            view = inflater.inflate(iR_layout_modulerow, null, true);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ModulenameView = (TextView) view.findViewById(iR_id_modulename);
            viewHolder.ModuletextView = (TextView) view.findViewById(iR_id_moduletext);
            viewHolder.imageView = (ImageView) view.findViewById(iR_id_moduleicon);

            // getView reads this holder back each time the view is reused.
            view.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.ModulenameView.setText(modulenames.get(position));
        holder.ModuletextView.setText(moduletext.get(position));

        // icons holds drawable resource ids, not images.
        holder.imageView.setImageResource(icons.get(position));

        return view;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void clear() {
        super.clear();
    }

}
