/*
 * Static helpers for quick text section navigation and for the card options popup. The section
 * helpers return the neighbour of the WikiText's selected section, or null at either end.
 * getOptionMenuView returns a click listener that builds a new popup on every click: it inflates
 * the chronology card menu, retitles the items from language-specific string resources, and
 * removes entries that do not apply. When an entry is chosen, the listener marks the entity as
 * selected and then switches the hosting activity to the matching view.
 */
package ixmetec.chronicbrowser.textviewerwindows;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.textviewer.WikiSection;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.viewstate.ViewType;

public class QuickTextViewerHelper {


    /**
     * Returns null when the first section is selected; otherwise returns the one before it, e.g.
     * index 2 gives section 1. The selected index is expected to lie within the section list.
     */
    public static WikiSection getPreviousSection(WikiText wikiText) {
        WikiSection previousSection;
        int selectedSectionIndex = wikiText.getSelectedSectionIndex();
        if (selectedSectionIndex == 0)
            return null;
        else {
            List<WikiSection> wikisections = wikiText.getWikisections();
            previousSection = wikisections.get(selectedSectionIndex - 1);
        }
        return previousSection;
    }

    /**
     * Returns null when the last section, or any index past it, is selected, e.g. index 4 of 5
     * sections; otherwise returns the section at index plus one.
     */
    public static WikiSection getNextSection(WikiText wikiText){
        WikiSection nextSection;
        int selectedSectionIndex = wikiText.getSelectedSectionIndex();
        if ((selectedSectionIndex + 1) >= wikiText.getWikisections().size())
            return null;
        else {
            nextSection = wikiText.getWikisections().get(selectedSectionIndex +1);
        }
        return nextSection;
    }


    /**
     * context must be an InteractActivityNew, because it is cast when a menu item is chosen.
     * optionsMenu is the anchor view for the popup.
     */
    public static View.OnClickListener getOptionMenuView(final Context context, final VersionService versionService, final TextView optionsMenu, HistoryEntity historyEntity, final ViewType viewType, final AppProperties appProperties) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(context, optionsMenu);
                popupMenu.inflate(R.menu.chronology_card_options);

                // Retitling must run before items are removed, because translate calls findItem on
                // each id and would get null for a removed item.
                translateMenuItems(popupMenu);

                disableEnableMenuItems(popupMenu);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Runs for every item click, including ids that match no case, before any
                        // view switch.
                        HistoryState.setSelectedObject(historyEntity);
                        InteractActivityNew interactActivityNew = (InteractActivityNew) context;
                        switch (item.getItemId()) {
                            case R.id.chronology_option_chronology: {
                                interactActivityNew.switchTo(ViewType.CHRONOLOGY);
                                return true;
                            }
                            case R.id.chronology_option_text: {
                                interactActivityNew.switchTo(ViewType.TEXTVIEWER);
                                return true;
                            }
                            case R.id.chronology_option_timeline: {
                                interactActivityNew.switchTo(ViewType.TIMELINE);
                                return true;
                            }
                            case R.id.chronology_option_map: {
                                interactActivityNew.switchTo(ViewType.WORLDMAP);
                                return true;
                            }
                        }
                        // Unknown item ids report the click as not handled.
                        return false;
                    }

                });

                popupMenu.show();
            }

            private void disableEnableMenuItems(PopupMenu popupMenu) {
                // Removes the entry for the view already on screen, so the menu only offers
                // switching elsewhere.
                if (viewType == ViewType.TIMELINE)
                    popupMenu.getMenu().removeItem(R.id.chronology_option_timeline);
                if (viewType == ViewType.CHRONOLOGY)
                    popupMenu.getMenu().removeItem(R.id.chronology_option_chronology);
                // The map entry is removed whenever the version has no map, whatever the current
                // view type.
                if (!VersionService.hasMap() || viewType == ViewType.WORLDMAP)
                    popupMenu.getMenu().removeItem(R.id.chronology_option_map);
            }

            private void translateMenuItems(PopupMenu popupMenu) {
                // Each key joins a prefix with the app language value, e.g. "tab_timeline_"
                // followed by that value, and ResourceHelper resolves it by name.
                translate(popupMenu, R.id.chronology_option_timeline, "tab_timeline_" + appProperties.getAppLanguage());
                translate(popupMenu, R.id.chronology_option_text, "tab_text_" + appProperties.getAppLanguage());
                translate(popupMenu, R.id.chronology_option_chronology, "tab_chronology_" + appProperties.getAppLanguage());
                translate(popupMenu, R.id.chronology_option_map, "tab_worldmap_" + appProperties.getAppLanguage());
            }

            private void translate(PopupMenu popupMenu, int menuItemId, String translationKey) {
                String translatedText = ResourceHelper.getStringResourceByName(context, translationKey);
                popupMenu.getMenu().findItem(menuItemId).setTitle(translatedText);
            }
        };
    }


}
