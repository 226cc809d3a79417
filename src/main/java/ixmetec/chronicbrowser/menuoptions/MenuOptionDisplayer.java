package ixmetec.chronicbrowser.menuoptions;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;

import ixmetec.chronicbrowser.AppProperties;

/**
 * Puts the app language's titles on the toolbar menu.
 */
public class MenuOptionDisplayer {

    /**
     * Each item takes the string named after its id and the app language, e.g. app_bar_exit_en for
     * the item app_bar_exit. An item without such a string keeps its title.
     */
    public static void setTitles(Activity activity, Menu menu, AppProperties appProperties) {
        Resources resources = activity.getResources();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            String key = resources.getResourceEntryName(item.getItemId()) + "_" + appProperties.getAppLanguage();
            int title = resources.getIdentifier(key, "string", activity.getPackageName());
            if (title != 0) {
                item.setTitle(title);
            }
        }
    }
}
