/*
 * Stores and restores the user's bookmark collection as one JSON string in preferences, under a
 * key built from app type and language, so each combination keeps its own set. Loading reads the
 * string and parses it with a Gson that resolves HistoryEntity fields through typeAdapter. It then
 * drops bookmarks that fail their own validity check. Saving writes the collection back with a
 * plain Gson. A load that throws wipes the stored entry and yields an empty collection, so a
 * corrupt entry does not survive a load.
 */
package ixmetec.chronicbrowser.bookmark;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.helpers.PreferenceService;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.version.VersionService;

public class BookmarkService {
    public static String BOOKMARKS_KEY = "all_bookmarks";
    private AppProperties appProperties;

    private PreferenceService preferenceService;

    private Gson gsonReader;
    private Gson gsonWriter;


    /**
     * typeAdapter is a field initializer, and initializers run before constructor code, so it is
     * already set when this body registers it.
     */
    public BookmarkService(PreferenceService preferenceService, AppProperties appProperties) {
        this.appProperties = appProperties;

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(HistoryEntity.class, typeAdapter);
        this.gsonReader = gsonBuilder.create();
        gsonWriter = new Gson();
        this.preferenceService = preferenceService;
    }

    /**
     * Joins BOOKMARKS_KEY, app type and language with underscores; e.g. app type A and language en
     * give all_bookmarks_A_en.
     */
    private String getPreferrenceName(AppProperties appProperties) {
        return BOOKMARKS_KEY + "_" + VersionService.getAppType().toString() + "_"
                + appProperties.getAppLanguage();
    }


    public Bookmarks loadBookmarks() {
        String preferenceName = getPreferrenceName(appProperties);
        try {
            String bookmarksJson = PreferenceService.getPreferenceValue(preferenceName);
            // A missing or empty entry means nothing was saved yet, so an empty collection is
            // returned without touching storage.
            if (bookmarksJson == null || bookmarksJson.isEmpty()) {
                return new Bookmarks();
            }
            Bookmarks bookmarks = gsonReader.fromJson(bookmarksJson, Bookmarks.class);

            validateBookmarks(bookmarks);
            return bookmarks;
        } catch (Exception e) {
            // stored bookmarks cannot be read, so they are discarded
            preferenceService.clear(preferenceName);
            return new Bookmarks();
        }
    }

    /**
     * Iterates the fresh merged list from getAllBookmarks, so removing from the typed lists inside
     * the loop does not disturb the iteration.
     */
    private void validateBookmarks(Bookmarks bookmarks) {
        for (Bookmark bookmark : bookmarks.getAllBookmarks()) {
            if (!bookmark.isValid()) {
                bookmarks.remove(bookmark);
            }
        }
    }

    // picks the concrete HistoryEntity class from the serialized entity type
    public JsonDeserializer<HistoryEntity> typeAdapter = new JsonDeserializer<HistoryEntity>() {
        @Override
        public HistoryEntity deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            // A plain Gson without this adapter is used, so the concrete classes are read
            // reflectively and do not recurse back into this method.
            Gson gson = new Gson();
            // Only the type field is read here, to choose the target class; any other type, or a
            // missing one, gives null.
            EntityIdentifier entityIdentifier = gson.fromJson(jsonElement, EntityIdentifier.class);
            if (entityIdentifier.getHistoryEntityType() == HistoryEntityType.MAPTHEME) {
                return gson.fromJson(jsonElement, Theme.class);
            } else if (entityIdentifier.getHistoryEntityType() == HistoryEntityType.EVENT) {
                return  gson.fromJson(jsonElement, Event.class);
            } else if (entityIdentifier.getHistoryEntityType() == HistoryEntityType.PHASE) {
                return gson.fromJson(jsonElement, Phase.class);
            }
            return null;
        }
    };

    public List<Bookmark> convertOldBookmarks(List<Object> oldBookmarks){
        return Collections.emptyList();
    }


    public void saveBookmarks(Bookmarks bookmarks) {
        String bookmarksJson = gsonWriter.toJson(bookmarks);
        PreferenceService.setPreferenceValue(getPreferrenceName(appProperties), bookmarksJson);
    }

    class EntityIdentifier {
        HistoryEntityType historyEntityType;

        public HistoryEntityType getHistoryEntityType() {
            return historyEntityType;
        }

        public void setHistoryEntityType(HistoryEntityType historyEntityType) {
            this.historyEntityType = historyEntityType;
        }
    }

}
