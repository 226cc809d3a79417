/*
 * Converts between HTML character entities and Unicode characters, and builds the HTML fragments
 * that the text viewer displays. A class initializer parses one whitespace-separated entity table
 * into two lookup maps; `replaceHtmlEntities` reads from one map and `quoteHtml` from the other.
 * `generatePicturesAndLinks` and `generateLinks` take the link list that `WikiTextFunctions`
 * extracts from article text. They copy the text between links and put an HTML anchor, bold text
 * or an anchor followed by an image tag in place of each link span. The remaining methods clean up
 * section names and escaped text, and wrap finished content in a styled HTML page with a font,
 * colours and a meta tag.
 */
package ixmetec.chronicbrowser.textviewer;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.images.WebImageType;
import ixmetec.chronicbrowser.model.HistoryData;

public final class HtmlManipulator {


    // Triples of entity name, numeric entity and hex code point.
    private static final String RAW_HTML_ENTITY_TABLE = "" +
            "nbsp   #160 00A0   iexcl  #161 00A1   cent   #162 00A2   pound  #163 00A3   curren #164 00A4   " +
            "yen    #165 00A5 brvbar #166 00A6   sect   #167 00A7   uml    #168 00A8   copy   #169 00A9   " +
            "ordf   #170 00AA   laquo  #171 00AB not    #172 00AC   shy    #173 00AD   reg    #174 00AE   " +
            "macr   #175 00AF   deg    #176 00B0   plusmn #177 00B1 sup2   #178 00B2   sup3   #179 00B3   " +
            "acute  #180 00B4   micro  #181 00B5   para   #182 00B6   middot #183 00B7 cedil  #184 00B8   " +
            "sup1   #185 00B9   ordm   #186 00BA   raquo  #187 00BB   frac14 #188 00BC   frac12 #189 00BD " +
            "frac34 #190 00BE   iquest #191 00BF   Agrave #192 00C0   Aacute #193 00C1   Acirc  #194 00C2   " +
            "Atilde #195 00C3 Auml   #196 00C4   Aring  #197 00C5   AElig  #198 00C6   Ccedil #199 00C7   " +
            "Egrave #200 00C8   Eacute #201 00C9 Ecirc  #202 00CA   Euml   #203 00CB   Igrave #204 00CC   " +
            "Iacute #205 00CD   Icirc  #206 00CE   Iuml   #207 00CF ETH    #208 00D0   Ntilde #209 00D1   " +
            "Ograve #210 00D2   Oacute #211 00D3   Ocirc  #212 00D4   Otilde #213 00D5 Ouml   #214 00D6   " +
            "times  #215 00D7   Oslash #216 00D8   Ugrave #217 00D9   Uacute #218 00DA   Ucirc  #219 00DB " +
            "Uuml   #220 00DC   Yacute #221 00DD   THORN  #222 00DE   szlig  #223 00DF   agrave #224 00E0   " +
            "aacute #225 00E1 acirc  #226 00E2   atilde #227 00E3   auml   #228 00E4   aring  #229 00E5   " +
            "aelig  #230 00E6   ccedil #231 00E7 egrave #232 00E8   eacute #233 00E9   ecirc  #234 00EA   " +
            "euml   #235 00EB   igrave #236 00EC   iacute #237 00ED icirc  #238 00EE   iuml   #239 00EF   " +
            "eth    #240 00F0   ntilde #241 00F1   ograve #242 00F2   oacute #243 00F3 ocirc  #244 00F4   " +
            "otilde #245 00F5   ouml   #246 00F6   divide #247 00F7   oslash #248 00F8   ugrave #249 00F9 " +
            "uacute #250 00FA   ucirc  #251 00FB   uuml   #252 00FC   yacute #253 00FD   thorn  #254 00FE   " +
            "yuml   #255 00FF fnof     #402 0192   Alpha    #913 0391   Beta     #914 0392   Gamma    " +
            "#915 0393   Delta    #916 0394   Epsilon  #917 0395 Zeta     #918 0396   Eta      #919 0397   " +
            "Theta    #920 0398   Iota     #921 0399   Kappa    #922 039A   Lambda   #923 039B Mu       #924 039C   " +
            "Nu       #925 039D   Xi       #926 039E   Omicron  #927 039F   Pi       #928 03A0   Rho      #929 03A1 " +
            "Sigma    #931 03A3   Tau      #932 03A4   Upsilon  #933 03A5   Phi      #934 03A6   Chi      #935 03A7   " +
            "Psi      #936 03A8 Omega    #937 03A9   alpha    #945 03B1   beta     #946 03B2   gamma    #947 03B3   " +
            "delta    #948 03B4   epsilon  #949 03B5 zeta     #950 03B6   eta      #951 03B7   theta    #952 03B8   " +
            "iota     #953 03B9   kappa    #954 03BA   lambda   #955 03BB mu       #956 03BC   nu       #957 03BD   " +
            "xi       #958 03BE   omicron  #959 03BF   pi       #960 03C0   rho      #961 03C1 sigmaf   #962 03C2   " +
            "sigma    #963 03C3   tau      #964 03C4   upsilon  #965 03C5   phi      #966 03C6   chi      #967 03C7 " +
            "psi      #968 03C8   omega    #969 03C9   thetasym #977 03D1   upsih    #978 03D2   piv      #982 03D6   " +
            "bull     #8226 2022 hellip   #8230 2026   prime    #8242 2032   Prime    #8243 2033   oline    #8254 203E   " +
            "frasl    #8260 2044   weierp   #8472 2118 image    #8465 2111   real     #8476 211C   trade    #8482 2122   " +
            "alefsym  #8501 2135   larr     #8592 2190   uarr     #8593 2191 rarr     #8594 2192   darr     #8595 2193   " +
            "harr     #8596 2194   crarr    #8629 21B5   lArr     #8656 21D0   uArr     #8657 21D1 rArr     #8658 21D2   " +
            "dArr     #8659 21D3   hArr     #8660 21D4   forall   #8704 2200   part     #8706 2202   exist    #8707 2203 " +
            "empty    #8709 2205   nabla    #8711 2207   isin     #8712 2208   notin    #8713 2209   ni       #8715 220B   " +
            "prod     #8719 220F sum      #8721 2211   minus    #8722 2212   lowast   #8727 2217   radic    #8730 221A   " +
            "prop     #8733 221D   infin    #8734 221E ang      #8736 2220   and      #8743 2227   or       #8744 2228   " +
            "cap      #8745 2229   cup      #8746 222A   int      #8747 222B there4   #8756 2234   sim      #8764 223C   " +
            "cong     #8773 2245   asymp    #8776 2248   ne       #8800 2260   equiv    #8801 2261 le       #8804 2264   " +
            "ge       #8805 2265   sub      #8834 2282   sup      #8835 2283   nsub     #8836 2284   sube     #8838 2286 " +
            "supe     #8839 2287   oplus    #8853 2295   otimes   #8855 2297   perp     #8869 22A5   sdot     #8901 22C5   " +
            "lceil    #8968 2308 rceil    #8969 2309   lfloor   #8970 230A   rfloor   #8971 230B   lang     #9001 2329   " +
            "rang     #9002 232A   loz      #9674 25CA spades   #9824 2660   clubs    #9827 2663   hearts   #9829 2665   " +
            "diams    #9830 2666 quot    #34   0022   amp     #38   0026   lt      #60   003C   gt      #62   003E   " +
            "OElig   #338  0152   oelig   #339  0153 Scaron  #352  0160   Yuml    #376  0178   circ    #710  02C6   " +
            "tilde   #732  02DC   ensp    #8194 2002   emsp    #8195 2003 thinsp  #8201 2009   zwnj    #8204 200C   " +
            "zwj     #8205 200D   lrm     #8206 200E   rlm     #8207 200F   ndash   #8211 2013 mdash   #8212 2014   " +
            "lsquo   #8216 2018   rsquo   #8217 2019   sbquo   #8218 201A   ldquo   #8220 201C   rdquo   #8221 201D " +
            "bdquo   #8222 201E   dagger  #8224 2020   Dagger  #8225 2021   permil  #8240 2030   lsaquo  #8249 2039   " +
            "rsaquo  #8250 203A euro    #8364 20AC";
    private static final int RAW_HTML_ENTITY_TABLE_HASHCODE = -301953893;

    /**
     * Keyed both by entity name (for example "nbsp") and by numeric form with its leading '#' (for
     * example "#160"), so `replaceHtmlEntities` can look up whatever follows '&' directly.
     */
    private static final Map<String, Character> HTML_ENTITY_TO_UNICODE_MAP = new HashMap<>();
    /**
     * Maps each character back to its entity name. If a character appeared twice in the table, the
     * later name would win, because put overwrites.
     */
    private static final Map<Character, String> UNICODE_TO_HTML_ENTITY_MAP = new HashMap<>();

    /**
     * Appended to the style attribute of the images built in `getFirstPictureasHtml` and
     * `generatePicturesAndLinks`. The quick-viewer image does not get it.
     */
    public static final String IMAGE_ROUNDED_STYLE = "border-radius: 12%;";


    /*
     * Fills the lookup maps: entity name and numeric entity both map to the character,
     * the character maps back to the entity name.
     */
    static {
        // Splits on runs of whitespace. The table must not start with whitespace, or split would
        // yield an empty first token and shift every triple by one. The token count must be a
        // multiple of three, or parts[i + 2] throws during class initialization.
        String[] parts = RAW_HTML_ENTITY_TABLE.split("[\\s]++");
        for (int i = 0; i < parts.length; i += 3) {
            // The third token of each triple is hex. For the first triple "nbsp #160 00A0", "00A0"
            // parses to 160, so both "nbsp" and "#160" map to that character and it maps back to
            // "nbsp".
            char c = (char) Integer.parseInt(parts[i + 2], 16);
            HTML_ENTITY_TO_UNICODE_MAP.put(parts[i], c);
            HTML_ENTITY_TO_UNICODE_MAP.put(parts[i + 1], c);
            UNICODE_TO_HTML_ENTITY_MAP.put(c, parts[i]);
        }
    }

    /*
     * Replace all HTML entities (like &uuml;) in input by their unicode character.
     */
    public static String replaceHtmlEntities(String input) {
        // Scans character by character. A '&' is replaced only when the text up to the next ';' is
        // a known key; otherwise the '&' is copied and scanning resumes at the next character. For
        // example "&nbsp;x" yields the 160 character followed by 'x', while "&foo;" and "&#xA0;"
        // stay unchanged because hex numeric forms are not keys. A null input throws at
        // input.length().
        StringBuilder sb = new StringBuilder();
        int from = input.length();
        for (int i = 0; i < from; i++) {
            char c = input.charAt(i);
            if (c == '&') {
                // Finds the first ';' at or after the '&', however far away. Text such as "a & b;
                // c" is therefore tested with the key " b", which is not found, so it is left as
                // is.
                int j = input.indexOf(';', i);
                if (j >= 0) {
                    Character entity = HTML_ENTITY_TO_UNICODE_MAP.get(input.substring(i + 1, j));
                    if (entity != null) {
                        sb.append(entity.charValue());
                        // Sets i to the ';' so that the loop increment continues right after the
                        // entity.
                        i = j;
                        continue;
                    }
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Inverse of `replaceHtmlEntities` for named forms. Every character in the reverse map,
     * including '&', '<', '>' and '"', becomes "&name;"; all other characters pass through
     * unchanged. For example "<a>" becomes "&lt;a&gt;".
     */
    public static String quoteHtml(String input) {
        StringBuilder sb = new StringBuilder();
        for (char c : input.toCharArray()) {
            String entity = UNICODE_TO_HTML_ENTITY_MAP.get(Character.valueOf(c));
            if (entity == null) {
                sb.append(c);
            } else {
                sb.append('&').append(entity).append(';');
            }
        }
        return sb.toString();
    }

    /**
     * Generates HTML tag for PictureView for Article List of all Articles
     *
     * @param picturePath
     * @param textViewHeight
     * @return
     */
    public static String getFirstPictureasHtml(String picturePath, int textViewHeight) {
        String bild = "";

        // An empty path yields an empty string so callers can concatenate the result
        // unconditionally. A null path throws here.
        if (!picturePath.equals("")) {
            // The image is 1.2 times the text view height, truncated to int and capped at 200. For
            // example, height 100 gives 120, and height 200 gives 240, which becomes 200.
            int size = (int) (1.2 * textViewHeight);
            // Image size is capped at 200px
            int imageSize = 200 < size ? 200 : size;
            bild = "<img width=\"" + imageSize + "\" height=\"" + imageSize
                    + "\"  " + "src=\"" + picturePath + "\" style=\"float:left;margin:0 5px 0 0;" + IMAGE_ROUNDED_STYLE + "\">";
        }

        return bild;
    }

    /**
     * Generates HTML tag for Picture Art and adds to text if a picture is available for screen rotation or loading of
     * Images
     *
     * @param picturePath
     * @param imageSize
     * @return HTMl Tag for Picture if one available
     */

    public static String getFirstPictureInQuickTextViewerasHtml(String picturePath, int imageSize) {
        String picture = "";
        if (!picturePath.equals("")) {
            // Margin is a tenth of the image size using integer division on all four sides. For
            // example, size 150 gives 15px and size 5 gives 0px.
            String padding = (imageSize / 10) + "px";
            picture = "<img width=\"" + imageSize + "\" height=\"" + imageSize + "\"  " +
                    "src=\"" + picturePath + "\" " +
                    " style=\"float:left;margin:" + padding + " " + padding + " " + padding + " " + padding + ";\">";
        }
        return picture;
    }

    public static String generatePicturesAndLinks(String text, AppProperties props, int width) {
        // Uses the Wikipedia-links setting from the properties as the useOnlineData flag.
        return generatePicturesAndLinks(text, props, width, props.isAllowWikipediaLinks());

    }


    /**
     * Generates links and Pictures for Article
     *
     * @param inhalt
     * @return
     */
    public static String generatePicturesAndLinks(String inhalt, AppProperties props, int width, boolean useOnlineData) {
        // Builds the output by splicing: for each link, the text from the cursor up to the link
        // start is copied, then the generated HTML is added, and the cursor moves to the link end
        // plus 2. For example, a link starting at 2 and ending at 5 copies text 0..2 and resumes
        // at 7. Links must therefore come in ascending, non-overlapping order, or substring throws
        // StringIndexOutOfBoundsException.
        List<TextLink> links = WikiTextFunctions.getLinksFromText(inhalt, HistoryData.getIndexEvents());
        StringBuffer generatedResult = new StringBuffer();
        int anzLinks = 0;
        int anfang = 0;
        SourceType sourceType = props.getSourceType();
        int endeNeuerBegin = 0;
        // Images alternate sides, starting with the right, and the flag flips only when an image
        // is actually added.
        boolean rechts = true;
        for (anzLinks = 0; anzLinks < links.size(); anzLinks++) {
            anfang = links.get(anzLinks).getAuschnittanfang();
            // Ende ist das Ende des interessanten Bereiches des Clips.
            // Beim nächsten Durchlauf wird es inkl. der ]]-Zeichen übersprungen:
            int ende = links.get(anzLinks).getAusschnittende();
            String lText = links.get(anzLinks).getLinkAnzeige();
            String lTarget = links.get(anzLinks).getLinkValue();
            String imageWikiId = links.get(anzLinks).getImageWikiId();
            boolean vorhanden = links.get(anzLinks).isbChronicaArticelvorhanden();
            if (imageWikiId == null)
                imageWikiId = "";
            String link = "";
            // Three cases are handled. An existing article with no image id gets a plain link. A
            // missing article gets a Wikipedia link when online data is allowed, otherwise bold
            // text only. An existing article with an image id gets a link and, when an image path
            // is found, an image tag after it.
            if (vorhanden && imageWikiId.isEmpty()) {
                // es gibt einen Chronica Artikel zum Bild, aber kein Bild.
                link = createLinkHtml(sourceType, lText, lTarget);
            } else {
                if (!vorhanden) {
                    // kein Chronica Artikel vorhanden
                    if (useOnlineData) {
                        // Kein Chronica Artikel vorhanden, nur Online wird der Link bereit gestellt
                        link = getLinkOnline(lText, lTarget);
                    } else {
                        // kein chronica Artikel
                        link = "<b>" + lText + "</b>";
                    }
                } else {
                    if (!imageWikiId.isEmpty()) {
                        String bildPfad = getImagePath(props, lTarget);
                        // Margins are a tenth of the image width. With width 200 a right-floated
                        // image gets "20px 0 20px 20px", leaving no margin on its outer edge and
                        // 20px on the side facing the text; the left-floated case mirrors this.
                        int padding = (width / 10);
                        link = createLinkHtml(sourceType, lText, lTarget);
                        if (!bildPfad.isEmpty()) {
                            // Bilder abwechselnd rechts und links anordnen
                            String bildText = rechts ? " style=\"float:right;clear:right;margin:" + padding + "px 0 " + padding + "px " + padding + "px;" + IMAGE_ROUNDED_STYLE + "\"" :
                                    " style=\"float:left;clear:left;margin:" + padding + "px " + padding + "px " + padding + "px 0;" + IMAGE_ROUNDED_STYLE + "\"";
                            String bild = "<img width=\"" + width + "\" height=\"" + width + "\"  " + "src=\"" + bildPfad
                                    + "\" " + bildText + ">";
                            link += bild;
                            rechts = !rechts;
                        }
                    }

                }

            }
            generatedResult.append(inhalt.substring(endeNeuerBegin, anfang)).append(link);
            endeNeuerBegin = ende + 2;
        }
        // Copies the tail after the last link. With no links, this returns the whole input.
        generatedResult.append(inhalt.substring(endeNeuerBegin));
        return generatedResult.toString();
    }

    private static String createLinkHtml(SourceType sourceType, String lText, String lTarget) {
        // Online sources link to Wikipedia; every other source type uses the chronica scheme.
        return sourceType == SourceType.ONLINE ? getLinkOnline(lText, lTarget) : getChronicaLinkTag(lText, lTarget);
    }

    private static String getImagePath(AppProperties props, String lTarget) {
        // In online mode, every occurrence of the local images directory is stripped from the
        // path. A '#' is then encoded as "%23" so that it is not read as the start of a URL
        // fragment. An empty path is returned unchanged and means no image.
        String bildPfad = ImageFetcher.getInstance(props).getPicturePathForHTML(lTarget, false, WebImageType.NORMAL);
        if (props.getSourceType() == SourceType.ONLINE && !bildPfad.isEmpty()) {
            bildPfad = bildPfad.replace(props.getImagesPath(), "");
            if (bildPfad.contains("#"))
                bildPfad = bildPfad.replace("#", URLEncoder.encode("#"));
        }
        return bildPfad;
    }

    /**
     * Generates links for Article
     *
     * @param inhalt Text to put out
     * @return String with HTML Tags
     */
    public static String generateLinks(String inhalt, SourceType sourceType) {
        // Uses the same splicing as `generatePicturesAndLinks`, including the end-plus-2 cursor
        // and the ordering requirement, but never adds images. Existing articles get a link
        // according to the source type; all others become bold text.
        List<TextLink> links = getTextLinks(inhalt);
        StringBuffer linkBuf = new StringBuffer();
        int anzLinks;
        int anfang = 0; // absoluter Beginn des Abschnitts
        int endeNeuerBegin = 0;
        for (anzLinks = 0; anzLinks < links.size(); anzLinks++) {
            anfang = links.get(anzLinks).getAuschnittanfang();
            int ende = links.get(anzLinks).getAusschnittende();
            String lText = links.get(anzLinks).getLinkAnzeige();
            String lTarget = links.get(anzLinks).getLinkValue();
            boolean vorhanden = links.get(anzLinks).isbChronicaArticelvorhanden();
            String link = "";
            if (vorhanden) {
                link = createLinkHtml(sourceType, lText, lTarget);
            } else if (!vorhanden) {
                // es gibt keinen Chronica Artikel dazu.
                link = "<b>" + lText + "</b>";
            }
            linkBuf.append(inhalt.substring(endeNeuerBegin, anfang)).append(link);
            endeNeuerBegin = ende + 2;
        }
        linkBuf.append(inhalt.substring(endeNeuerBegin));
        return linkBuf.toString();
    }

    public static List<TextLink> getTextLinks(String inhalt) {
        // Passes the index events from `HistoryData` so that the extracted links can tell whether
        // an article exists.
        return WikiTextFunctions.getLinksFromText(inhalt, HistoryData.getIndexEvents());
    }

    private static String getChronicaLinkTag(String lText, String lTarget) {
        // Link target and text are inserted as given, without escaping. The "chronica:" scheme
        // identifies internal article links.
        return "<a href=\"chronica:" + lTarget + "\">" + lText + "</a>";
    }

    /**
     * Generates for an online Article Links to Wikipedia Articles
     *
     * @param lText
     * @param lTarget
     * @return
     */
    private static String getLinkOnline(String lText, String lTarget) {
        // Uses the "wikipedia:" scheme, with target and text inserted as given.
        return "<a href=\"wikipedia:" + lTarget + "\">" + lText + "</a>";
    }

    public static void modifyWikiSectionNames(WikiText wText) {
        String temp;
        // Rewrites each section name in place on the given `WikiText`.
        for (int anzSections = 0; anzSections < wText.sectionSize(); anzSections++) {
            temp = wText.getWikisections().get(anzSections).getSectionName();
            // Order matters: the longer double-escaped forms must be replaced before "&amp;amp;"
            // becomes "&". Otherwise "&amp;amp;ndash;" would become "&ndash;" instead of "-".
            // Also, "&amp;quot;" deliberately stays an entity, "&quot;".
            temp = temp.replace("&amp;amp;ndash;", "-");
            temp = temp.replace("&amp;amp;mdash;", "-");
            temp = temp.replace("&amp;#039;", "'");
            temp = temp.replace("&amp;quot;", "&quot;");
            temp = temp.replace("&amp;amp;nbsp;", " ");
            temp = temp.replace("&amp;amp;", "&");
            temp = temp.replace("&amp;", "&");
            // Underscores become spaces, so "First_Part" reads "First Part".
            temp = temp.replace("_", " ");
            wText.getWikisections().get(anzSections).setSectionName(temp);
        }
    }

    /**
     * Decodes the HTML characters that occur in webpage-text body
     *
     * @param bodyText
     * @return
     */
    public static String escapeHTMLChars(String bodyText) {
        // escaped numeric entities wiederherstellen
        String resultString = bodyText.replace("&amp;#", "&#");
        return StringEscapeUtils.unescapeHtml4(resultString);
    }

    /***
     * Adding some Styling html elements around text to display
     *
     * @param textToAdopt text to show
     * @param fontname    fontanme to be placed as custom Font
     * @param textcolor   text color in RGB HTML format
     * @param linkcolor   link color text in RGB HTML format
     * @return text with added general elements around
     */
    public static String addGlobalStyling(String textToAdopt, String fontname, String textcolor, String linkcolor) {
        // Builds a full HTML page. The font file is loaded from the app's asset fonts directory
        // under the alias MyFont, and body text and link colours are set from the arguments. All
        // arguments are inserted into the CSS and body without escaping.
        return "<html><head><style type=\"text/css\">" +
                "@font-face {" +
                "    font-family: MyFont;" +
                "    src: url(\"file:///android_asset/fonts/" + fontname + "\")" +
                "}" +
                "body {" +
                "    font-family: MyFont;" +
                "    font-size: medium;" +
                "    color: " + textcolor + ";" +
                "    text-align: justify;" +
                "}" +
                "a {" +
                "    color:" + linkcolor + ";" +
                "    text-decoration:none;" +
                "}" +
                "</style></head>" +
                "<body>" + textToAdopt + "</body></html>";

    }

    /**
     * Adds Meta html Tag to html string specifying Content type and charset
     *
     * @return
     */
    public static String getMetaTag() {
        // Returns only the tag with a fixed UTF-8 charset; the caller must insert it into a
        // document itself.
        return "<meta http-equiv=\"content-type\"" +
                "content=\"text/html; charset=utf-8\" />";
    }
}
