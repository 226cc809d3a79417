/*
 * Fills each row of a list with an event's date, its text with underscores turned into spaces, and
 * a 70x70 thumbnail. Each position indexes three parallel lists: names for the text, datum for the
 * date and wikiIdList for the image lookup. Rows are recycled through a ViewHolder kept in the
 * row's tag, so view lookups happen only when a row is first inflated. Bookmarked ids get a fixed
 * image file, and other ids get the name ImageHelper.getImage picks. The fallback name, or a file
 * that decodes to null, shows the bitmap given as bmUnknown.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ixmetec.chronicbrowser.bookmark.BookmarkHelper;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.helpers.HBFunctions;
import ixmetec.chronicbrowser.images.ImageHelper;

/**
 * names is handed to ArrayAdapter as its backing list, so the row count follows names. datum and
 * wikiIdList are read at the same position and must be at least as long.
 */
public class EventsAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final List<String> names;
    private final List<String> datum;
    private final List<String> wikiIdList;

    /**
     * This field is static, so every adapter shares it, and each constructor call overwrites it
     * for all instances.
     */
    static String sImagesPath = "";
    static AppProperties appprop;

    int rowResourceId = 0;
    int eventyearResource = 0;
    int eventtextResource = 0;
    int iconResource = 0;

    private DatabaseFunctions databaseFunctions = null;

    /**
     * Placeholder that is scaled into rows whose image name is the fallback or whose file decodes
     * to null.
     */
    Bitmap bmUnknown;

    public EventsAdapter(Activity context, List<String> names, List<String> wikiIdList, List<String> datum, String sImagesPath, Bitmap bmUnknown, int rowResourceId, int eventyearResource, int eventtextResource, int iconResource) {
        super(context, rowResourceId, names);

        this.rowResourceId = rowResourceId;
        this.eventyearResource = eventyearResource;
        this.eventtextResource = eventtextResource;
        this.iconResource = iconResource;

        this.context = context;
        this.names = names;
        this.datum = datum;
        this.wikiIdList = wikiIdList;
        this.sImagesPath = sImagesPath;
        this.databaseFunctions = ChronicaApplication.getInstance().getDatabaseFunctions();
        this.bmUnknown = bmUnknown;
    }

    /**
     * Returns the list passed to the constructor itself, so callers see and change the same
     * instance that getView reads.
     */
    public List<String> getWikiIdList()
    {
        return wikiIdList;
    }

    static class ViewHolder {
        public TextView eventDateView;
        public TextView textView;
        public ImageView imageView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        HBFunctions hbFunctions = new HBFunctions();
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();

            // With a null parent the attach flag has no effect, and the root of the inflated
            // layout is returned.
            rowView = inflater.inflate(rowResourceId, null, true);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.eventDateView = (TextView) rowView.findViewById(eventyearResource);
            viewHolder.textView = (TextView) rowView.findViewById(eventtextResource);
            viewHolder.imageView = (ImageView) rowView.findViewById(iconResource);
            rowView.setTag(viewHolder);
        }


        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.eventDateView.setText(datum.get(position));

        String sText = names.get(position);
        // For example "A_B_C" is shown as "A B C".
        sText = sText.replace("_", " ");

        holder.textView.setText(sText);

        String sNewImageName = "";
        //in den bookmarks soll ein anderes bildchen drin sein
        String wikiId = wikiIdList.get(position);
        // Bookmarked ids always get "lesezeichen.jpa", which is read like any other name, from
        // sImagesPath + "le/lesezeichen.jpa".
        if(BookmarkHelper.isBookmark(wikiId))
        {
            sNewImageName = "lesezeichen.jpa";
        }
        else
        {
            sNewImageName = ImageHelper.getImage(wikiId, sImagesPath, ChronicaApplication.getInstance().getDatabaseFunctions());
        }

        if (!sNewImageName.equals("")) {

            Bitmap bImage = null;

            if (sNewImageName.equals("na.jpg")) {
                bImage = Bitmap.createScaledBitmap(bmUnknown, 70, 70, true);
                holder.imageView.setImageBitmap(bImage);

            } else {

                // Images sit in a subfolder named after the first two characters of the name, so
                // "abc.jpg" is read from sImagesPath + "ab/abc.jpg". A name shorter than two
                // characters makes substring throw.
                bImage = BitmapFactory.decodeFile(sImagesPath + sNewImageName.substring(0, 2) + "/" + sNewImageName);

                // decodeFile returns null for a missing or undecodable file, and that case falls
                // back to the placeholder.
                if (bImage != null) {

                    // Scaling ignores the aspect ratio, so every thumbnail is stretched to exactly
                    // 70 by 70 pixels.
                    bImage = Bitmap.createScaledBitmap(bImage, 70, 70, true);
                    holder.imageView.setImageBitmap(bImage);
                } else {
                    bImage = Bitmap.createScaledBitmap(bmUnknown, 70, 70, true);
                    holder.imageView.setImageBitmap(bImage);
                }
            }

        }

        return rowView;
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
