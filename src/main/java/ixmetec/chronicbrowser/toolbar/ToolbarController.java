/*
 * Builds and drives the app toolbar: the date fields, the icon for the current view, and a tab
 * strip with one tab per view type. The constructor stores its services, binds the toolbar views
 * and then creates the tabs. When the user selects a tab, the current view is saved to the access
 * history, the icon changes and the view switcher is asked to show the new view. The owner calls
 * focusOnTab, update, hideDateField and showDateField to keep the toolbar in step with the shown
 * view and date.
 */
package ixmetec.chronicbrowser.toolbar;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.IViewSwitcher;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.bookmark.AccessHistoryService;
import ixmetec.chronicbrowser.bookmark.Bookmark;
import ixmetec.chronicbrowser.buttons.ButtonActions;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.viewstate.ViewState;
import ixmetec.chronicbrowser.viewstate.ViewType;

public class ToolbarController {

    /**
     * This field is static, so every instance shares it. The static addTab reads it, so the
     * constructor must assign it before the tabs are built.
     */
    private static AppProperties appProperties;
    /**
     * Static and shared: each new controller's initializeTabs replaces it with the layout found in
     * its own activity.
     */
    private static TabLayout tabLayout;
    private IViewSwitcher viewSwitcher;
    private Toolbar appToolbar;
    private Activity context;
    private ImageView appbarIcon;
    private TextView appbarYear;
    private TextView appbarYearAdditional;
    private TextView appbarMonthDay;
    private DateFormatterService dateFormatterService;
    private AccessHistoryService accessHistoryService;
    private DatabaseFunctions databaseFunctions;
    /**
     * Holds the text viewer's tab view, which getTabs assigns while it builds the tab list.
     */
    private CustomTabLayoutView textTab;

    /**
     * Handles only user tab selections, because focusOnTab detaches this listener while it selects
     * a tab in code.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            //Get Tabtype and update Icon
            CustomTabLayoutView t = (CustomTabLayoutView) tab.getCustomView();
            ViewType viewType = t.getViewType();
            updateIcon(viewType);

            //Remember current state in History.
            Bookmark bookmark = ((InteractActivityNew) context).getCurrentViewAsBookmark();
            if (bookmark != null) {
                accessHistoryService.rememberView(bookmark);
            }
            // Only these four types switch the view; any other type changes only the icon.
            switch (viewType) {
                case TIMELINE:
                    viewSwitcher.switchTo(ViewType.TIMELINE);
                    break;
                case WORLDMAP:
                    viewSwitcher.switchTo(ViewType.WORLDMAP);
                    break;
                case CHRONOLOGY:
                    viewSwitcher.switchTo(ViewType.CHRONOLOGY);
                    break;
                case TEXTVIEWER:
                    viewSwitcher.switchTo(ViewType.TEXTVIEWER);
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            //NOP
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            //NOP
        }
    };

    /**
     * The context must be an AppCompatActivity, an InteractActivityNew and a ButtonActions,
     * because other methods cast it to each of these. The fields are assigned first because
     * initToolbar and initializeTabs read them.
     */
    public ToolbarController(Activity context, IViewSwitcher viewSwitcher, AppProperties appProperties, DateFormatterService dateFormatterService, AccessHistoryService accessHistoryService, DatabaseFunctions databaseFunctions) {

        this.context = context;
        this.viewSwitcher = viewSwitcher;
        ToolbarController.appProperties = appProperties;
        this.dateFormatterService = dateFormatterService;
        this.accessHistoryService = accessHistoryService;
        this.databaseFunctions = databaseFunctions;
        initToolbar();
        initializeTabs();
    }

    private static CustomTabLayoutView addTab(Activity context, ViewType viewType, String s) {
        // The label is found by a resource name made of the prefix followed by the app language.
        // Each language therefore needs its own string resource for every tab.
        String tabName = ResourceHelper.getStringResourceByName(context, s + appProperties.getAppLanguage());
        // The view is inflated without a parent; the TabLayout takes it in through setCustomView.
        CustomTabLayoutView tab = (CustomTabLayoutView) context.getLayoutInflater().inflate(R.layout.toolbar_tab_item_layout, null);
        tab.setViewType(viewType);
        ((TextView) tab.findViewById(R.id.tab_item_text)).setText(tabName);
        return tab;
    }

    private void initToolbar() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        appToolbar = context.findViewById(R.id.app_toolbar);
        appbarIcon = context.findViewById(R.id.current_view_icon);
        appbarYear = getAppbarYear();
        appbarYearAdditional = getAppbarYearAdditional();
        appbarMonthDay = getMonthDay();
        ((AppCompatActivity) context).setSupportActionBar(appToolbar);

        appToolbar.inflateMenu(R.menu.main_menu);
    }

    private TextView getMonthDay() {
        TextView monthDayView = context.findViewById(R.id.appbar_monthday);
        monthDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Click on Year/Month/day always show calendar.
                ((ButtonActions) context).showCalendar();
            }
        });
        return monthDayView;
    }

    /**
     * All three date views get the same click handler, so a tap anywhere on the date opens the
     * calendar through ButtonActions.
     */
    private TextView getAppbarYear() {
        TextView main = context.findViewById(R.id.appbar_yearonly);
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Click on Year/Month/day always show calendar.
                ((ButtonActions) context).showCalendar();
            }
        });
        return main;
    }

    private TextView getAppbarYearAdditional() {
        TextView additional = context.findViewById(R.id.appbar_yearadditional);
        additional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Click on Year/Month/day always show calendar.
                ((ButtonActions) context).showCalendar();
            }
        });
        return additional;
    }

    private void initializeTabs() {
        tabLayout = context.findViewById(R.id.myTabLayout);
        createTabs();
        // The listener is attached after createTabs, so the automatic selection of the first added
        // tab neither records history nor switches the view.
        tabLayout.addOnTabSelectedListener(tabListener);
    }

    private void createTabs() {
        for (View v : getTabs()) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(v));
        }
    }

    /**
     * The tabs are ordered Timeline, World map, Chronology, Text. When the map tab is left out,
     * the later tabs move up one position, so code must find tabs by view type and not by index.
     */
    private List<CustomTabLayoutView> getTabs() {
        List<CustomTabLayoutView> tabs = new ArrayList<>();
        tabs.add(addTab(context, ViewType.TIMELINE, "tab_timeline_"));
        //Show Worldmap only if Version has Map and the Tables exists.
        if (VersionService.hasMap() && databaseFunctions.mapTablesExists()) {
            tabs.add(addTab(context, ViewType.WORLDMAP, "tab_worldmap_"));
        }
        tabs.add(addTab(context, ViewType.CHRONOLOGY, "tab_chronology_"));
        textTab = addTab(context, ViewType.TEXTVIEWER, "tab_text_");
        tabs.add(textTab);
        return tabs;
    }

    /**
     * Selects the tab whose view type matches, with the listener detached, so the selection
     * neither records history nor calls switchTo nor changes the icon. If no tab matches, nothing
     * is selected.
     */
    public void focusOnTab(ViewType viewType) {
        tabLayout.removeOnTabSelectedListener(tabListener);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (((CustomTabLayoutView) tabLayout.getTabAt(i).getCustomView()).getViewType() == viewType) {
                tabLayout.getTabAt(i).select();
            }
        }
        tabLayout.addOnTabSelectedListener(tabListener);
    }


    public void update(HistoryDate historyDate, ViewState viewState) {
        // When historyDate is null, the date fields keep their previous text; the title and icon
        // are still updated.
        if (historyDate != null) {
            int abstractyears = historyDate.getYear();
            // The year is shown without its sign, so -44 is shown as "44". getBcOnly receives the
            // signed year and supplies the era marker.
            appbarYear.setText(String.valueOf(Math.abs(abstractyears)));
            appbarYearAdditional.setText(dateFormatterService.getBcOnly(abstractyears));
            String monthDay = dateFormatterService.getMonthDayOnly(historyDate, appProperties.getAppLanguage());
            appbarMonthDay.setText(monthDay);
        }
        // The title and subtitle are cleared, so only the custom date views and the icon show in
        // the toolbar.
        appToolbar.setTitle("");
        appToolbar.setSubtitle("");

        updateIcon(viewState.getViewType());
    }

    private void updateIcon(ViewType viewType) {
        int resource = getDrawableFromViewType(viewType);
        appbarIcon.setImageResource(resource);
    }

    private int getDrawableFromViewType(ViewType viewType) {
        switch (viewType) {
            case TIMELINE:
                return R.drawable.ic_timeline;
            case WORLDMAP:
                return R.drawable.ic_map;
            case CHRONOLOGY:
                return R.drawable.ic_chronology;
            case TEXTVIEWER:
                return R.drawable.ic_book;
            // Any other type falls back to the timeline icon.
            default:
                return R.drawable.ic_timeline;
        }
    }

    public void hideDateField() {
        // INVISIBLE hides the date but keeps its space, so the rest of the toolbar does not move.
        appbarYear.setVisibility(View.INVISIBLE);
        appbarYearAdditional.setVisibility(View.INVISIBLE);
        appbarMonthDay.setVisibility(View.INVISIBLE);
    }

    public void showDateField() {
        appbarYear.setVisibility(View.VISIBLE);
        appbarYearAdditional.setVisibility(View.VISIBLE);
        appbarMonthDay.setVisibility(View.VISIBLE);
    }
}
