package ixmetec.chronicbrowser.wikifetching;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads articles online through the MediaWiki API of one language's Wikipedia: the section list
 * (action=parse&prop=sections) and the wikitext of one section (action=query&prop=revisions
 * &rvsection=n), both as JSON. The wiki's base URI is a pattern with %s for the language, read from
 * the system property chronica.wiki.uri; without it the real Wikipedia is used.
 */
public class WikiFunctions {

    public static final String WIKI_URI_PROPERTY = "chronica.wiki.uri";
    private static final String WIKI_URI_DEFAULT = "https://%s.wikipedia.org/";

    /**
     * The wiki language of the app: getArticle has no language of its own and reads from the wiki
     * that the last WikiFunctions was made for (WikiTextForOnlineService makes one before it asks).
     */
    private static String appWikiLanguage = "en";

    private final String language;

    /**
     * @param language language of the wiki, e.g. "en" or "EN"
     */
    public WikiFunctions(String language) {
        this.language = language.toLowerCase(Locale.ROOT);
        appWikiLanguage = this.language;
    }

    /**
     * Gets the sections of an article in page order. An article that is missing or can't be read
     * gives an empty list.
     */
    public List<Wikisection> getSections(String wikiId) {
        List<Wikisection> wikisections = new ArrayList<>();
        try {
            JSONArray sections = readApi(language, "action=parse&prop=sections&redirects=1&page=" + encode(wikiId))
                    .getJSONObject("parse").getJSONArray("sections");
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                // sections from transcluded templates have an index like "T-1" and can't be fetched
                int index = section.optInt("index", -1);
                if (index < 0) {
                    continue;
                }
                Wikisection wikisection = new Wikisection();
                wikisection.setTitle(section.getString("line"));
                wikisection.setLevel(section.getInt("level"));
                wikisection.setTocLevel(section.getInt("toclevel"));
                wikisection.setSectionNumber(index);
                wikisection.setsAnchor(section.optString("anchor"));
                wikisections.add(wikisection);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return wikisections;
    }

    /**
     * Gets the wikitext of one section; section 0 is the text before the first heading.
     */
    public String getSectionWikiText(String wikiId, int sectionNumber) throws IOException, JSONException {
        return getSectionWikiText(language, wikiId, sectionNumber);
    }

    /**
     * Gets the wikitext of one section from the app's wiki, or "" when it can't be read.
     */
    public static String getArticle(String wikiId, int sectionNumber) {
        try {
            return getSectionWikiText(appWikiLanguage, wikiId, sectionNumber);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes a number in roman numerals, e.g. 14 as "XIV"; 0 gives "".
     */
    public static String romanNumerals(int number) {
        final int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        final String[] numerals = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder roman = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            while (number >= values[i]) {
                roman.append(numerals[i]);
                number -= values[i];
            }
        }
        return roman.toString();
    }

    private static String getSectionWikiText(String language, String wikiId, int sectionNumber) throws IOException, JSONException {
        // A missing page has no revisions, so it ends in a JSONException.
        JSONObject page = readApi(language, "action=query&prop=revisions&rvprop=content&rvslots=main&redirects=1"
                + "&rvsection=" + sectionNumber + "&titles=" + encode(wikiId))
                .getJSONObject("query").getJSONArray("pages").getJSONObject(0);
        return page.getJSONArray("revisions").getJSONObject(0)
                .getJSONObject("slots").getJSONObject("main").getString("content");
    }

    private static JSONObject readApi(String language, String query) throws IOException, JSONException {
        String base = String.format(System.getProperty(WIKI_URI_PROPERTY, WIKI_URI_DEFAULT), language);
        URL url = new URL(base + "w/api.php?format=json&formatversion=2&" + query);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", "HistoryBrowser/3.43 (Android)");
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String wikiId) throws IOException {
        return URLEncoder.encode(wikiId, "UTF-8");
    }
}
