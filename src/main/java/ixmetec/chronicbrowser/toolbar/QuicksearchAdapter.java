/*
 * Backs the quick-search list. The constructor wraps events, phases, themes and optional summary
 * events in unmarked HistoryEntityMarked entries and sorts them once by date. Typing goes through
 * ItemsFilter, whose performFiltering calls getFilteredEvents on the Filter's worker thread.
 * There, toAdd decides each match and updates the entry's mark, which a later, longer query reuses
 * to skip entries that failed before. publishResults swaps filteredTimelineObjects and notifies
 * the list. getView then builds either a summary row or an event row with a date label, a title or
 * linked text, and an icon from the bitmap cache, the image fetcher or a default drawable.
 */
package ixmetec.chronicbrowser.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.caching.CACHECONTENT;
import ixmetec.chronicbrowser.caching.TextCacher;
import ixmetec.chronicbrowser.helpers.HBFunctions;
import ixmetec.chronicbrowser.helpers.StringUtil;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.images.WebImageType;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.SummaryEvent;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.textviewer.FakeTextCreator;
import ixmetec.chronicbrowser.textviewer.HtmlManipulator;
import ixmetec.chronicbrowser.textviewer.TextLink;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.version.VersionService;

public class QuicksearchAdapter extends ArrayAdapter<HistoryEntityMarked> {

    /**
     * Summary rows show at most this many characters of source text, cut by StringUtil.limit
     * before links are generated.
     */
    public final static int TEXT_LIMIT = 250;   // only the first 250 chars

    /**
     * Cap on the matches returned by the parallel path; reaching it appends one extra "limit
     * reached" row, so the list can hold MAX_SIZE + 1 items.
     */
    public static final int MAX_SIZE = 200;//max size of list to return as search result

    /**
     * All wrapped entities in ascending date order; each entry's mark records whether it matched
     * the last query and is what refined searches read.
     */
    private List<HistoryEntityMarked> entriesSorted;


    public static final String TAG = "QuicksearchAdapter";
    private static Integer QUICK_SEARCH_ROW_RESOURCE;
    private static Integer QUICK_SEARCH_SUMMARY_ROW_RESOURCE;
    /**
     * Layout id most recently inflated; a recycled convertView is reused only when this matches
     * the layout about to be used.
     */
    private Integer lastInflated;

    private DateFormatterService dateFormatterService;
    private ItemsFilter mFilter;
    private final Context context;
    private InteractActivityNew interactActivityNew;

    /**
     * Query of the last completed search; queries under three characters never reach
     * getFilteredEvents and so leave it unchanged.
     */
    private String lastSearchString;

    /**
     * Key prefix for summary row HTML stored in TextCacher under the entity's row id.
     */
    public final static String CACHEPREFIXTEXT = "QSTEXT";


    public QuicksearchAdapter(@NonNull final Context context, final List<Event> events, List<Phase> phases,
                              List<Theme> themes, List<SummaryEvent> summaryEvents) {
        // Resource id 0 is passed because getView inflates its own layouts.
        super(context, 0);
        this.lastSearchString = "";
        this.context = context;
        this.dateFormatterService = new DateFormatterService(context, AppProperties.getInstance().getAppLanguage());
        this.filteredTimelineObjects = new ArrayList<>();
        final Event dummyEvent = new Event();
        List<HistoryEntity> summaryPhasesThemesEvents = new ArrayList<>(); //create empty list
        summaryPhasesThemesEvents.add(dummyEvent);
        this.entriesSorted = new ArrayList<>();
        // Entries start unmarked and are appended before sorting; only summaryEvents may be null,
        // because addMarks iterates the other three lists directly.
        addMarks(events);
        addMarks(phases);
        addMarks(themes);
        if (summaryEvents != null) {
            addMarks(summaryEvents);
        }
        // Sorting once here gives every search date order for free, since filtering keeps list
        // order.
        sortEvents(this.entriesSorted); //sort list ascending by date
    }


    private void addMarks(List<? extends HistoryEntity> events) {
        for (HistoryEntity entity : events) {
            HistoryEntityMarked historyEntityMarked = new HistoryEntityMarked(entity, false);
            this.entriesSorted.add(historyEntityMarked);
        }

    }

    private void markerAdd(List<HistoryEntity> listToMark, List<HistoryEntityMarked> resultList) {
        for (HistoryEntity entity : listToMark) {
            resultList.add(new HistoryEntityMarked(entity, false));
        }
    }

    // sort all events ascending by date
    private void sortEvents(List<HistoryEntityMarked> events) {

        // Equal dates compare as 0, otherwise isLessThen picks the direction, so each entity here
        // needs a non-null date. Collections.sort is stable, so entries with equal dates keep the
        // order events, phases, themes, summary events.
        Collections.sort(events, (o1, o2) -> {

            HistoryDate date1 = o1.getHistoryEntity().getDate();
            HistoryDate date2 = o2.getHistoryEntity().getDate();
            if (date1.equals(date2))
                return 0;
            return date1.isLessThen(date2) ? -1 : 1;
        });
    }


    private List<HistoryEntityMarked> getFilteredEvents(@NonNull String searchString) {
        long now = System.currentTimeMillis();
        List<HistoryEntityMarked> result = new ArrayList<>();
        boolean refinedFilter = false;
        // A search counts as a refinement only when the new query is non-blank, the previous one
        // is non-empty, and the new one extends the old: after "rom", "roma" is refined, while
        // "rome" followed by "roma" starts over from all entries.
        if (!searchString.trim().isEmpty() && !lastSearchString.isEmpty()) {
            if (searchString.startsWith(lastSearchString)) {    //refines the previous search
                refinedFilter = true;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // The lambda needs an effectively final copy, hence the second variable.
            boolean refinedfilter = refinedFilter;
            Predicate<HistoryEntityMarked> filter = historyEntityMarked -> toAdd(searchString, historyEntityMarked, refinedfilter);
            // toAdd sets marks on the elements it checks, so every element is checked. The
            // parallel stream still keeps encounter order for collect, so the first MAX_SIZE
            // matches by date are kept.
            List<HistoryEntityMarked> tmpResult = entriesSorted
                    .parallelStream()
                    .filter(filter)
                    .collect(Collectors.toList());
            // Matches past MAX_SIZE are dropped from the tail, which holds the latest dates: with
            // 350 matches, 200 stay and the marker row below makes 201.
            if (tmpResult.size() > MAX_SIZE)
                tmpResult = tmpResult.subList(0, MAX_SIZE);

            result.addAll(tmpResult);
            if (tmpResult.size() == MAX_SIZE) {
                //add dummy entry telling that the limit is reached
                result.add(new HistoryEntityMarked(new HistoryEntity() {

                    @Override
                    public boolean isClickable() {
                        return false;
                    }

                    @Override
                    public HistoryEntityType getHistoryEntityType() {
                        return HistoryEntityType.DUMMY;
                    }

                    @Override
                    public void copy(HistoryEntity currentlySelected) {

                    }

                    @Override
                    public String getWikiId() {
                        return "Filter limit reached. Please refine your filter ...";
                    }

                    @Override
                    public void setWikiId(String wikiId) {

                    }

                    @Override
                    public HistoryDate getDate() {
                        return null;
                    }

                    @Override
                    public String getTitle() {
                        return "Filter limit reached. Please refine your filter ...";
                    }

                    @Override
                    public void setTitle(String title) {

                    }

                    @Override
                    public String getImageName() {
                        return null;
                    }

                    @Override
                    public String getGroupName() {
                        return "";
                    }
                }, false));
            }
        } else {
            // Before Android N the Stream API is unavailable, so a plain loop runs; this path
            // applies no MAX_SIZE cap and adds no marker row.
            for (HistoryEntityMarked historyEntityMarked : entriesSorted) {
                if (toAdd(searchString, historyEntityMarked, refinedFilter))
                    result.add(historyEntityMarked);
            }
        }


        //log search duration
        Log.v(TAG, "searchString : " + searchString + " -> " + (System.currentTimeMillis() - now));
        // Stored after filtering so the next call can compare against it.
        this.lastSearchString = searchString;
        Log.i(TAG, "getFilteredEvents: " + result.size());
        return result;
    }


    /**
     * Decides whether one entry matches and keeps its mark in step. When HBFunctions.isNumeric
     * accepts the query, events match on the absolute value of their year, so "753" matches both
     * 753 and -753; this branch ignores refinement and leaves the mark untouched on a match.
     * Otherwise events match on a case-insensitive title substring and summary events through
     * matchExactWord, both only while they are candidates.
     */
    private boolean toAdd(String constraint, HistoryEntityMarked historyEntityMarked, boolean refinedFilter) {
        boolean isYear = HBFunctions.isNumeric(constraint);

        HistoryEntity historyEntity = historyEntityMarked.getHistoryEntity();
        // on a refined search only entries matched before are candidates
        boolean isCandidate = !refinedFilter || historyEntityMarked.getMarked();
        // A numeric query on an event with a different year skips the text branches and falls
        // through to be unmarked.
        if (isYear && HistoryEntityType.isEvent(historyEntity)) {
            // yearfilter usable for events
            if (Math.abs(((Event) historyEntity).getEventDate().getYear()) == Integer.valueOf(constraint))
                return true;
        } else if (isCandidate && HistoryEntityType.isEvent(historyEntity)) {
            if (historyEntity.getTitle().toLowerCase().contains(constraint.toLowerCase())) {
                historyEntityMarked.setMarked(true);
                return true;
            } else {
                historyEntityMarked.setMarked(false);
                return false;
            }
        } else if (isCandidate && HistoryEntityType.isSummaryevent(historyEntity)) {
            if (matchExactWord(constraint, historyEntity.getTitle())) {
                historyEntityMarked.setMarked(true);
                return true;
            } else {
                historyEntityMarked.setMarked(false);
                return false;
            }
        }
        // Every remaining case, including non-candidates and entities that are neither events nor
        // summary events, is unmarked so a later refinement skips it.
        historyEntityMarked.setMarked(false);
        return false;
    }

    /**
     * Case-insensitive substring test, not bounded by word edges: "rom" matches "Roman Empire".
     */
    boolean matchExactWord(String filter, String title) {
        return title.toLowerCase().contains(filter.toLowerCase());
    }

    @Override
    public int getCount() {
        // A query under three characters publishes null values, so a null list counts as zero
        // rows.
        return filteredTimelineObjects == null ? 0 : filteredTimelineObjects.size();
    }

    @Override
    public HistoryEntityMarked getItem(int position) {
        return filteredTimelineObjects.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Summary events get the text-with-links layout; every other entity, including the limit
        // marker, uses the event row.
        HistoryEntityMarked item = getItem(position);
        //check event or summary event
        if (item.getHistoryEntity() instanceof SummaryEvent)
            return getSummaryEventView(convertView, (SummaryEvent) item.getHistoryEntity(), parent);
        else
            return getEventView(convertView, item.getHistoryEntity(), parent);
    }

    private View getSummaryEventView(View convertView, SummaryEvent entity, ViewGroup parent) {
        QUICK_SEARCH_SUMMARY_ROW_RESOURCE = R.layout.quick_search_summary_row;
        // When the last inflation was the other layout, a fresh row is inflated so the ids looked
        // up below belong to this layout.
        if (convertView == null || lastInflated != QUICK_SEARCH_SUMMARY_ROW_RESOURCE)
        {
            convertView = LayoutInflater.from(getContext()).inflate(QUICK_SEARCH_SUMMARY_ROW_RESOURCE, parent, false);
            lastInflated = QUICK_SEARCH_SUMMARY_ROW_RESOURCE;
        }
        TextViewerWithLinks textView = convertView.findViewById(R.id.search_summaryevent_text);
        // Links inside the text route clicks through this activity, so it is set before any text
        // is.
        textView.setInteractActivityNew(interactActivityNew);


        TextView eventYear = convertView.findViewById(R.id.quick_search_row_eventyear);
        ImageView imageView = convertView.findViewById(R.id.quick_search_row_icon);
        //set icon of first found image, or default icon
        setCorrectIcon(entity, imageView);

        eventYear.setText(dateFormatterService.getDateLabelShort(entity.getDate()));
        Long rowId = entity.getRowId();
        // Without a row id the HTML is built directly from the entity text, capped at TEXT_LIMIT;
        // with a row id the cached HTML is tried first.
        String htmlText = rowId == null
                ? HtmlManipulator.generateLinks(StringUtil.limit(entity.getText(), TEXT_LIMIT), SourceType.OFFLINE)
                : TextCacher.getInstance().get(CACHEPREFIXTEXT, rowId.toString());
        // On a cache miss the HTML is built in a runnable posted to the view, from getSummaryTitle
        // rather than getText, and stored under the row id so the next bind of the same row takes
        // the cached branch.
        if (htmlText == null && rowId != null) {
            textView.post(() ->
                    {
                        String linkFreeText = HtmlManipulator.generateLinks(
                                StringUtil.limit(getSummaryTitle(entity), TEXT_LIMIT), SourceType.OFFLINE);
                        textView.setText(linkFreeText);
                        textView.setOnClickListener(view -> {
                            interactActivityNew.quickSearchItemClicked(entity);
                        });
                        TextCacher.getInstance().addText(CACHEPREFIXTEXT, rowId.toString(), linkFreeText);
                        Log.v(TAG, "getSummaryEventView fetched text : " + entity.getWikiId());
                    }
            );
        } else {
            textView.setText(htmlText);
            textView.setOnClickListener(view -> {
                interactActivityNew.quickSearchItemClicked(entity);
            });
        }

        return convertView;
    }

    /**
     * Uses the first link in the title whose image ImageFetcher already holds; with no such link
     * the type-based default icon is shown.
     */
    private void setCorrectIcon(SummaryEvent entity, ImageView imageView) {
        //show first icon from links found
        List<TextLink> textLinks = HtmlManipulator.getTextLinks(entity.getTitle());
        String firstWikiId = getImageWikiId(textLinks);
        if (firstWikiId != null)
            setIcon(firstWikiId, imageView, entity);
        else
            setDefaultIcon(entity, imageView);
    }

    private String getImageWikiId(List<TextLink> textLinks) {
        for (TextLink textLink : textLinks) {
            if (ImageFetcher.getInstance().contains(textLink.getImageWikiId()))
                return textLink.getImageWikiId();
        }
        return null;
    }


    // get text size from a dimension resource
    private float getTextSize(Context context, int setting) {
        Resources resources = context.getResources();
        final float normalTextSizeSP = resources.getDimension(setting);
        return normalTextSizeSP;
    }


    private View getEventView(View convertView, @NonNull HistoryEntity entity, ViewGroup parent) {
        QUICK_SEARCH_ROW_RESOURCE = R.layout.quick_search_row;
        // Same reuse rule as the summary row, keyed on the event layout.
        if (convertView == null || lastInflated != QUICK_SEARCH_ROW_RESOURCE) {
            convertView = LayoutInflater.from(getContext()).inflate(QUICK_SEARCH_ROW_RESOURCE, parent, false);
            lastInflated = QUICK_SEARCH_ROW_RESOURCE;
        }

        TextView eventYear = convertView.findViewById(R.id.quick_search_row_eventyear);
        TextView eventTitle = convertView.findViewById(R.id.quick_search_row_eventtext);
        ImageView imageView = convertView.findViewById(R.id.quick_search_row_icon);

        eventYear.setText(getDateLabelText(entity));
        eventTitle.setText(getEventTitle(entity));
        // The entity's wiki id doubles as the icon key.
        setIcon(entity.getWikiId(), imageView, entity);


        return convertView;
    }

    /**
     * Looks the bitmap up in the TIMELINEEVENTS cache by name; on a miss it fetches a SMALL image
     * sized to quicksearch_image_size in pixels and caches the result under the same name. A null
     * bitmap falls back to the default icon.
     */
    private void setIcon(@NonNull String iconName, ImageView imageView, HistoryEntity entity) {
        ImageFetcher imageFetcher = ImageFetcher.getInstance();
        BitmapCacher bitmapCacher = BitmapCacher.getInstance();
        Bitmap bitmap;
        Resources resources = context.getResources();
        final float imageSizeInPX = resources.getDimension(R.dimen.quicksearch_image_size);
        if (bitmapCacher.contains(CACHECONTENT.TIMELINEEVENTS, iconName)) {
            bitmap = bitmapCacher.getBitmap(CACHECONTENT.TIMELINEEVENTS, iconName);
        } else {
            Log.v(TAG, "setIcon fetch : " + iconName);
            bitmap = imageFetcher.getBitmap(iconName, (int) imageSizeInPX, WebImageType.SMALL);
            bitmapCacher.addBitmap(CACHECONTENT.TIMELINEEVENTS, iconName, bitmap);
        }

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            setDefaultIcon(entity, imageView);
        }
    }


    /**
     * Picks a drawable by entity type in this order: limit marker, map theme, event, summary
     * event, anything else. Events for which isRealEvent is true get nothing, so the view keeps
     * whatever image it already shows.
     */
    private void setDefaultIcon(HistoryEntity entity, ImageView imageView) {
        if (entity.getHistoryEntityType() == HistoryEntityType.DUMMY)
            imageView.setImageResource(R.drawable.ic_chronology);
        else if (HistoryEntityType.isMapthem(entity))
            imageView.setImageResource(R.drawable.ic_map);
        else if (HistoryEntityType.isEvent(entity)) {
            if (((Event) entity).isRealEvent())
                return;//no default icon for real "events"
            else
                imageView.setImageResource(R.drawable.ic_calendar);
        } else if (HistoryEntityType.isSummaryevent(entity))
            imageView.setImageResource(R.drawable.ic_chronology);
        else
            imageView.setImageResource(R.drawable.ic_search);
    }

    private Spanned getEventTitle(HistoryEntity entity) {
        // In a demo build, titles outside the demo range show every ASCII letter and digit as '?',
        // so "Rome 753" becomes "???? ???"; otherwise underscores become spaces. Both results are
        // parsed as HTML.
        if (VersionService.isDemoVersion() && !VersionService.isInDemoRange(entity)) {
            return Html.fromHtml(entity.getTitle().replaceAll("[a-zA-Z0-9]","?"));
        } else {
            return Html.fromHtml(entity.getTitle().replace("_", " "));
        }
    }

    /**
     * Text for the summary cache-miss path: in a demo build, entities outside the demo range get
     * generated placeholder text for their date; otherwise the title is returned with links
     * generated.
     */
    private String getSummaryTitle(HistoryEntity entity) {
        if (VersionService.isDemoVersion() && !VersionService.isInDemoRange(entity)) {
            return FakeTextCreator.getSummaryEventText(entity.getDate());
        } else {
            return HtmlManipulator.generateLinks(entity.getTitle(),SourceType.OFFLINE);
        }
    }

    /**
     * Non-clickable entities hide their dates: "???" for events and "??? - ???" for everything
     * else, including the limit marker. Phases show their range as "from - to"; other types show
     * one short date.
     */
    private String getDateLabelText(HistoryEntity entity) {
        HistoryDate date = entity.getDate();
        if (entity.isClickable() == false) {
            if (entity.getHistoryEntityType() == HistoryEntityType.EVENT)
                return "???";
            else
                return "??? - ???";
        } else {
            if (entity.getHistoryEntityType() == HistoryEntityType.EVENT)
                return dateFormatterService.getDateLabelShort(date);
            else if (entity.getHistoryEntityType() == HistoryEntityType.PHASE) {
                Phase phase = (Phase) entity;

                return dateFormatterService.getDateLabelShort(phase.getDateFrom()) + " - " + dateFormatterService.getDateLabelShort(phase.getDateTo());
            } else {
                return dateFormatterService.getDateLabelShort(date);
            }
        }
    }


    /**
     * Rows currently shown: empty at construction, replaced wholesale by publishResults, and null
     * after a query under three characters.
     */
    private List<HistoryEntityMarked> filteredTimelineObjects;


    @NonNull
    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards.
        if (mFilter == null) {
            mFilter = new ItemsFilter();
        }
        return mFilter;
    }

    public void setInteractActivityNew(InteractActivityNew interactActivityNew) {
        this.interactActivityNew = interactActivityNew;
    }

    private class ItemsFilter extends Filter {

        /**
         * Runs on the Filter's worker thread, so getFilteredEvents and the marks it writes are
         * touched off the UI thread. A null query or one under three characters returns results
         * with values null and count 0.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults result = new Filter.FilterResults();

            // fewer than 3 characters: no results
            if (constraint == null || constraint.length() < 3) {
            } else {
                List<HistoryEntityMarked> filterResultsData = getFilteredEvents(constraint.toString());

                result.values = filterResultsData;
                result.count = filterResultsData.size();
            }
            return result;
        }

        private List<HistoryEntityMarked> onlyTop(List<HistoryEntityMarked> preFilterResult, int maxSize) {
            if (preFilterResult.size() > maxSize)
                return preFilterResult.subList(0, maxSize);
            else
                return preFilterResult;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With count 0 the list is invalidated; otherwise the new rows are announced as a data
            // change.
            filteredTimelineObjects = (List<HistoryEntityMarked>) results.values;
            if (results.count > 0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
        }
    }
}
