/*
 * Converts wiki markup into HTML fragments for display. modifyWikiText applies a one-off source
 * correction and then picks a pipeline by text type and language code. The German, Spanish and
 * English pipelines run fixed sequences: they decode entities, drop tables, templates, galleries,
 * file and category links, ref tags and comments with nesting-aware scanners, then turn headings
 * into H2/H3 tags, asterisks into line breaks and quote runs into bold, and outside summary mode
 * enlarge the first letter; modifyWikiTextOthers instead lets the WikiTemplates list decide for
 * each template whether to delete, format, replace or convert it. The order of steps matters,
 * because the later general removals would delete what earlier steps convert. getLinksFromText
 * extracts [[...]] links as TextLink objects, getSummaryHtml builds summary HTML from the data
 * loader or from older summary text, and no method keeps state between calls.
 */
package ixmetec.chronicbrowser.textviewer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.database.DataLoaderService;
import ixmetec.chronicbrowser.model.Event;

/**
 * Has no instance fields; the instance methods read and return only their arguments and the two
 * constants below.
 */
public class WikiTextFunctions {

	/**
	 * Tag names passed to replaceTitel: replaceHeaders maps three to eight '=' to H3 and "==" to
	 * H2, while modifyWikiTextOthers maps every level, "==" included, to H3.
	 */
	public static final String HEADERSMALLTAG = "H3";
	public static final String HEADERTAG = "H2";

	/**
	 * Diese Funktion liefert alle Links [[...]] eines Ausschnitts mit
	 * Linkwert und Anzeigetext
	 * 
	 * @param ausschnitt
	 * @return
	 */
	public static List<TextLink> getLinksFromText(String ausschnitt) {

		// Scans left to right: start is where the next "[[" search begins, and it moves to the
		// closing "]]" after each link, so links come back in text order and never overlap.
		int start = 0;

		boolean linkVorhanden = true;
		List<TextLink> alTextLinks = new ArrayList<>();
		while (linkVorhanden) {
			int auschnittanfang = ausschnitt.indexOf("[[", start);
			// When no "[[" is left, auschnittanfang is -1 and this search starts at 0; the -1
			// tests below end the loop in that case, and also when an opener has no closing
			// bracket pair after it.
			int auschnittende = ausschnitt.indexOf("]]", auschnittanfang);

			if (auschnittanfang < auschnittende && auschnittanfang != -1 && auschnittende != -1) {

				// Example: for "ab[[Rom|Stadt]]" the opener is at 2 and the closer at 13, so
				// linktext is "Rom|Stadt" and the stored positions are 2 and 13, the starts of
				// both bracket pairs.
				String linktext = ausschnitt.substring(auschnittanfang + 2, auschnittende);
				String linkValue = "";
				String linkAnzeige = "";
				// Closing HTML tags are masked only for this test, so "[[<b>Rom</b>]]" is not
				// split at the slash of "</b>"; the split below still works on the unmasked text.
				String testlinktext = linktext.replace("</", "");
				if (testlinktext.contains("|") || testlinktext.contains("/")) {

					// A "|" at index 0, or no "|" at all, falls back to the first "/". Example:
					// "Rom|Stadt" gives value "Rom" and display "Stadt", "Rom/Stadt" gives the
					// same pair, and "Rom" alone is used for both.
					int zwischenzeichen = linktext.indexOf("|");
					if (zwischenzeichen <= 0) {
						zwischenzeichen = linktext.indexOf("/");
					}
					linkValue = linktext.substring(0, zwischenzeichen);
					linkAnzeige = linktext.substring(zwischenzeichen + 1, linktext.length());

				} else {
					linkAnzeige = linktext;
					linkValue = linkAnzeige;
				}

				TextLink textlink = new TextLink();
				textlink.setLinkAnzeige(linkAnzeige);
				textlink.setLinkValue(linkValue);
				textlink.setAusschnitt(linktext);
				textlink.setAuschnittanfang(auschnittanfang);
				textlink.setAusschnittende(auschnittende);

				alTextLinks.add(textlink);
				start = auschnittende;

			} else {
				linkVorhanden = false;
			}

		}

		return alTextLinks;
	}

	/**
	 * Same scan as the public overload, plus a lookup in linkedevents, keyed by link text, that
	 * marks links pointing at a known event and copies that event's wiki id into the link.
	 */
	static List<TextLink> getLinksFromText(String ausschnitt, Map<String, Event> linkedevents) {

		int start = 0;

		boolean linkVorhanden = true;
		List<TextLink> alTextLinks = new ArrayList<>();
		while (linkVorhanden) {
			int auschnittanfang = ausschnitt.indexOf("[[", start);
			int auschnittende = ausschnitt.indexOf("]]", auschnittanfang);

			if (auschnittanfang < auschnittende && auschnittanfang != -1 && auschnittende != -1) {

				String linktext = ausschnitt.substring(auschnittanfang + 2, auschnittende);
				String linkValue = "";
				String linkAnzeige = "";
				String testlinktext = linktext.replace("</", "");
				if (testlinktext.contains("|") || testlinktext.contains("/")) {

					int zwischenzeichen = linktext.indexOf("|");
					if (zwischenzeichen <= 0) {
						zwischenzeichen = linktext.indexOf("/");
					}
					linkValue = linktext.substring(0, zwischenzeichen);
					linkAnzeige = linktext.substring(zwischenzeichen + 1);

				} else {
					linkAnzeige = linktext;
					linkValue = linkAnzeige;
				}

				TextLink textlink = new TextLink();
				textlink.setLinkAnzeige(linkAnzeige);
				textlink.setLinkValue(linkValue);
				textlink.setAusschnitt(linktext);
				textlink.setAuschnittanfang(auschnittanfang);
				textlink.setAusschnittende(auschnittende);

				// Precedence: a value containing the question-mark run gets the id "unknown";
				// otherwise a display-text match wins and also overwrites the value with the
				// display text, so "[[Rom|Stadt]]" with key "Stadt" ends with value "Stadt"; only
				// then is the value tried. Links matching none of these are added without id or
				// flag being set.
				if (textlink.getLinkValue().contains("?????")) {
					textlink.setImageWikiId("unknown");
					textlink.setbChronicaArticelvorhanden(true);
				} else if (linkedevents.containsKey(textlink.getLinkAnzeige())) {
					textlink.setImageWikiId(linkedevents.get(textlink.getLinkAnzeige()).getWikiId());
					textlink.setLinkValue(textlink.getLinkAnzeige());
					textlink.setbChronicaArticelvorhanden(true);
				} else if (linkedevents.containsKey(textlink.getLinkValue())) {
					textlink.setImageWikiId(linkedevents.get(textlink.getLinkValue()).getWikiId());
					textlink.setbChronicaArticelvorhanden(true);
				}

				alTextLinks.add(textlink);
				start = auschnittende;

			} else {
				linkVorhanden = false;
			}

		}

		return alTextLinks;
	}

	/**
	 * The marker is used as a regex around one capture group that cannot hold '='. The matcher
	 * keeps running over the original text while each hit replaces every copy of the whole heading
	 * in the working copy. Example: marker "===" turns "===Rom===" into "<H3>Rom</H3>"; a heading
	 * with '=' inside its text is left as it is.
	 */
	public String replaceTitel(String sWikitext, String marker, String HTMLmarker) {

		String pattern = marker + "([^=]+)" + marker;
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(sWikitext); // get a matcher object

		while (m.find()) {

			String text = m.group(1); // Inhalt zwischen den Markern

			sWikitext = sWikitext.replace(marker + text + marker, "<" + HTMLmarker + ">" + text + "</" + HTMLmarker
					+ ">");

		}
		return sWikitext;
	}

	public String convertGregDates(String sWikiText, String JULGREGDATUM) {

		// Wrapping the name in "{{" and "|" means only calls with parameters match. Each pass
		// replaces every copy of the first template found, and the loop ends once no template with
		// a following "}}" is left.
		JULGREGDATUM = "{{" + JULGREGDATUM + "|";
		boolean bdateAvailable = true;

		while (bdateAvailable) {
			// Example: "x{{JULGREGDATUM|1|2|1500}}" becomes "x1.2.1500".
			int anfang = sWikiText.indexOf(JULGREGDATUM);
			bdateAvailable = false;
			if (anfang > -1) {
				int ende = sWikiText.indexOf("}}", anfang);
				if (ende > 0) {
					bdateAvailable = true;

					ende = ende + 2;
					String sGefundenestück = sWikiText.substring(anfang, ende);

					String sDatum = sGefundenestück;
					sDatum = sDatum.replace(JULGREGDATUM, "");
					sDatum = sDatum.replace("}}", "");

					// StringTokenizer drops empty fields: "{{JULGREGDATUM||2|1500}}" gives day
					// "2", month "1500" and an empty year, and any field after the third is
					// ignored.
					StringTokenizer st = new StringTokenizer(sDatum, "|");
					String sTag = "";
					String sMonat = "";
					String sJahr = "";
					if (st.hasMoreTokens()) {
						sTag = st.nextToken();
					}
					if (st.hasMoreTokens()) {
						sMonat = st.nextToken();
					}
					if (st.hasMoreTokens()) {
						sJahr = st.nextToken();
					}

					sWikiText = sWikiText.replace(sGefundenestück, sTag + "." + sMonat + "." + sJahr);
					continue;
				}
			}
			bdateAvailable = false;
		}
		return sWikiText;
	}

	public String convertKlammermitParameter(String sWikiText, String name) {

		// Only calls with at least one parameter match, because "|" is part of the search text.
		// Each pass replaces every copy of the template found, and the loop ends when no match or
		// no following "}}" is left.
		name = "{{" + name + "|";
		boolean bdateAvailable = true;

		while (bdateAvailable) {
			int anfang = sWikiText.indexOf(name);
			bdateAvailable = false;
			if (anfang > 0) {
				int ende = sWikiText.indexOf("}}", anfang);
				if (ende > 0) {
					bdateAvailable = true;
					ende = ende + 2;
					String sGefundenestück = sWikiText.substring(anfang, ende);
					String sTemp = "";

					sTemp = sGefundenestück;
					sTemp = sTemp.replace(name, "");
					sTemp = sTemp.replace("}}", "");
					// Example: "x{{name|a|b}}" becomes "xa, b". A template at index 0 is not
					// converted.
					sTemp = sTemp.replace("|", ", ");

					sWikiText = sWikiText.replace(sGefundenestück, sTemp);
					bdateAvailable = true;
					continue;
				}
			}
			bdateAvailable = false;

		}
		return sWikiText;

	}

	/**
	 * Entfernt (auch verschachtelte) Bereiche, die mit vorndetext + mittetext
	 * beginnen und mit dem passenden endetext enden
	 */
	public String removeText2(String sWikiText, String vorndetext, String mittetext, String endetext) {

		// Each outer pass removes the first region that starts with vorndetext + mittetext.
		// Nesting is tracked only through further vorndetext openers, so with mittetext "Infobox"
		// the block "{{Infobox ... {{x}} ... }}" goes as a whole. If a region never balances, the
		// method stops and leaves that region and every later one in place.
		boolean bsprachverweis = true;
		while (bsprachverweis) {
			int anfangindex = sWikiText.indexOf(vorndetext + mittetext);
			int mitteindex = anfangindex + mittetext.length() + vorndetext.length();
			if (anfangindex > -1) {
				int anzahlanfang = 1;
				int anzahlende = 0;
				boolean bsuchen = true;
				// Counts openers against closers from just after the region's opener until they
				// balance; mitteindex then points just past the matching closer. Example:
				// "a{{x{{y}}z}}b" with "{{", "" and "}}" counts two openers, closes at 7 and 10,
				// and becomes "ab".
				while (bsuchen) {
					int mitteanfang = sWikiText.indexOf(vorndetext, mitteindex);
					int endindex = sWikiText.indexOf(endetext, mitteindex);
					if (endindex == -1) {
						// wenn kein Ende gefunden
						bsprachverweis = false;
						bsuchen = false;
					} else if (mitteanfang < endindex && mitteanfang != -1) {
						anzahlanfang++;
						mitteindex = mitteanfang + vorndetext.length();
					} else if ((mitteanfang > endindex && endindex != -1)
							|| (mitteanfang == -1 && endindex != -1)) {
						anzahlende++;
						mitteindex = endindex + endetext.length();
					} else if (mitteanfang < 0) {
						bsuchen = false;
					}

					if (anzahlende == anzahlanfang) {
						sWikiText = sWikiText.substring(0, anfangindex) + sWikiText.substring(mitteindex, sWikiText.length());
						bsuchen = false;
					}
				}
			} else {
				bsprachverweis = false;
			}

		}
		return sWikiText;
	}

	private String EinWort_aus_geschweifter_Klammer(String sWikiText, String name) {
		// ersetzt die Vorlage durch ihr erstes Wort
		boolean bVorlagevorhanden = true;
		while (bVorlagevorhanden) {
			try {
				int ende = 0;
				int posname = sWikiText.indexOf(name);
				int ende2 = sWikiText.indexOf("}}", posname + name.length());
				int ende3 = sWikiText.indexOf("|", posname + name.length());
				if (ende3 > 0) {
					if (ende3 < ende2) {
						ende = ende3;
					} else {
						ende = ende2;
					}
				} else {
					ende = ende2;
				}

				if (posname >= 0 && ende >= 0) {
					String sLinkname = sWikiText.substring(posname + name.length(), ende);
					ende2 = ende2 + 2;
					String altvorlage = sWikiText.substring(posname, ende2);
					sWikiText = sWikiText.replace(altvorlage, sLinkname);
				} else {
					bVorlagevorhanden = false;
				}
			} catch (Exception e) {
				bVorlagevorhanden = false;
			}
		}
		return sWikiText;
	}

	public String removeText(String WikiText, String vorndetext, String endetext) {

		// Unlike removeText2, this does not track nesting: each span runs from an opener to the
		// first endetext after it. Spans are collected first, then every copy of each is deleted.
		// Scanning resumes right after the opener, and an opener without an end is kept. Example:
		// with "{{Infobox" and "\r\n}}\r\n", an infobox is cut through the line that holds only
		// "}}", even when inner templates close earlier.
		int Startposition = 0;
		boolean bStartvokommen;

		List<String> lVerworfenerteil = new ArrayList<>();

		bStartvokommen = true;
		while (bStartvokommen) {
			// suche wieder nach dem Anfang
			int startbereich = WikiText.indexOf(vorndetext, Startposition);
			if (startbereich > -1) {
				Startposition = startbereich + vorndetext.length();
				int Ende = WikiText.indexOf(endetext, Startposition);
				if (Ende > -1) {
					String sDarauszuloschen = WikiText.substring(startbereich, Ende + endetext.length());
					lVerworfenerteil.add(sDarauszuloschen);
				}
			} else {
				bStartvokommen = false;
			}
		}

		for (int i = 0; i < lVerworfenerteil.size(); i++) {
			String sSuchwert = lVerworfenerteil.get(i).toString();
			WikiText = WikiText.replace(sSuchwert, "");
		}
		return WikiText;
	}

	public String modifyWikiText_EN(String wikiText, boolean bSummary) {
		HtmlManipulator mk = new HtmlManipulator();
		// Emptiness is checked before entity replacement; an empty text skips the whole pipeline
		// and only passes through the final cleanup calls.
		boolean bLeer = wikiText.equals("");

		wikiText = mk.replaceHtmlEntities(wikiText);
		wikiText = mk.replaceHtmlEntities(wikiText);
		wikiText = mk.replaceHtmlEntities(wikiText);

		if (!bLeer) {

			wikiText = wikiText.replace("{CR}", "<br>");
			// Tables and parenthesised templates go first, so the steps below never see their
			// inner templates and links; "({{...}})" is removed together with its parentheses.
			wikiText = removeText2(wikiText, "{|", "", "|}");
			wikiText = removeText2(wikiText, "({{", "", "}})");

			// Language and nihongo templates are reduced to one word here, before the general "{{"
			// removal further down deletes every remaining template.
			wikiText = behandle_sprachverweise(wikiText, "lang");
			wikiText = EinWort_aus_geschweifter_Klammer(wikiText, "{{nihongo|");
			wikiText = EinWort_aus_geschweifter_Klammer(wikiText, "{{Nihongo|");

			wikiText = removeText2(wikiText, "<gallery", "", "</gallery>");
			wikiText = convertGregDates(wikiText, "JULGREGDATUM");
			// Anchor tags become plain link text before template and link removal.
			wikiText = hreflinks2textonly(wikiText);

			wikiText = removeText2(wikiText, "{{", "Dablink", "}}");
			wikiText = removeText2(wikiText, "{{", "Linkbox", "}}");
			wikiText = removeText2(wikiText, "{{", "Infobox", "}}");

			// Also cuts any "{{Infobox" block up to a line that holds only "}}", this time without
			// nesting; see removeText.
			wikiText = removeText(wikiText, "{{Infobox", "\r\n}}\r\n");
			// Bilder, Bildunterschriften und Kategorien löschen
			wikiText = removeText2(wikiText, "[[", "Image:", "]]");
			wikiText = removeText2(wikiText, "[[", "File:", "]]");
			wikiText = removeText2(wikiText, "[[", "Category:", "]]");

			// Removes ref elements with their content, and self-closing ones; any tag whose name
			// starts with "ref" matches the opener.
			wikiText = removeTag(wikiText, "ref");

			// Quote templates are rewritten into HTML before the general template removal below,
			// which would otherwise delete them together with their text. Example:
			// "{{quote|Hallo}}" becomes "<br><br>\"<i>Hallo\"</i><br><br>".
			wikiText = removeUmklammerung(wikiText, "{{quote|", "}}", "<br><br>\"<i>",
					"\"</i><br><br>");

			wikiText = removeUmklammerung(wikiText, "{{blockquote|", "}}", "<br><br>",
					"<br><br>");

			// Every template still left is removed, nested ones included; an unbalanced "{{" stops
			// this step, and its braces are later stripped by bastelkorrekturenPost.
			wikiText = removeText2(wikiText, "{{", "", "}}");

			wikiText = removeText2(wikiText, "<!--", "", "-->");

			wikiText = wikiText.replace("<nowiki>", "");
			wikiText = wikiText.replace("</nowiki>", "");

			wikiText = replaceHeaders(wikiText);
			wikiText = wikiText.replace("::''", "''");
			wikiText = wikiText.replace("&amp;amp;nbsp;", " ");
			// A run of four apostrophes is deleted before the bold conversion, because the "''"
			// pass would otherwise turn it into an empty "<b></b>".
			wikiText = wikiText.replace("''''", "");

			/** ************ Listen aufbauen ********************* **/
			if (bSummary) {
				// Summary mode turns every "*" into a line break, list markers and other asterisks
				// alike; "(*" is parked under a placeholder so it survives. Full-text mode
				// converts only "* ", so an asterisk not followed by a space stays.
				wikiText = wikiText.replace(":Kategorie:", "");
				wikiText = wikiText.replace("(*", "(_)(_)");
				wikiText = wikiText.replace("*", "<br>"); // bullet
				wikiText = wikiText.replace("(_)(_)", "(*");

			} else {
				wikiText = wikiText.replace("(*", "_-_-_-_");
				wikiText = wikiText.replace("* ", "<br> "); // bullet
				wikiText = wikiText.replace("_-_-_-_", "(*");
			}

			wikiText = clearTagWithValue(wikiText, "onlyinclude");
			wikiText = firstCharacterUpperCase(bSummary, wikiText);

			// Longer markers go first: on "'''a'''" a "''" pass would pair the wrong apostrophes
			// and give "<b>'a</b>'". Apostrophe runs both become bold, and doubled double quotes
			// shrink to single ones.
			wikiText = replaceAussenText(wikiText, "\"\"\"", "\"\"\"", "<b>", "</b>");
			wikiText = replaceAussenText(wikiText, "\"\"", "\"\"", "\"", "\"");
			wikiText = replaceAussenText(wikiText, "'''", "'''", "<b>", "</b>");
			wikiText = replaceAussenText(wikiText, "''", "''", "<b>", "</b>");

			wikiText = wikiText.replace("&lt;", "");
			wikiText = wikiText.replace("&gt;", "");
			wikiText = wikiText.replace("&amp;quot;", "\"");
			wikiText = wikiText.replace("&quot;", "\"");
			wikiText = wikiText.replace("(;", "");
			wikiText = wikiText.replace("&amp;amp;ndash;", "-");
			wikiText = wikiText.replace("__NOTOC__", "");

		}

		// Empty "[]" pairs are removed first, then any remaining "{{" and "}}"; the Spanish
		// pipeline applies the two in the opposite order, and the German one applies only the
		// first.
		return bastelkorrekturenPost(modifyWikiTextForAllPost(wikiText));
	}

	private String replaceHeaders(String htmlText) {
		// Markers run from longest to shortest because the "==" pattern would otherwise match
		// inside a longer heading: on "===Rom===" it would produce "=<H2>Rom</H2>=".
		htmlText = replaceTitel(htmlText, "========", HEADERSMALLTAG);
		htmlText = replaceTitel(htmlText, "=======", HEADERSMALLTAG);
		htmlText = replaceTitel(htmlText, "======", HEADERSMALLTAG);
		htmlText = replaceTitel(htmlText, "=====", HEADERSMALLTAG);
		htmlText = replaceTitel(htmlText, "====", HEADERSMALLTAG);
		htmlText = replaceTitel(htmlText, "===", HEADERSMALLTAG);
		htmlText = replaceTitel(htmlText, "==", HEADERTAG);
		return htmlText;
	}

	public String getSummaryHtml(String startKey, String endKey, AppProperties properties, int iDisplayType) {

		final DataLoaderService dataLoaderService = ChronicaApplication.getInstance().getDataLoaderService();
		// With a summary table, the events for the key range are converted directly. Otherwise the
		// older summary text goes through correctMonthes, which also runs the language pipeline,
		// before pictures and links are added. Both results start with the same charset meta tag.
		if (dataLoaderService.summaryTableExist()) {
			List events = dataLoaderService.getSummaryEvents(startKey, endKey);
			String result = "<meta http-equiv=\"content-type\"" + "content=\"text/html; charset=utf-8\" />"
					+ new SummaryEventsToHtmlConverter(properties, iDisplayType).convert(events);
			return result;
		} else {
			String summary = ChronicaApplication.getInstance().getDatabaseFunctions()
					.getSummaryOld(startKey, endKey);

			String sLanguage = properties.getAppLanguage();

			summary = correctMonthes(summary, sLanguage);

			String result = "<meta http-equiv=\"content-type\""
					+ "content=\"text/html; charset=utf-8\" />";
			result += HtmlManipulator.generatePicturesAndLinks(summary, properties, iDisplayType);

			return result;
		}
	}

	public String getHtmlForChronology(final WikiText wikiText) {
		return getHtml(wikiText);
	}

	public String getHtmlForTextviewer(final WikiText wikiText) {
		return getHtml(wikiText);
	}

	private String getHtml(final WikiText wikiText) {
		// Both public wrappers return the formatted text of whichever section the WikiText has
		// selected, so they differ only in name.
		return wikiText.getSection(wikiText.getSelectedSectionIndex()).getFormattedText();
	}

	public String correctMonthes(String summary, String sLanguage) {
		// Returns "" for null. For "en", a summary that begins with a month heading written as
		// "==Month===" gets a third '=' in front, so the "===" heading pattern matches both ends;
		// String.replace widens every copy. Example: "==May===\n..." becomes "===May===\n..." and
		// later "<H3>May</H3>". Every language other than "en" and "es" goes through the German
		// pipeline.
		if (summary == null) {
			return "";
		}

		if (sLanguage.equals("en")) {
			if (summary.startsWith("==January===")) {
				summary = summary.replace("==January===", "===January===");
			}
			if (summary.startsWith("==February===")) {
				summary = summary.replace("==February===", "===February===");
			}
			if (summary.startsWith("==March===")) {
				summary = summary.replace("==March===", "===March===");
			}
			if (summary.startsWith("==April===")) {
				summary = summary.replace("==April===", "===April===");
			}
			if (summary.startsWith("==May===")) {
				summary = summary.replace("==May===", "===May===");
			}
			if (summary.startsWith("==June===")) {
				summary = summary.replace("==June===", "===June===");
			}
			if (summary.startsWith("==July===")) {
				summary = summary.replace("==July===", "===July===");
			}
			if (summary.startsWith("==August===")) {
				summary = summary.replace("==August===", "===August===");
			}
			if (summary.startsWith("==September===")) {
				summary = summary.replace("==September===", "===September===");
			}
			if (summary.startsWith("==October===")) {
				summary = summary.replace("==October===", "===October===");
			}
			if (summary.startsWith("==November===")) {
				summary = summary.replace("==November===", "===November===");
			}
			if (summary.startsWith("==December===")) {
				summary = summary.replace("==December===", "===December===");
			}

			// Summary mode: every asterisk becomes a line break and no first letter is enlarged.
			summary = modifyWikiText_EN(summary, true);
		} else {

			if (sLanguage.equals("de")) {
				summary = modifyWikiText_DE(summary, true);
			} else if (sLanguage.equals("es")) {
				summary = modifyWikiText_ES(summary, true);
			} else if (sLanguage.equals("es")) {
				summary = modifyWikiTextOthers(summary, sLanguage);
			} else { // alle Anderen
				summary = modifyWikiText_DE(summary, true);
			}

		}

		return summary;
	}

	private String bastelkorrekturenPost(String wikiText) {

		// Removes every "{{" and "}}" still present, such as those of an unbalanced template at
		// which removeText2 stopped.
		wikiText = wikiText.replace("}}", "");
		wikiText = wikiText.replace("{{", "");

		return wikiText;
	}

	/**
	 * In seltenenfällen gibt es in schlecht gepflegtem wiki-code nötige
	 * korrekturen, wenn zum beisspiel doppelte { { auftauchen
	 */
	private String bastelkorrekturenPre(String name, String sWikiTextOrig, String schlagwortID, String sLanguage) {

		// Applies only to the German article with that exact name and keyword id "0"; collapsing
		// the doubled table opener lets the nesting count of removeText2 balance the table.
		if (sLanguage.equalsIgnoreCase("de") && name.equalsIgnoreCase("Völkerbund") && schlagwortID.equalsIgnoreCase("0")) {
			sWikiTextOrig = sWikiTextOrig.replace("{|{|", "{|");
		}

		return sWikiTextOrig;
	}

	private String removeTag(String WikiText, String sTAGNAME) {

		// The opener is "<" plus the name with no closing '>', so "<ref name=x>" matches. Matched
		// spans are collected first, then deleted everywhere; scanning resumes right after the
		// opener. Example: "a<ref name=x/>b" becomes "ab".
		String vorndetext = "<" + sTAGNAME;
		String endetext = "</" + sTAGNAME + ">";

		int Startposition = 0;
		boolean bStartvokommen;

		List<String> lVerworfenerteil = new ArrayList<>();
		bStartvokommen = true;
		while (bStartvokommen) {
			// suche wieder nach dem Anfang
			int startbereich = WikiText.indexOf(vorndetext, Startposition);
			if (startbereich > -1) {
				Startposition = startbereich + vorndetext.length();
				int Ende = WikiText.indexOf(endetext, Startposition);
				// "/>" is used when it comes before the closing tag or there is none. A tag with
				// neither ending stays.
				int Ende2 = WikiText.indexOf("/>", Startposition);
				String sEndezeichen = "";
				int iEnde = -1;
				if (Ende != -1) {
					sEndezeichen = endetext;
					iEnde = Ende;
				}
				// "/>" nur nehmen, wenn es vor dem Endetag steht
				if (Ende2 != -1 && (Ende == -1 || Ende2 < Ende)) {
					sEndezeichen = "/>";
					iEnde = Ende2;
				}
				if (iEnde > -1) {
					String sDarauszuloschen = WikiText.substring(startbereich, iEnde + sEndezeichen.length());
					lVerworfenerteil.add(sDarauszuloschen);
				}
			} else {
				bStartvokommen = false;
			}
		}

		for (int i = 0; i < lVerworfenerteil.size(); i++) {
			String sSuchwert = lVerworfenerteil.get(i).toString();
			WikiText = WikiText.replace(sSuchwert, "");
		}
		return WikiText;
	}

	/**
	 * Same order of steps as the English pipeline, without the nihongo handling and with the
	 * Spanish template, file and category prefixes listed below.
	 */
	private String modifyWikiText_ES(String wikiText, boolean bSummary) {
		HtmlManipulator mk = new HtmlManipulator();
		boolean bLeer = wikiText.equals("");

		wikiText = mk.replaceHtmlEntities(wikiText);
		wikiText = mk.replaceHtmlEntities(wikiText);
		wikiText = mk.replaceHtmlEntities(wikiText);

		if (!bLeer) {

			wikiText = wikiText.replace("{CR}", "<br>");
			wikiText = removeText2(wikiText, "{|", "", "|}");
			wikiText = removeText2(wikiText, "({{", "", "}})");

			wikiText = behandle_sprachverweise(wikiText, "lang");
			wikiText = removeText2(wikiText, "<gallery", "", "</gallery>");

			wikiText = convertGregDates(wikiText, "JULGREGDATUM");
			wikiText = hreflinks2textonly(wikiText);

			wikiText = removeText2(wikiText, "{{", "Dablink", "}}");
			wikiText = removeText2(wikiText, "{{", "Sucesión", "}}");
			wikiText = removeText2(wikiText, "{{", "commons", "}}");
			wikiText = removeText2(wikiText, "{{", "wikiquote", "}}");
			wikiText = removeText2(wikiText, "{{", "Linkbox", "}}");
			wikiText = removeText2(wikiText, "{{", "Infobox", "}}");
			wikiText = removeText2(wikiText, "{{", "otrosusos", "}}");
			wikiText = removeText2(wikiText, "{{", "Ficha de", "}}");

			wikiText = removeText(wikiText, "{{Infobox", "\r\n}}\r\n");
			// Bilder, Bildunterschriften und Kategorien löschen
			wikiText = removeText2(wikiText, "[[", "Archivo:", "]]");
			wikiText = removeText2(wikiText, "[[", "File:", "]]");
			wikiText = removeText2(wikiText, "[[", "Categoría:", "]]");
			wikiText = removeText2(wikiText, "[[", "Image:", "]]");
			wikiText = removeText2(wikiText, "[[", "Imagen", "]]");
			wikiText = removeText2(wikiText, "[[", "Archivo", "]]");

			// Referenzen
			wikiText = removeTag(wikiText, "ref");

			wikiText = removeUmklammerung(wikiText, "{{quote|", "}}", "<br><br>\"<i>",
					"\"</i><br><br>");

			wikiText = removeUmklammerung(wikiText, "{{blockquote|", "}}", "<br><br>",
					"<br><br>");

			wikiText = removeText2(wikiText, "{{", "", "}}");

			wikiText = removeText2(wikiText, "<!--", "", "-->");

			wikiText = wikiText.replace("<nowiki>", "");
			wikiText = wikiText.replace("</nowiki>", "");

			wikiText = replaceHeaders(wikiText);
			wikiText = wikiText.replace("::''", "''");
			wikiText = wikiText.replace("&amp;amp;nbsp;", " ");
			wikiText = wikiText.replace("''''", "");

			/** ************ Listen aufbauen ********************* **/

			if (bSummary) {
				wikiText = wikiText.replace(":Kategorie:", "");
				wikiText = wikiText.replace("(*", "(_)(_)");
				wikiText = wikiText.replace("*", "<br>"); // bullet
				wikiText = wikiText.replace("(_)(_)", "(*");

			} else {
				wikiText = wikiText.replace("(*", "_-_-_-_");
				wikiText = wikiText.replace("* ", "<br> "); // bullet
				wikiText = wikiText.replace("_-_-_-_", "(*");
			}

			wikiText = clearTagWithValue(wikiText, "onlyinclude");
			wikiText = firstCharacterUpperCase(bSummary, wikiText);

			wikiText = replaceAussenText(wikiText, "\"\"\"", "\"\"\"", "<b>", "</b>");
			wikiText = replaceAussenText(wikiText, "\"\"", "\"\"", "\"", "\"");
			wikiText = replaceAussenText(wikiText, "'''", "'''", "<b>", "</b>");
			wikiText = replaceAussenText(wikiText, "''", "''", "<b>", "</b>");

			wikiText = wikiText.replace("&lt;", "");
			wikiText = wikiText.replace("&gt;", "");
			wikiText = wikiText.replace("&amp;quot;", "\"");
			wikiText = wikiText.replace("&quot;", "\"");
			wikiText = wikiText.replace("(;", "");
			wikiText = wikiText.replace("&amp;amp;ndash;", "-");
			wikiText = wikiText.replace("__NOTOC__", "");

		}
		// Remaining braces are stripped before the empty "[]" pairs are removed.
		return modifyWikiTextForAllPost(bastelkorrekturenPost(wikiText));
	}

	/**
	 * Entfernt Sprachverweise der Form [[xx:...]]
	 * 
	 * @param wikiText
	 * @return
	 */
	private String removeSprachverweise(String wikiText) {
		boolean bsprachverweis = true;
		int mitteindex = 0;
		while (bsprachverweis) {
			// A match needs ":" as the third character after "[[". Example: "[[en:Rom]]" is
			// removed, and scanning resumes at the same index.
			int anfangindex = wikiText.indexOf("[[", mitteindex);
			if (anfangindex > -1) {
				mitteindex = anfangindex + 2;
				// A "[[" too close to the end to hold the checked character ends the whole scan. A
				// "[[" whose third character is not ':' is skipped, and the search continues after
				// it.
				if (mitteindex + 2 < wikiText.length()) {
					String zweibuchstaben = wikiText.substring(mitteindex + 2, mitteindex + 1 + 2);
					if (zweibuchstaben.equals(":")) {
						int endindex = wikiText.indexOf("]]", mitteindex);
						if (endindex > 0) {
							String anfang = wikiText.substring(0, anfangindex);
							String ende = wikiText.substring(endindex + 2, wikiText.length());
							wikiText = anfang + ende;
							mitteindex = anfangindex;
						} else {
							bsprachverweis = false;
						}
					}
				} else {
					bsprachverweis = false;
				}
			} else {
				bsprachverweis = false;
			}
		}
		return wikiText;
	}

	private String modifyWikiTextForAllPost(String wikiText) {
		wikiText = wikiText.replace("[]", "");
		return wikiText;
	}

	/**
	 * Differs from the English pipeline mainly in its lists. "{{lang" templates are deleted rather
	 * than reduced to a word, interlanguage links go through removeSprachverweise, German file and
	 * category prefixes are listed, and "{{Zitat|" is the quote template. Leftover "{{" and "}}"
	 * are not stripped at the end.
	 */
	private String modifyWikiText_DE(String wikiText, boolean bSummary) {
		HtmlManipulator mk = new HtmlManipulator();
		boolean bLeer = wikiText.equals("");

		wikiText = mk.replaceHtmlEntities(wikiText);
		wikiText = mk.replaceHtmlEntities(wikiText);
		wikiText = mk.replaceHtmlEntities(wikiText);

		if (!bLeer) {

			wikiText = wikiText.replace("{CR}", "<br>");
			wikiText = removeText2(wikiText, "{|", "", "|}");
			wikiText = removeText2(wikiText, "({{", "", "}})");
			wikiText = removeText2(wikiText, "<gallery", "", "</gallery>");

			wikiText = convertGregDates(wikiText, "JULGREGDATUM");
			wikiText = hreflinks2textonly(wikiText);

			wikiText = removeText2(wikiText, "{{", "Dablink", "}}");
			wikiText = removeText2(wikiText, "{{", "Dieser Artikel", "}}");
			wikiText = removeText2(wikiText, "{{", "Begriffserkl", "}}");
			wikiText = removeText2(wikiText, "{{", "Linkbox", "}}");

			wikiText = removeText(wikiText, "{{Infobox", "\r\n}}\r\n");
			// Also drops "<span>Vorlage:Infobox...</span>" spans, the same removal
			// modifyWikiTextNewWikiTags performs.
			wikiText = removeText(wikiText, "<span>Vorlage:Infobox", "</span>");

			wikiText = removeText2(wikiText, "{{", "Infobox", "}}");

			// Bilder, Bildunterschriften löschen
			wikiText = removeText2(wikiText, "[[", "Datei:", "]]");
			wikiText = removeText2(wikiText, "[[", "Bild:", "]]");
			wikiText = removeText2(wikiText, "[[", "Image:", "]]");
			wikiText = removeText2(wikiText, "[[", "File:", "]]");
			wikiText = removeText2(wikiText, "[[", "Kategorie:", "]]");

			wikiText = removeText2(wikiText, "[[", "Benutzer:", "]]");
			wikiText = removeText2(wikiText, "[[", "Latein", "]]");
			wikiText = removeText2(wikiText, "{{", "lang", "}}");

			if (wikiText.contains("Die Welt wird niemals")) {
				System.out.println("noch da");
			}

			// Removes links such as "[[en:Rom]]", whose third character after the brackets is ':';
			// "[[als:...]]" has a three-letter prefix and is removed separately below.
			wikiText = removeSprachverweise(wikiText);

			wikiText = removeText2(wikiText, "[[", "als:", "]]");
			// Referenzen
			wikiText = removeTag(wikiText, "ref");

			wikiText = removeUmklammerung(wikiText, "{{Zitat|", "}}", "<br><br>\"<i>",
					"\"</i><br><br>");

			wikiText = removeText2(wikiText, "{{", "", "}}");

			wikiText = removeText2(wikiText, "<!--", "", "-->");

			wikiText = wikiText.replace("<nowiki>", "");
			wikiText = wikiText.replace("</nowiki>", "");

			wikiText = replaceHeaders(wikiText);

			wikiText = wikiText.replace("&amp;amp;nbsp;", " ");
			wikiText = wikiText.replace("''''", "");

			/** ************ Listen aufbauen ********************* **/

			if (bSummary) {
				wikiText = wikiText.replace(":Kategorie:", "");
				wikiText = wikiText.replace("(*", "(_)(_)");
				wikiText = wikiText.replace("*", "<br>"); // bullet
				wikiText = wikiText.replace("(_)(_)", "(*");

			} else {
				wikiText = wikiText.replace("(*", "_-_-_-_");
				wikiText = wikiText.replace("* ", "<br> "); // bullet
				wikiText = wikiText.replace("_-_-_-_", "(*");
			}

			wikiText = clearTagWithValue(wikiText, "onlyinclude");

			wikiText = firstCharacterUpperCase(bSummary, wikiText);

			wikiText = replaceAussenText(wikiText, "\"\"\"", "\"\"\"", "<b>", "</b>");
			wikiText = replaceAussenText(wikiText, "\"\"", "\"\"", "\"", "\"");
			wikiText = replaceAussenText(wikiText, "'''", "'''", "<b>", "</b>");
			wikiText = replaceAussenText(wikiText, "''", "''", "<b>", "</b>");

			wikiText = wikiText.replace("&lt;", "");
			wikiText = wikiText.replace("&gt;", "");
			wikiText = wikiText.replace("&amp;quot;", "\"");
			wikiText = wikiText.replace("&quot;", "\"");
			wikiText = wikiText.replace("(;", "");
			wikiText = wikiText.replace("&amp;amp;ndash;", "-");

			wikiText = wikiText.replace("__NOTOC__", "");

		}
		return modifyWikiTextForAllPost(wikiText);
	}

	private String firstCharacterUpperCase(boolean bSummary, String content) {
		int iStart = 0;
		// Wenn es eine Zusammenfassung ist oder mit einem h-Tag beginnt, wird
		// nichts hervorgehoben
		if (!bSummary && !content.startsWith("<h")) {

			if (content.indexOf("<h2>") == 0) {
				iStart = content.indexOf("</h2>") + 5;
			}
			if (iStart == -1) {
				iStart = 0;
			}

			// Looks at most 40 characters ahead for the first ASCII letter, digit or one of the
			// characters listed after them, and wraps only that character in big bold tags; the
			// characters skipped before it stay. Example: "(Rom ..." becomes
			// "(<big><big><b>R</b></big></big>om ...". The last character is never examined, and
			// text of two characters or fewer, or text starting with '<', is returned unchanged.
			int iEnde = iStart + 40;
			int h;
			boolean bfound = true;
			int iStartnurbuchstaben = 0;
			int iStart_plus_one = iStart + 1;

			if ((iStart_plus_one < content.length() - 1
					&& !content.substring(iStart, iStart_plus_one).equals(
							"<"))) {

				for (h = iStart; h < iEnde && bfound && h < content.length() - 1; h++) {
					int h_plus_one = h + 1;
					if (content.substring(h, h_plus_one).matches("[a-zA-Z]")
							|| content.substring(h, h_plus_one).matches("[0-9]")
							|| content.substring(h, h_plus_one).equals("?")
							|| content.substring(h, h_plus_one).equals("?")
							|| content.substring(h, h_plus_one).equals("?")) {
						bfound = false;
						content = content.substring(0, iStart
								+ iStartnurbuchstaben)
								+ "<big><big><b>"
								+ content.substring(h, h_plus_one)
								+ "</b></big></big>"
								+ content.substring(h_plus_one, content.length());
					} else {
						iStartnurbuchstaben++;
					}
				}
			}
		}
		return content;
	}

	public String modifyWikiTextOthers(String wikiText, String sLanguageCode) {

		// The template-driven pipeline: init fills alTemplates before removeMetaStrings and the
		// loop read it. removeMetaStrings first deletes tables, namespaced links, ref, gallery and
		// center tags, and every template not listed with a non-delete function. The loop then
		// handles each listed template that has a name in this language, according to its function
		// string.
		String sWikiText = wikiText;
		WikiTemplates wt = new WikiTemplates();
		wt.init();
		if (!wikiText.equals("")) {

			// Nur bei Textfeldern
			sWikiText = removeMetaStrings(sWikiText, false, wt, sLanguageCode);
			int ultemplate = wt.alTemplates.size();
			for (int i = 0; i < ultemplate; i++) {
				Wikitemplate template = wt.alTemplates.get(i);
				String sboxname = template.getSprachName(sLanguageCode);

				String sboxnamemitgrossemanfangsbuchstaben = "";
				String sboxnamemitkleinemanfangsbuchstaben = "";
				// Both spellings are prepared because templates without bcasesensitive are tried
				// with an upper- and a lower-case first letter. The date and language-link
				// functions always try both spellings, while ersatzklammermitparameter and the
				// JULGREGDATUM function use only the name as given.
				if (!sboxname.equals("")) {
					Character anfangsbuchstabe = sboxname.charAt(0);

					// Anfang gross
					sboxnamemitgrossemanfangsbuchstaben = Character
							.toUpperCase(anfangsbuchstabe)
							+ sboxname.substring(1, sboxname.length());
					// Anfang klein
					sboxnamemitkleinemanfangsbuchstaben = Character
							.toLowerCase(anfangsbuchstabe)
							+ sboxname.substring(1, sboxname.length());

				}

				if (sboxname != null && !sboxname.equals("")) {
					String sfunktion = template.sFunktion;
					if (sfunktion.equals("formatierung")) {
						String strvorne = template.sErsatzvorne;
						String strhinten = template.sErsatzhinten;

						if (template.bcasesensitive) {
							sWikiText = removeUmklammerung(sWikiText, "{{"
									+ sboxname + "|", "}}", strvorne, strhinten);

						} else {
							sWikiText = removeUmklammerung(sWikiText, "{{"
									+ sboxnamemitgrossemanfangsbuchstaben
									+ "|", "}}", strvorne, strhinten);
							sWikiText = removeUmklammerung(sWikiText, "{{"
									+ sboxnamemitkleinemanfangsbuchstaben
									+ "|", "}}", strvorne, strhinten);
						}
					} else if (sfunktion.equals("datum")) {
						sWikiText = convert_dates(sWikiText,
								sboxnamemitgrossemanfangsbuchstaben);
						sWikiText = convert_dates(sWikiText,
								sboxnamemitkleinemanfangsbuchstaben);
					} else if (sfunktion.equals("ersatz")) {
						String sErsatz = template.getsErsatz();

						if (template.bcasesensitive) {
							sWikiText = ersetze(sWikiText, sboxname, sErsatz);
						} else {
							sWikiText = ersetze(sWikiText,
									sboxnamemitgrossemanfangsbuchstaben, sErsatz);
							sWikiText = ersetze(sWikiText,
									sboxnamemitkleinemanfangsbuchstaben, sErsatz);
						}

					} else if (sfunktion.equals("ersatzklammermitparameter")) {

						sWikiText = convertKlammermitParameter(sWikiText, sboxname);

					} else if (sfunktion.equals("replacewithvalues")) {
						if (template.bcasesensitive) {
							sWikiText = replacetemplate_with_values(sWikiText,
									sboxname, template.getsFormat());
						} else {
							sWikiText = replacetemplate_with_values(sWikiText,
									sboxnamemitgrossemanfangsbuchstaben,
									template.getsFormat());
							sWikiText = replacetemplate_with_values(sWikiText,
									sboxnamemitkleinemanfangsbuchstaben,
									template.getsFormat());
						}
					} else if (sfunktion.equals("JULGREGDATUM")) {
						sWikiText = convertGregDates(sWikiText, sboxname);
					} else if (sfunktion.equals("sprachverweis")) {
						sWikiText = behandle_sprachverweise(sWikiText,
								sboxnamemitgrossemanfangsbuchstaben);
						sWikiText = behandle_sprachverweise(sWikiText,
								sboxnamemitkleinemanfangsbuchstaben);
					} else if (sfunktion.equals("sprachverweis_fr")) {
						sWikiText = behandle_sprachverweise_fr(sWikiText,
								sboxnamemitgrossemanfangsbuchstaben);
						sWikiText = behandle_sprachverweise_fr(sWikiText,
								sboxnamemitkleinemanfangsbuchstaben);

					}

				}
			}

			sWikiText = hreflinks2textonly(sWikiText);

			// Zeilenumbrueche
			sWikiText = sWikiText.replace("{CR}", "<br>");
			sWikiText = sWikiText.replace("==\n\n", "==");
			sWikiText = sWikiText.replace("==\n", "==");
			sWikiText = sWikiText.replace("\n", "<br>");

			// Four double quotes become an apostrophe followed by three, any three become one,
			// then doubled apostrophes shrink to one and every double quote becomes an apostrophe.
			sWikiText = sWikiText.replace("\"\"\"\"", "'\"\"\"");
			sWikiText = sWikiText.replace("\"\"\"", "\"");

			sWikiText = sWikiText.replace("''", "'");
			sWikiText = sWikiText.replace("\"", "'");

			/** ************ Titel aufbauen ********************* **/

			sWikiText = replaceTitel(sWikiText, "========", HEADERSMALLTAG);
			sWikiText = replaceTitel(sWikiText, "=======", HEADERSMALLTAG);
			sWikiText = replaceTitel(sWikiText, "======", HEADERSMALLTAG);
			sWikiText = replaceTitel(sWikiText, "=====", HEADERSMALLTAG);
			sWikiText = replaceTitel(sWikiText, "====", HEADERSMALLTAG);
			sWikiText = replaceTitel(sWikiText, "===", HEADERSMALLTAG);
			// Unlike replaceHeaders, "==" also maps to the small heading tag here.
			sWikiText = replaceTitel(sWikiText, "==", HEADERSMALLTAG);

			sWikiText = replaceAussenText(sWikiText, "\"\"\"", "\"\"\"", "<b>", "</b>");
			sWikiText = replaceAussenText(sWikiText, "\"\"", "\"\"", "\"", "\"");
		}
		return modifyWikiTextForAllPost(sWikiText);
	}

	/**
	 * Die Funktion ersetzt die umschliessenden Zeichen Startwert und Endwert
	 * durch Ersatz und Ersatz2, der Text dazwischen bleibt erhalten
	 * 
	 * @param sWikiText
	 * @param Startwert
	 * @param Endwert
	 * @param Ersatz
	 * @param Ersatz2
	 * @return
	 */
	private String replaceAussenText(String sWikiText, String Startwert,
			String Endwert, String Ersatz, String Ersatz2) {
		// Each pass pairs the first Startwert with the next Endwert after it and replaces every
		// copy of that whole span, so the loop ends when no complete pair is left, and a trailing
		// unpaired marker stays. Example: "a'''b'''c" becomes "a<b>b</b>c".
		boolean bluckytechixleveltrue = true;
		while (bluckytechixleveltrue) {
			int uranfang = sWikiText.indexOf(Startwert);
			int uende = sWikiText.indexOf(Endwert,
					uranfang + Startwert.length());

			if (uranfang < uende && uranfang != -1 && uende != -1) {

				String uSuchwert = sWikiText.substring(
						uranfang + Startwert.length(), uende);
				sWikiText = sWikiText.replace(
						Startwert + uSuchwert + Endwert, Ersatz + uSuchwert
								+ Ersatz2);
			} else {
				bluckytechixleveltrue = false;
			}

		}
		return sWikiText;
	}

	/**
	 * Diese Funktion entfernt Vorlagen, Tabellen, Links mit Namensraum und
	 * bestimmte HTML-Tags (ref, gallery, center) aus dem Text.
	 */
	private String removeMetaStrings(String ausschnitt, boolean bNurAnfangentfernen, WikiTemplates wt, String language) {
		List<String> USpZusuchen = new ArrayList<>();
		List<String> anfangentfernen = new ArrayList<>();

		// zu entfernende templates bereitstellen
		int ultemplate = wt.alTemplates.size();
		for (int i = 0; i < ultemplate; i++) {
			Wikitemplate template = wt.alTemplates.get(i);

			String sfunktion = template.sFunktion;
			String sName = template.getsName();
			String sLanguageName = template.getSprachName(language);
			if (!sLanguageName.equals("")) {

				String sboxname = sLanguageName;
				Character anfangsbuchstabe = sboxname.charAt(0);

				String sboxnamemitgrossemanfangsbuchstaben = Character
						.toUpperCase(anfangsbuchstabe)
						+ sboxname.substring(1, sboxname.length());

				String sboxnamemitkleinemanfangsbuchstaben = Character
						.toLowerCase(anfangsbuchstabe)
						+ sboxname.substring(1, sboxname.length());

				if (sfunktion.equals("delete")) {
					if (!sboxname.equals("")) {

						if (template.isBcasesensitive()) {
							anfangentfernen.add(sboxname);

						} else {
							anfangentfernen.add(sboxnamemitgrossemanfangsbuchstaben);
							anfangentfernen.add(sboxnamemitkleinemanfangsbuchstaben);
						}

					}
				} else {
					// diese Vorlagen werden nicht entfernt
					if (!sboxname.equals("")) {

						if (template.isBcasesensitive()) {
							USpZusuchen.add(sboxname);

						} else {
							USpZusuchen.add(sboxnamemitgrossemanfangsbuchstaben);
							USpZusuchen.add(sboxnamemitkleinemanfangsbuchstaben);
						}
					}

				}
			}
		}

		// HTML-Tags, die samt Inhalt entfernt werden
		List<String> tagnamen = new ArrayList<>();
		tagnamen.add("ref");
		tagnamen.add("gallery");
		tagnamen.add("center");

		List<Integer> ularrayAnfangszeichen = new ArrayList<>();
		List<Integer> ularrayEndezeichen = new ArrayList<>();

		int uranfang;
		String szeichen = "";
		boolean bhumanmask = true;
		int letzter = 0;
		while (bhumanmask) {
			// With bNurAnfangentfernen, only a leading run of blocks is removed: once non-blank
			// text lies between the end of the second-to-last recorded block and the start of the
			// last one, the current pass still finishes and then the loop stops.
			// modifyWikiTextOthers passes false.
			if (bNurAnfangentfernen && (ularrayEndezeichen.size() > 1)) {
				int endeM1 = ularrayEndezeichen
						.get(ularrayEndezeichen.size() - 2);
				int anfangM = ularrayAnfangszeichen
						.get(ularrayAnfangszeichen.size() - 1);
				String sZwischenInhalt = "";
				if (endeM1 != -1 && anfangM != -1 && endeM1 + 1 < anfangM) {
					sZwischenInhalt = ausschnitt.substring(endeM1 + 1, anfangM).trim();
				}

				if (!sZwischenInhalt.equals("")) {
					// nach diesem Durchlauf wird abgebrochen
					bhumanmask = false;
				}
			}

			// Each pass takes the earliest of these: a "{{" that getStart does not skip, "{|",
			// "[[", or "<ref", "<gallery", "<center", all searched from letzter. It then finds the
			// matching end with nesting and records the start and the inclusive end index. The
			// loop ends when none of these openers is left.
			uranfang = getStart("{{", ausschnitt, USpZusuchen, anfangentfernen, letzter);
			szeichen = "{{";
			if (uranfang == -1) {
				szeichen = "";
				uranfang = -1;
			}

			int iuranfang_temp = ausschnitt.indexOf("{|", letzter);
			if (iuranfang_temp != -1
					&& (uranfang == -1 || iuranfang_temp < uranfang)) {
				uranfang = iuranfang_temp;
				szeichen = "{|";
			}
			iuranfang_temp = ausschnitt.indexOf("[[", letzter);
			if (iuranfang_temp != -1
					&& (uranfang == -1 || iuranfang_temp < uranfang)) {
				uranfang = iuranfang_temp;
				szeichen = "[[";
			}

			String sTagnamegefunden = "";
			for (int i = 0; i < tagnamen.size(); i++) {
				String sTagname = tagnamen.get(i);
				String sGesuchterString = "<" + sTagname;

				int iTagbeginnHTMLtemp = ausschnitt.indexOf(sGesuchterString, letzter);
				if (iTagbeginnHTMLtemp != -1 && (uranfang == -1 || iTagbeginnHTMLtemp < uranfang)) {
					uranfang = iTagbeginnHTMLtemp;
					szeichen = sGesuchterString;
					sTagnamegefunden = sTagname;

				}
			}

			if (szeichen.equals("")) {
				bhumanmask = false;
			} else {
				int uende = -1;
				/** gefunden **/
				if (szeichen.equals("{{")) {
					uende = getEnd("{{", "}}", ausschnitt, uranfang + 2);
					if (uranfang != -1 && uende != -1) {
						ularrayAnfangszeichen.add(uranfang);
						ularrayEndezeichen.add(uende);
					}

				} else if (szeichen.startsWith("{|")) {
					uende = getEnd("{|", "|}", ausschnitt, uranfang + 2);
					if (uranfang != -1 && uende != -1) {
						ularrayAnfangszeichen.add(uranfang);
						ularrayEndezeichen.add(uende);
					}

				} else if (szeichen.startsWith("<")) {
					uende = getEndTag(sTagnamegefunden, ausschnitt, uranfang + (szeichen.length()));
					if (uranfang != -1 && uende != -1) {
						ularrayAnfangszeichen.add(uranfang);
						ularrayEndezeichen.add(uende);
					}

				} else if (szeichen.startsWith("[[")) {
					uende = getEnd("[[", "]]", ausschnitt, uranfang + 2);
					int iSeparatorPos = -1;

					if (uende != -1) {
						String sTest = ausschnitt.substring(uranfang, uende + 1);

						// A link is recorded only when it has a ':' that neither directly follows
						// "[[" nor has a space before it: "[[Datei:x.jpg|Bild]]" and "[[en:Rom]]"
						// are removed, while "[[:Kategorie:X]]", "[[Rom]]" and "[[Rom (Stadt):
						// x]]" stay.
						iSeparatorPos = sTest.indexOf(":");
						// Sprachverweise und Doppelpunkte im Text nicht entfernen
						if ((iSeparatorPos != -1)
								&& (iSeparatorPos == 2 || sTest.substring(0, iSeparatorPos).contains(" "))) {
							iSeparatorPos = -1;
						}

					}

					if (iSeparatorPos != -1 && uende != -1) {
						ularrayAnfangszeichen.add(uranfang);
						ularrayEndezeichen.add(uende);
					}
				}

				// When no matching end exists, the opener stays in the text and scanning resumes
				// one character after it; otherwise letzter moves past the block, so blocks are
				// recorded in increasing, non-overlapping order.
				if (uende == -1) {
					System.out.println("ibis==-1");
					letzter = uranfang + 1;
				} else {
					letzter = uende + 1;
				}

			}
		}

		// Rebuilds the text from the gaps between blocks. Segment starts begin with 0 and gain end
		// + 1 per block; segment ends gain each block start and finally the text length. Example:
		// "a{{x}}b" records the block from 1 to 5, so the segments are [0,1) and [6,7), and the
		// trimmed result is "ab".
		if (ularrayAnfangszeichen.size() > 0) {
			List<Integer> ularrayRelevantanfang = new ArrayList<>();
			List<Integer> ularrayRelevantende = new ArrayList<>();
			ularrayRelevantanfang.add(0);

			for (int i = 0; i < ularrayEndezeichen.size(); i++) {
				int uanfang = ularrayAnfangszeichen.get(i);
				int uende = ularrayEndezeichen.get(i);

				if (uanfang != uende) {
					// der entfernte Bereich beendet den vorherigen Abschnitt
					if (uanfang == 0) {
						ularrayRelevantende.add(0);
					} else {
						ularrayRelevantende.add(uanfang);
					}
					// und der naechste Abschnitt beginnt nach ihm
					if ((uende + 1) > ausschnitt.length()) {
						ularrayRelevantanfang.add(ausschnitt.length());
					} else {
						ularrayRelevantanfang.add(uende + 1);
					}
				}
			}

			ularrayRelevantende.add(ausschnitt.length());

			StringBuilder sberg = new StringBuilder();
			for (int i = 0; i < ularrayRelevantanfang.size(); i++) {
				if (ularrayRelevantanfang.get(i) != ularrayRelevantende
						.get(i)) {
					sberg.append(ausschnitt.substring(
							ularrayRelevantanfang.get(i),
							ularrayRelevantende.get(i)));
				}
			}
			String erg = sberg.toString();
			erg = erg.trim();
			return erg;
		}
		return ausschnitt.trim();

	}

	/**
	 * Sucht den naechsten Beginn von start. Vorlagen aus USpZuSuchen werden
	 * uebersprungen, Vorlagen aus anfangentfernen gelten immer als gefunden.
	 */
	private int getStart(String start, String ausschnitt, List<String> USpZuSuchen, List<String> anfangentfernen, int inachstem) {
		// A match with a delete name wins even if it also starts a kept name. Names are compared
		// as prefixes right after the opener, so "{{Infoboxen" matches a listed "Infobox". Returns
		// -1 when only kept templates remain, or none at all.
		int gestart = -1;
		boolean binitialisiert = true;
		while (binitialisiert) {

			int iSuchsprache = ausschnitt.indexOf(start, inachstem);
			if (iSuchsprache != -1) {

				boolean bzuentfernen = false;
				for (int k = 0; k < anfangentfernen.size(); k++) {
					if (ausschnitt.startsWith(anfangentfernen.get(k),
							iSuchsprache + start.length())) {
						bzuentfernen = true;
					}
				}

				boolean bankommend = false;
				gestart = iSuchsprache;
				if (!bzuentfernen) {
					for (int i = 0; i < USpZuSuchen.size() && !bankommend; i++) {
						if (ausschnitt.startsWith(USpZuSuchen.get(i),
								iSuchsprache + start.length())) {
							bankommend = true;
							gestart = -1;
						}
					}
				}

				if (bankommend) {
					inachstem = iSuchsprache + start.length();
				} else {
					binitialisiert = false;
				}
			} else {
				binitialisiert = false;
			}

		}

		return gestart;
	}

	private int getEndTag(String sTagname, String ausschnitt, int uranfang) {

		// Returns the index of the last character of the closing form, or -1 when neither form is
		// found. Example: "<ref>x</ref>" searched from 4 finds "</ref>" at 6 and returns 11; "<ref
		// name=a/>" returns 12, the '>' of "/>".
		int sZeichensucheinstring = uranfang;
		String eTag = "</" + sTagname + ">";

		int ueTag = ausschnitt.indexOf(eTag, sZeichensucheinstring);
		int ueTag2 = ausschnitt.indexOf("/>", sZeichensucheinstring);
		// "/>" only counts when no "<" comes before it. Otherwise the explicit closing tag is
		// used.
		int sonstweiter = ausschnitt.indexOf("<", sZeichensucheinstring);
		if (sonstweiter != -1 && sonstweiter < ueTag2) {
			ueTag2 = -1;
		}

		if (ueTag2 != -1) {
			// wenn beides gefunden, nimm das vorne stehende
			if ((ueTag != -1)) {
				if (ueTag2 < ueTag) {
					eTag = "/>";
					ueTag = ueTag2;

				}
			} else {
				eTag = "/>";
				ueTag = ueTag2;
			}
		} else {
			if ((ueTag != -1) && (ueTag2 == -1)) {

			} else if ((ueTag2 == -1) && (ueTag == -1)) {
				eTag = "";
				ueTag = -1;
			} else {
				eTag = "/>";
				ueTag = ueTag2;
			}

		}

		if (!eTag.equals("")) {
			ueTag += eTag.length() - 1;
		}
		return ueTag;
	}

	public static int getEnd(String sstart, String sende, String ausschnitt, int uranfang) {

		// uranfang must point just past an opener that is already counted. Openers and closers are
		// counted from there until they balance; the result is the index of the last character of
		// the matching closer, or -1 when the text runs out first. Example: "{{a{{b}}}}" from 2
		// sees an opener at 3 and closers at 6 and 8, and returns 9.
		int ueTag;
		int usstart;

		boolean bankommend = true;
		int anzahlscheife = 1;
		int anzahlschleifenende = 0;
		int sSuchstart = uranfang;
		while (bankommend) {
			usstart = ausschnitt.indexOf(sstart, sSuchstart);
			ueTag = ausschnitt.indexOf(sende, sSuchstart);
			if (usstart != -1 || ueTag != -1) {
				if (usstart != -1) {
					if (ueTag != -1) {
						if (usstart < ueTag) {
							sSuchstart = usstart
									+ sstart.length();
							anzahlscheife++;
						} else {
							if (ueTag < usstart) {
								sSuchstart = ueTag
										+ sende.length();
								anzahlschleifenende++;

								if (anzahlschleifenende == anzahlscheife) {
									uranfang = ueTag + sende.length() - 1;
									break;
								}

							} else {
								bankommend = true;

							}
						}

					} else {
						sSuchstart = usstart
								+ sstart.length();
						anzahlscheife++;

					}
				} else {
					sSuchstart = ueTag + sende.length();
					anzahlschleifenende++;

					if (anzahlschleifenende == anzahlscheife) {

						uranfang = ueTag + sende.length() - 1;
						break;
					}

				}
			} else {
				uranfang = -1;
				bankommend = false;
			}

		}

		return uranfang;
	}

	/**
	 * Ersetzt bei (auch verschachtelten) Bereichen von vorndetext bis zum
	 * passenden endetext die Klammern durch vorndetextneu und endetextneu
	 */
	public static String removeUmklammerung(String sWikiText, String vorndetext,
			String endetext, String vorndetextneu, String endetextneu) {

		// Uses the same balance count as removeText2, but only vorndetext counts as an opener, so
		// a plain "{{" inside a quote template does not, and the first "}}" after it closes the
		// region. Within the region, every copy of both markers is replaced. Example:
		// "x{{Zitat|Hallo}}y" with the German arguments becomes
		// "x<br><br>\"<i>Hallo\"</i><br><br>y". An opener without a matching end stops the method.
		boolean bsprachverweis = true;
		while (bsprachverweis) {
			int anfangindex = sWikiText.indexOf(vorndetext);
			int mitteindex = anfangindex + vorndetext.length();
			if (anfangindex > -1) {
				int anzahlanfang = 1;
				int anzahlende = 0;
				boolean bsuchen = true;
				while (bsuchen) {
					int mitteanfang = sWikiText.indexOf(vorndetext, mitteindex);
					int endindex = sWikiText.indexOf(endetext, mitteindex);
					if (endindex == -1) {
						// wenn kein Ende gefunden
						bsprachverweis = false;
						bsuchen = false;
					} else if (mitteanfang < endindex && mitteanfang != -1) {
						anzahlanfang++;
						mitteindex = mitteanfang + vorndetext.length();
					} else if ((mitteanfang > endindex && endindex != -1)
							|| (mitteanfang == -1 && endindex != -1)) {
						anzahlende++;
						mitteindex = endindex + endetext.length();
					} else if (mitteanfang < 0) {
						bsuchen = false;
					}

					if (anzahlende == anzahlanfang) {
						String sTitelzeile = sWikiText.substring(anfangindex,
								mitteindex);

						sTitelzeile = sTitelzeile.replace(vorndetext,
								vorndetextneu);
						sTitelzeile = sTitelzeile.replace(endetext, endetextneu);
						sWikiText = sWikiText.substring(0, anfangindex)
								+ sTitelzeile
								+ sWikiText.substring(mitteindex,
										sWikiText.length());
						bsuchen = false;
					}
				}
			} else {
				bsprachverweis = false;
			}

		}
		return sWikiText;
	}

	public static String hreflinks2textonly(String sWikitext) {

		// Anchors are collected first and replaced afterwards, each by the text between the first
		// "\">" and the closing "</a>". Example: "<a href="x">Rom</a>" becomes "Rom". An anchor
		// without "</a>" stays, and scanning resumes just after each opener.
		int nachstem = 0;
		boolean bfinish = true;

		ArrayList<String> aLhreflinks = new ArrayList<>();
		ArrayList<String> aLtexte = new ArrayList<>();

		while (bfinish) {
			int gestart = sWikitext.indexOf("<a href=\"", nachstem);
			if (gestart > -1) {

				nachstem = gestart + "<a href=\"".length();
				int ende = sWikitext.indexOf("</a>", nachstem);
				if (ende > -1) {
					ende = ende + "</a>".length();
					String hreftext = sWikitext.substring(gestart, ende);
					String sTempText = hreftext.substring(hreftext.indexOf("\">") + 2, hreftext.length() - 4);

					aLhreflinks.add(hreftext);
					aLtexte.add(sTempText);
				}
			} else {
				bfinish = false;
			}
		}

		for (int i = 0; i < aLhreflinks.size(); i++) {
			sWikitext = sWikitext.replace(aLhreflinks.get(i), aLtexte.get(i));

		}

		return sWikitext;
	}

	public static String convert_dates(String sWikiText, String sBoxName) {

		// The name is matched as a prefix with no "|", so longer template names starting with it
		// are converted too. Each pass replaces every copy of the first template found, and the
		// loop ends when none with a following "}}" remains.
		sBoxName = "{{" + sBoxName;
		boolean bdateAvailable = true;
		while (bdateAvailable) {
			int anfang = sWikiText.indexOf(sBoxName);
			bdateAvailable = false;
			if (anfang > -1) {
				int ende = sWikiText.indexOf("}}", anfang);
				if (ende > 0) {
					bdateAvailable = true;

					ende = ende + 2;
					String sGefundenestück = sWikiText.substring(anfang, ende);
					String sTemp = "";

					String sDatum = sGefundenestück;
					sDatum = sDatum.replace("{{", "");
					sDatum = sDatum.replace("}}", "");

					// The first field is the template name and is skipped. A numeric day or month
					// gets a trailing '.', while a non-numeric month is set off by spaces.
					// Example: "{{Datum|3|5|1500}}" gives "3.5.1500" and "{{Datum|3|Mai|1500}}"
					// gives "3. Mai 1500". StringTokenizer drops empty fields, which shifts the
					// later ones forward.
					StringTokenizer st = new StringTokenizer(sDatum, "|");
					String sTag = "";
					String sMonat = "";
					String sJahr = "";
					if (st.hasMoreTokens()) {
						st.nextToken();
					}
					if (st.hasMoreTokens()) {
						sTag = st.nextToken();
					}
					if (st.hasMoreTokens()) {
						sMonat = st.nextToken();
					}
					if (st.hasMoreTokens()) {
						sJahr = st.nextToken();
					}

					// Bei Tagen nur hinzufügen, wenn was drin steht
					if (!sTag.equals("")) {
						if (isNumeric(sTag)) {
							sTemp = sTag + ".";

						} else {
							sTemp += sTag;
						}
					}
					// Bei Monaten nur hinzufügen, wenn was drin steht
					if (!sMonat.equals("")) {
						if (isNumeric(sMonat)) {
							sTemp += sMonat + ".";

						} else {
							sTemp += " " + sMonat + " ";
						}
					}

					if (!sJahr.equals("")) {
						sTemp += sJahr;
					}

					sWikiText = sWikiText.replace(sGefundenestück, sTemp);
				}
			}

		}
		return sWikiText;
	}

	public static String replacetemplate_with_values(String sWikiText, String sBoxName, String sFormat) {

		sBoxName = "{{" + sBoxName;
		boolean bdateAvailable = true;
		List<String> alparameter = new ArrayList<>();
		List<String> alparametername = new ArrayList<>();

		while (bdateAvailable) {
			int anfang = sWikiText.indexOf(sBoxName);
			bdateAvailable = false;
			// A template at index 0 is not converted and ends the loop, leaving later copies
			// unchanged.
			if (anfang > 0) {
				int ende = sWikiText.indexOf("}}", anfang);
				if (ende > 0) {
					bdateAvailable = true;
					ende = ende + 2;
					String sGefundenestück = "";
					String sTemp = "";

					sGefundenestück = sWikiText.substring(anfang, ende);
					String sDatum = sGefundenestück;
					sDatum = sDatum.replace("{{", "");
					sDatum = sDatum.replace("}}", "");

					// Each "|" field becomes parameter i, with field 0 being the template name; a
					// field "n=v" stores value v under name n. In sFormat, "$i" is replaced by
					// value i, "%i" by the name of field i, and "%n" by the value named n.
					// Example: "x{{B|Rom|jahr=1500}}" with format "$1 %jahr" becomes "xRom 1500".
					StringTokenizer st = new StringTokenizer(sDatum, "|");

					alparameter.clear();
					alparametername.clear();
					while (st.hasMoreElements()) {
						String sTokendaten = st.nextToken();
						String sName = "";
						if (sTokendaten.contains("=")) {
							int ufirst = sTokendaten.indexOf("=");
							sName = sTokendaten.substring(0, ufirst);
							sTokendaten = sTokendaten.substring(ufirst + 1,
									sTokendaten.length());
						}
						alparameter.add(sTokendaten);
						alparametername.add(sName);

					}
					sTemp = sFormat;

					for (int i = 0; i < alparameter.size(); i++) {
						sTemp = sTemp.replace("$" + i, alparameter.get(i));
						if (!alparametername.get(i).equals("")) {
							sTemp = sTemp.replace("%" + i,
									alparametername.get(i));
							sTemp = sTemp.replace("%" + alparametername.get(i),
									alparameter.get(i));
						}
					}

					sWikiText = sWikiText.replace(sGefundenestück, sTemp);
				}
			}

		}
		return sWikiText;
	}

	/**
	 * Ersetzt die Vorlage durch ihren dritten Parameter
	 * 
	 * @param sWikiText
	 * @param sboxname
	 * @return
	 */
	private static String behandle_sprachverweise(String sWikiText, String sboxname) {

		boolean bsprachverweis = true;
		sboxname = "{{" + sboxname;
		while (bsprachverweis) {
			try {

				// The template runs from "{{" plus the name to the first "}}" after it, and each
				// pass replaces every copy of it. Example: "{{lang|fr|Paris}}" becomes "Paris".
				// The loop ends when the name is missing, when no "}}" follows it, or when an
				// exception is thrown.
				int uranfang = sWikiText.indexOf(sboxname);
				int uende = sWikiText.indexOf("}}", uranfang
						+ sboxname.length());

				if (uranfang >= 0 && uende >= 0) {
					uranfang = uranfang + 2;
					String sSuchwert = sWikiText.substring(uranfang, uende);
					uende = uende + 2;
					String altvorlage = sWikiText.substring(uranfang - 2, uende);

					String sSprachname = "";
					String sSachname = "";
					StringTokenizer stok = new StringTokenizer(sSuchwert, "|");
					// Keeps the third "|" part; a template with fewer parts is removed.
					if (stok.countTokens() >= 3) {
						sSprachname = stok.nextToken();
						sSprachname = stok.nextToken();
						sSachname = stok.nextToken();
					}
					sSuchwert = sSachname;
					sWikiText = sWikiText.replace(altvorlage, sSuchwert);
				} else {
					bsprachverweis = false;
				}

			} catch (Exception e) {
				bsprachverweis = false;
			}

		}
		return sWikiText;
	}

	private static String ersetze(String sWikiText, String sboxname, String sErsatz) {

		// Replaces each "{{name...}}", up to the first "}}", with the fixed sErsatz, all copies of
		// the template found in one pass; the loop stops when no template with a closing "}}" is
		// left.
		boolean bsprachverweis = true;
		sboxname = "{{" + sboxname;
		while (bsprachverweis) {
			try {
				int uranfang = sWikiText.indexOf(sboxname);
				int uende = sWikiText.indexOf("}}", uranfang
						+ sboxname.length());
				if (uranfang >= 0 && uende >= 0) {
					uranfang = uranfang + 2;
					String altvorlage = sWikiText.substring(uranfang - 2,
							uende + 2);
					sWikiText = sWikiText.replace(altvorlage, sErsatz);
				} else {
					bsprachverweis = false;
				}

			} catch (Exception e) {
				bsprachverweis = false;
			}

		}
		return sWikiText;
	}

	private static String behandle_sprachverweise_fr(String sWikiText, String sboxname) {
		boolean bsprachverweis = true;
		// Keeps the first parameter and puts in front of it whatever of the first field remains
		// after removing the template name, separated by a space. Example: with name "A",
		// "{{Ab|cd}}" becomes "b cd" and "{{A|cd|e}}" becomes "cd". A template with only one field
		// makes nextToken throw, which ends the whole loop and leaves it and later templates
		// unchanged.
		sboxname = "{{" + sboxname;
		while (bsprachverweis) {
			try {
				int uranfang = sWikiText.indexOf(sboxname);
				int uende = sWikiText.indexOf("}}", uranfang
						+ sboxname.length());

				if (uranfang >= 0 && uende >= 0) {
					String sSuchwert = sWikiText.substring(uranfang + 2, uende);
					uende = uende + 2;
					String altvorlage = sWikiText.substring(uranfang, uende);

					String sSprachname = "";
					String sSachname = "";

					StringTokenizer stok = new StringTokenizer(sSuchwert, "|");
					sSprachname = stok.nextToken();
					sSachname = stok.nextToken();
					sSprachname = sSprachname.replace(sboxname.substring(2,
							sboxname.length()), "");

					if (sSprachname.length() > 0) {
						sSachname = sSprachname + " " + sSachname;
					}

					sWikiText = sWikiText.replace(altvorlage, sSachname);
				} else {
					bsprachverweis = false;
				}

			} catch (Exception e) {
				bsprachverweis = false;
			}

		}
		return sWikiText;
	}

	public static boolean isNumeric(final String str) {
		// Accepts anything Double.parseDouble does, so "3", "3.5", "-2", "1e3" and "NaN" all count
		// as numeric.
		try {
			Double.parseDouble(str);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	public String modifyWikiText(final String sWikitextorig, final String arcticelname, final TextType textType,
			final String schlagwortid, final String language) {

		String sWikitext = bastelkorrekturenPre(arcticelname, sWikitextorig, schlagwortid, language);

		// SUMMARY runs the German, Spanish and English pipelines in summary mode, and every other
		// text type runs them in full-text mode. "fr" and any unlisted code go to the
		// template-driven pipeline, which has no summary mode. The source correction above runs
		// first in every case.
		return textType.equals(TextType.SUMMARY) ? (language.equals("de") ? modifyWikiText_DE(sWikitext, true)
				: language.equals("es") ? modifyWikiText_ES(sWikitext, true)
						: language.equals("fr") ? modifyWikiTextOthers(sWikitext, language)
								: language.equals("en") ? modifyWikiText_EN(sWikitext, true)
										: modifyWikiTextOthers(sWikitext, language)) : (language.equals("de") ? modifyWikiText_DE(sWikitext, false)
												: language.equals("es") ? modifyWikiText_ES(sWikitext, false)
														: language.equals("fr") ? modifyWikiTextOthers(sWikitext, language)
																: language.equals("en") ? modifyWikiText_EN(sWikitext, false)
																		: modifyWikiTextOthers(sWikitext, language));

	}

	private String clearTagWithValue(String sWikitext, String tag) {
		// Deletes only the opening marker, in both its escaped and its raw form; a closing
		// "</onlyinclude>" is left.
		sWikitext = sWikitext.replace("&amp;lt;" + tag + "&amp;gt;", "");
		sWikitext = sWikitext.replace("<" + tag + ">", "");
		return sWikitext;
	}

	/**
	 * Diese Funktion ersetzt innerhalb des Textes die Wiki-Links durch fett
	 * dargestellten Linktext
	 */
	public static String replaceWikiTagsToBoldText(String text) {
		List<TextLink> textlinks = WikiTextFunctions.getLinksFromText(text);

		// Each link is replaced wherever its exact bracketed text occurs, so "[[Rom|Stadt]]"
		// becomes "<b>Stadt</b>"; repeated links are all handled by the first replacement.
		for (TextLink textlink : textlinks) {
			text = text.replace("[[" + textlink.getAusschnitt() + "]]", "<b>" + textlink.getLinkAnzeige() + "</b>");
		}

		return text;
	}

	/**
	 * Modifiziert den Text bezüglich der neueren Wiki-Tags, damit auch dann
	 * zumindest die wichtigsten Informationen angezeigt werden
	 * 
	 * @param sWikiText
	 * @return
	 */
	public String modifyWikiTextNewWikiTags(String sWikiText, String wikitextLanguage) {

		// Other languages are returned unchanged.
		if (wikitextLanguage.equals("de")) {
			// <span>Vorlage:Infobox beseitigen
			sWikiText = removeText(sWikiText, "<span>Vorlage:Infobox", "</span>");
		}
		return sWikiText;
	}

}
