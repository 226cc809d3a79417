/*
 * Turns raw wiki article markup into lightweight HTML for display by chaining string-to-string
 * helpers, each of which returns a new string and shares no state with the others. modifyWikiText,
 * modifyWikiText_ES and modifyWikiText_EN run fixed pipelines: three passes through
 * HtmlManipulator, then removal of balanced constructs such as templates, tables, prefixed links,
 * ref tags and comments, then conversion of heading markers to H2, list stars to <br>, quote
 * markers to bold and enlargement of the first letter. modifyWikiText_FR is driven instead by the
 * template list in WikiTemplates: remove_meta_strings first cuts templates, tables, listed tags
 * and prefixed links it is not told to keep, then each configured template is rewritten according
 * to its function string. Order matters throughout because each step sees the previous step's
 * output; for example, specific templates are converted before the catch-all "{{...}}" removal,
 * and longer heading markers are replaced before shorter ones.
 */
package ixmetec.chronicbrowser;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has no fields; the static helpers can be called without an instance, while modifyTextSpecial,
 * the three non-FR pipelines, EinWort_aus_geschweifter_Klammer and sBastelKorrekturen need one.
 */
public class WikiTextFunctions {

    /**
     * Builds the regex marker, one or more characters other than '=', marker, and replaces each
     * matched heading string everywhere with <sTagName>inner</sTagName>; marker "==" and tag "H2"
     * turn "==Title==" into "<H2>Title</H2>". The matcher keeps scanning the string it was created
     * on while replacements go into the reassigned sText, so for a repeated identical heading the
     * first match rewrites every copy and later matches find nothing left to replace. The marker
     * goes into the pattern unescaped, which works for runs of '=' but would change meaning for
     * regex metacharacters.
     */
    public static String replaceTitel(String sText, String sTitlerahmen, String sTagName) {
        Pattern p = Pattern.compile(sTitlerahmen + "([^=]+)" + sTitlerahmen);
        Matcher m = p.matcher(sText);
        while (m.find()) {
            String sTeilString = m.group(1);
            sText = sText.replace(sTitlerahmen + sTeilString + sTitlerahmen, "<" + sTagName + ">" + sTeilString + "</" + sTagName + ">");

        }

        return sText;
    }

    /**
     * For exactly one article id and section pair, both given as literal strings, every "<!--"
     * opener is deleted so the later comment removal no longer finds it and the comment's content
     * stays in the text; all other input is returned unchanged.
     */
    public String modifyTextSpecial(String sWikiId, String sSection, String sInput) {
        if (sWikiId.equals("Friedrich II. (Preu_en)") && sSection.equals("Am Rand der Niederlage (1758?1760)")) {
            sInput = sInput.replace("<!--", "");
        }
        return sInput;
    }

    /**
     * Default pipeline; bUebersicht selects overview mode, which turns every '*' into a line break
     * and skips the first-letter enlargement, while detail mode only breaks on "* " and enlarges
     * the first letter or digit.
     */
    public String modifyWikiText(String sInput, boolean bUebersicht) {
        String sText = sInput;
        HtmlManipulator hm = new HtmlManipulator();
        // replaceHtmlEntities runs three times in a row, each pass on the previous pass's result,
        // before any wiki markup is parsed.
        sText = hm.replaceHtmlEntities(sText);
        sText = hm.replaceHtmlEntities(sText);
        sText = hm.replaceHtmlEntities(sText);

        // The test uses the original input, so for an empty input only the three entity passes run
        // and their result is returned.
        if (!sInput.equals("")) {
            sText = sText.replace("{CR}", "<br>");
            // An empty content prefix makes removeText2 delete every balanced "{| ... |}" table,
            // nested tables included, from its opening through its matching close.
            sText = removeText2(sText, "{|", "", "|}");
            // Parenthesised templates are removed together with their surrounding parentheses, so
            // no empty "()" is left behind.
            sText = removeText2(sText, "({{", "", "}})");
            sText = removeText2(sText, "<gallery", "", "</gallery>");
            // Date templates have to be converted here, before the catch-all template removal
            // further down would delete them.
            sText = convert_greg_dates(sText, "JULGREGDATUM");
            // Anchors are reduced to their visible text before link and template removal runs.
            sText = hreflinks2textonly(sText);
            // Each named removal deletes the whole template including any templates nested in it,
            // because removeText2 counts inner "{{" against "}}".
            sText = removeText2(sText, "{{", "Dablink", "}}");
            sText = removeText2(sText, "{{", "Dieser Artikel", "}}");
            sText = removeText2(sText, "{{", "Begriffserkl", "}}");
            sText = removeText2(sText, "{{", "Linkbox", "}}");
            // removeText cuts an Infobox from its opening up to the first line holding only "}}"
            // with CRLF line ends, without counting nesting; the following removeText2 call
            // deletes any Infobox that did not have this shape.
            sText = removeText(sText, "{{Infobox", "\r\n}}\r\n");
            sText = removeText2(sText, "{{", "Infobox", "}}");
            // Links with these prefixes are removed with nesting counted, so a caption link
            // inside, as in "[[Datei:a.jpg|x [[y]]]]", goes together with its outer link.
            sText = removeText2(sText, "[[", "Datei:", "]]");
            sText = removeText2(sText, "[[", "Bild:", "]]");
            sText = removeText2(sText, "[[", "Image:", "]]");
            sText = removeText2(sText, "[[", "File:", "]]");
            sText = removeText2(sText, "[[", "Kategorie:", "]]");
            sText = removeText2(sText, "[[", "Latein", "]]");
            sText = removeText2(sText, "{{", "lang", "}}");
            if (sText.contains("Die Welt wird niemals")) {
                System.out.println("noch da");
            }

            // Drops language links whose target has a colon as its third character, such as
            // "[[en:...]]".
            sText = removeSprachverweise(sText);
            // A three-character prefix puts the colon one position later than removeSprachverweise
            // tests, so "als:" links need this separate call.
            sText = removeText2(sText, "[[", "als:", "]]");
            sText = removeTag(sText, "ref");


            // Quotation templates are turned into an italic block here because the catch-all
            // removal below would otherwise delete them.
            sText = removeUmklammerung(sText, "{{Zitat|", "}}", "<br><br>\"<i>", "\"</i><br><br>");

            // Every template still left, named or not, is deleted here, so any template meant to
            // survive must be converted above this call.
            sText = removeText2(sText, "{{", "", "}}");

            // HTML comments are removed with nesting counted on "<!--".
            sText = removeText2(sText, "<!--", "", "-->");
            sText = sText.replace("<nowiki>", "");
            sText = sText.replace("</nowiki>", "");

            // Longer markers go first: if "==" ran first, "===A===" would match its inner "==A=="
            // and leave "=<H2>A</H2>=". Every level becomes H2.
            sText = replaceTitel(sText, "========", "H2");
            sText = replaceTitel(sText, "=======", "H2");
            sText = replaceTitel(sText, "======", "H2");
            sText = replaceTitel(sText, "=====", "H2");
            sText = replaceTitel(sText, "====", "H2");
            sText = replaceTitel(sText, "===", "H2");
            sText = replaceTitel(sText, "==", "H2");

            sText = sText.replace("&amp;amp;nbsp;", " ");
            // Four apostrophes in a row are dropped here because the "''" bold pass below would
            // otherwise pair them into an empty "<b></b>".
            sText = sText.replace("''''", "");

            // In overview mode every '*' becomes <br>; "(*" is first swapped to the placeholder
            // "(_)(_)" and back, so the star in "(* x)" survives.
            if (bUebersicht) {
                sText = sText.replace(":Kategorie:", "");
                sText = sText.replace("(*", "(_)(_)");
                sText = sText.replace("*", "<br>");
                sText = sText.replace("(_)(_)", "(*");

            } else {
                // Detail mode only breaks on a star followed by a blank, with "(*" protected the
                // same way by a different placeholder.
                sText = sText.replace("(*", "_-_-_-_");
                sText = sText.replace("* ", "<br> ");
                sText = sText.replace("_-_-_-_", "(*");

            }

            // Enlarge the first letter or digit of the text (after a leading heading)
            if (!bUebersicht && !sText.startsWith("<h")) {
                boolean weiter = true;
                int i = 0;
                // The start index is moved past the first "</h2>" only when the text begins with
                // exactly "<h2>"; otherwise the search starts at 0.
                int iHeader = sText.indexOf("<h2>");
                if (iHeader == 0) {
                    i = sText.indexOf("</h2>") + 5;

                }
                if (i == -1) {
                    i = 0;
                }
                int iTitelvon = 0;
                int iTitelbis = i;
                // At most 40 positions from the start index are examined for a character to
                // enlarge.
                int iSuchenbis = i + 40;
                int iZeichenuebersprungen = 0;
                // Nothing is enlarged when fewer than three characters remain from the start index
                // or when the character there is "<".
                if (i + 1 < sText.length() - 1) {
                    if (!sText.substring(i, i + 1).equals("<")) {
                        // The loop ends at the first hit, after 40 positions, or before the last
                        // character of the text, which is never examined.
                        while (i < iSuchenbis && weiter && i < sText.length() - 1) {
                            // A hit is a Latin letter, a digit or one of the listed
                            // single-character literals; skipped characters are counted so the
                            // kept prefix ends right before the hit, e.g. "\"\"Abc" from index 0
                            // skips two quotes and becomes "\"\"<big><big><b>A</b></big></big>bc".
                            if (sText.substring(i, i + 1).matches("[a-zA-Z]") || sText.substring(i, i + 1).matches("[0-9]") || sText.substring(i, i + 1).equals("?") || sText.substring(i, i + 1).equals("?") || sText.substring(i, i + 1).equals("?")) {
                                sText = sText.substring(iTitelvon, iTitelbis + iZeichenuebersprungen) + "<big><big><b>" + sText.substring(i, i + 1) + "</b></big></big>" + sText.substring(i + 1, sText.length());
                                weiter = false;
                            } else {
                                iZeichenuebersprungen++;
                            }
                            i++;
                        }
                    }
                }
            }
            // Triple markers must be handled before double ones: on "'''Name'''" a "''" pass would
            // pair the first two apostrophes with the next "''" and give "<b>'Name</b>'".
            sText = replaceAussenText(sText, "\"\"\"", "\"\"\"", "<b>", "</b>");
            // Doubled double quotes become single ones, while double apostrophes, like triple
            // ones, become bold.
            sText = replaceAussenText(sText, "\"\"", "\"\"", "\"", "\"");

            sText = replaceAussenText(sText, "'''", "'''", "<b>", "</b>");
            sText = replaceAussenText(sText, "''", "''", "<b>", "</b>");

            // Escaped angle brackets are deleted outright rather than turned back into characters.
            sText = sText.replace("&lt;", "");
            sText = sText.replace("&gt;", "");

            // Entity text that survived the passes above is mapped to plain characters or removed.
            sText = sText.replace("&amp;quot;", "\"");
            sText = sText.replace("&quot;", "\"");
            sText = sText.replace("(;", "");
            sText = sText.replace("&amp;amp;ndash;", "-");
            sText = sText.replace("&amp;lt;onlyinclude&amp;gt;", "");
        }

        return sText;

    }

    /**
     * Same pipeline shape as modifyWikiText with other template and prefix names; it also reduces
     * "lang" templates to their third part, turns quote and blockquote templates into blocks,
     * removes "__NOTOC__" and ends with sBastelKorrekturen.
     */
    String modifyWikiText_ES(String sInput, boolean bUebersicht) {
        String sText = sInput;
        HtmlManipulator hm = new HtmlManipulator();
        sText = hm.replaceHtmlEntities(sText);
        sText = hm.replaceHtmlEntities(sText);
        sText = hm.replaceHtmlEntities(sText);

        if (!sInput.equals("")) {
            sText = sText.replace("{CR}", "<br>");
            sText = removeText2(sText, "{|", "", "|}");
            sText = removeText2(sText, "({{", "", "}})");
            // Language templates are reduced to their word early, before the catch-all template
            // removal would drop them together with the word.
            sText = behandle_sprachverweise(sText, "lang");

            sText = removeText2(sText, "<gallery", "", "</gallery>");
            sText = convert_greg_dates(sText, "JULGREGDATUM");
            sText = hreflinks2textonly(sText);
            sText = removeText2(sText, "{{", "Dablink", "}}");
            // Templates whose text starts with each of these names are deleted together with
            // anything nested inside them.
            sText = removeText2(sText, "{{", "Sucesi\u00f3n", "}}");
            sText = removeText2(sText, "{{", "commons", "}}");
            sText = removeText2(sText, "{{", "wikiquote", "}}");

            sText = removeText2(sText, "{{", "Linkbox", "}}");
            sText = removeText2(sText, "{{", "Infobox", "}}");
            sText = removeText2(sText, "{{", "otrosusos", "}}");
            sText = removeText2(sText, "{{", "Ficha de", "}}");
            // Here the balanced Infobox removal runs first, so this CRLF-shaped removeText only
            // finds what removeText2 left behind.
            sText = removeText(sText, "{{Infobox", "\r\n}}\r\n");
            sText = removeText2(sText, "[[", "Archivo:", "]]");
            sText = removeText2(sText, "[[", "File:", "]]");
            sText = removeText2(sText, "[[", "Categor\u00eda:", "]]");
            sText = removeText2(sText, "[[", "Image:", "]]");
            sText = removeText2(sText, "[[", "Imagen", "]]");

            sText = removeTag(sText, "ref");

            // Quote templates are wrapped in quotes and italics set off by blank lines.
            sText = removeUmklammerung(sText, "{{quote|", "}}", "<br><br>\"<i>", "\"</i><br><br>");

            // Blockquote content is only set off by blank lines, without quotes or italics.
            sText = removeUmklammerung(sText, "{{blockquote|", "}}", "<br><br>", "<br><br>");

            sText = removeText2(sText, "{{", "", "}}");

            sText = removeText2(sText, "<!--", "", "-->");
            sText = sText.replace("<nowiki>", "");
            sText = sText.replace("</nowiki>", "");

            sText = replaceTitel(sText, "========", "H2");
            sText = replaceTitel(sText, "=======", "H2");
            sText = replaceTitel(sText, "======", "H2");
            sText = replaceTitel(sText, "=====", "H2");
            sText = replaceTitel(sText, "====", "H2");
            sText = replaceTitel(sText, "===", "H2");
            sText = replaceTitel(sText, "==", "H2");

            // Indentation colons directly in front of an italic marker are dropped so the marker
            // pairs normally below.
            sText = sText.replace("::''", "''");
            sText = sText.replace("&amp;amp;nbsp;", " ");
            sText = sText.replace("''''", "");

            if (bUebersicht) {
                sText = sText.replace(":Kategorie:", "");
                sText = sText.replace("(*", "(_)(_)");
                sText = sText.replace("*", "<br>");
                sText = sText.replace("(_)(_)", "(*");

            } else {
                sText = sText.replace("(*", "_-_-_-_");
                sText = sText.replace("* ", "<br> ");
                sText = sText.replace("_-_-_-_", "(*");

            }

            // Enlarge the first letter or digit of the text (after a leading heading)
            if (!bUebersicht && !sText.startsWith("<h")) {
                boolean weiter = true;
                int i = 0;
                int iHeader = sText.indexOf("<h2>");
                if (iHeader == 0) {
                    i = sText.indexOf("</h2>") + 5;

                }
                if (i == -1) {
                    i = 0;
                }
                int iTitelvon = 0;
                int iTitelbis = i;
                int iSuchenbis = i + 40;
                int iZeichenuebersprungen = 0;
                // This guard only needs the start index to lie inside the text and not at "<",
                // unlike the three-character minimum in modifyWikiText.
                if (i < sText.length() && !sText.substring(i, i + 1).equals("<")) {
                    while (i < iSuchenbis && weiter && i < sText.length() - 1) {
                        if (sText.substring(i, i + 1).matches("[a-zA-Z]") || sText.substring(i, i + 1).matches("[0-9]") || sText.substring(i, i + 1).equals("?") || sText.substring(i, i + 1).equals("?") || sText.substring(i, i + 1).equals("?")) {
                            sText = sText.substring(iTitelvon, iTitelbis + iZeichenuebersprungen) + "<big><big><b>" + sText.substring(i, i + 1) + "</b></big></big>" + sText.substring(i + 1, sText.length());
                            weiter = false;
                        } else {
                            iZeichenuebersprungen++;
                        }
                        i++;
                    }
                }
            }
            sText = replaceAussenText(sText, "\"\"\"", "\"\"\"", "<b>", "</b>");
            sText = replaceAussenText(sText, "\"\"", "\"\"", "\"", "\"");

            sText = replaceAussenText(sText, "'''", "'''", "<b>", "</b>");
            sText = replaceAussenText(sText, "''", "''", "<b>", "</b>");

            sText = sText.replace("&lt;", "");
            sText = sText.replace("&gt;", "");

            sText = sText.replace("&amp;quot;", "\"");
            sText = sText.replace("&quot;", "\"");
            sText = sText.replace("(;", "");
            sText = sText.replace("&amp;amp;ndash;", "-");
            sText = sText.replace("&amp;lt;onlyinclude&amp;gt;", "");
            // The "__NOTOC__" marker is removed from the visible text.
            sText = sText.replace("__NOTOC__", "");
        }

        // The result passes through sBastelKorrekturen, which strips braces left by templates that
        // had no matching close.
        return sBastelKorrekturen(sText);

    }

    /**
     * removeText2 stops at the first template without a matching "}}", so the braces of that
     * template and of later ones can remain; this strips every remaining "{{" and "}}" while
     * keeping the text between them.
     */
    private String sBastelKorrekturen(String sText) {
        sText = sText.replace("}}", "");
        sText = sText.replace("{{", "");
        return sText;
    }

    /**
     * Removes each element that starts with "<"+sTagename and ends at the nearer of "</tag>" and
     * "/>"; "a<ref name=x/>b<ref>c</ref>d" becomes "abd". The opening is matched as a prefix, so
     * longer tag names that start with sTagename are matched too, and an opening with no closing
     * after it is left in place.
     */
    public static String removeTag(String sText, String sTagename) {
        String sReturn = sText;
        String sBegin = "<" + sTagename;
        String sEnd1 = "</" + sTagename + ">";
        String sEnd2 = "/>";

        ArrayList<String> alErsetzungen = new ArrayList<String>();
        boolean weiter = true;
        int iSuchevon = 0;
        while (weiter) {
            int iStart = sText.indexOf(sBegin, iSuchevon);
            if (iStart > -1) {
                // The search resumes just after the opening, so a second opening inside the same
                // element gets its own, possibly overlapping, entry.
                iSuchevon = iStart + sBegin.length();
                int iEnd1 = sText.indexOf(sEnd1, iSuchevon);
                int iEnd2 = sText.indexOf(sEnd2, iSuchevon);
                int iEnd = -1;
                String sEnd = "";

                if (iEnd1 != -1) {
                    iEnd = iEnd1;
                    sEnd = sEnd1;
                }
                if (iEnd2 != -1) {
                    // When both closings exist the nearer one wins, so a self-closing element in
                    // front of a paired one is cut by itself.
                    if (iEnd1 == -1 || iEnd2 < iEnd1) {
                        iEnd = iEnd2;
                        sEnd = sEnd2;
                    }
                }

                if (iEnd > -1) {

                    int iEndbis = iEnd + sEnd.length();
                    String sReplace = sText.substring(iStart, iEndbis);
                    alErsetzungen.add(sReplace);
                }

            } else {
                weiter = false;
            }

        }
        // Removal happens after collection with String.replace, so every copy of a collected
        // string anywhere in the text is removed.
        for (int i = 0; i < alErsetzungen.size(); i++) {
            sReturn = sReturn.replace(alErsetzungen.get(i).toString(), "");
        }
        return sReturn;
    }

    /**
     * Scans each "[[" and cuts the link through its first "]]" when its target has a colon as the
     * third character, so "a[[en:X]]b" becomes "ab"; other links are skipped and the scan moves
     * two characters past their "[[". The scan stops when such a link has no "]]".
     */
    public static String removeSprachverweise(String sText) {
        String sBegin = "[[";
        String sEnd = "]]";

        boolean weiter = true;
        int iVonhiersuchen = 0;
        int iz = 0;
        while (weiter) {
            int iAnfang = sText.indexOf(sBegin, iVonhiersuchen);
            if (iAnfang > -1) {
                // iVonhiersuchen now points at the first character of the link target, so the
                // substring tested below is the target's third character.
                iVonhiersuchen = iAnfang + 2;
                if (iVonhiersuchen < sText.length()) {
                    iz++;

                    // Language links look like [[xx:...]]
                    if (sText.substring(iVonhiersuchen + 2, iVonhiersuchen + 1 + 2).equals(":")) {
                        int iEnde = sText.indexOf(sEnd, iVonhiersuchen);
                        if (iEnde > 0) {
                            sText = sText.substring(0, iAnfang) + sText.substring(iEnde + 2, sText.length());
                            // After a cut the text has shifted left, so the search restarts at the
                            // cut position.
                            iVonhiersuchen = iAnfang;
                        } else {
                            weiter = false;
                        }
                    }
                } else {
                    weiter = false;
                }

            } else {
                weiter = false;

            }
        }
        return sText;

    }

    /**
     * Deletes every block that opens with sBegin immediately followed by sTextinhaltbeginntmit,
     * from that opening through its matching sEnd, counting further sBegin and sEnd occurrences
     * until they balance; "x{{A|{{b}}}}y" with "{{", "A", "}}" counts two openings and two
     * closings and becomes "xy". Each round searches from the start of the text again. If a block
     * has no matching sEnd, the method stops and that block and any later ones stay. With an empty
     * prefix every balanced sBegin...sEnd block is removed.
     */
    public static String removeText2(String sText, String sBegin, String sTextinhaltbeginntmit, String sEnd) {
        String sErsteStelle = sBegin + sTextinhaltbeginntmit;
        boolean weiter = true;
        while (weiter) {
            int iAnzahlBegin = 1;
            int iAnzahlEnd = 0;
            int iAnfang = sText.indexOf(sErsteStelle);
            // Counting starts right after the opening and its prefix, with that opening already
            // counted as one.
            int iVonhiersuchen = iAnfang + sErsteStelle.length();
            boolean weiter2 = true;

            if (iAnfang > -1) {
                while (weiter2) {
                    int iBeginZeichen = sText.indexOf(sBegin, iVonhiersuchen);
                    int iEndZeichen = sText.indexOf(sEnd, iVonhiersuchen);

                    if (iEndZeichen == -1) {
                        weiter2 = false;
                        weiter = false;

                    } else if (iBeginZeichen < iEndZeichen && iBeginZeichen != -1) {
                        iAnzahlBegin++;
                        iVonhiersuchen = iBeginZeichen + sBegin.length();

                    } else if (iBeginZeichen > iEndZeichen && iEndZeichen != -1) {
                        iAnzahlEnd++;
                        iVonhiersuchen = iEndZeichen + sEnd.length();

                    } else if (iBeginZeichen == -1 && iEndZeichen != -1) {
                        iAnzahlEnd++;
                        iVonhiersuchen = iEndZeichen + sEnd.length();
                    } else if (iBeginZeichen < 0) {
                        weiter2 = false;
                    }
                    // When a closing makes the counts equal, iVonhiersuchen points just past that
                    // closing, which is where the cut ends.
                    if (iAnzahlEnd == iAnzahlBegin) {
                        weiter2 = false;
                        int iEnde = iVonhiersuchen;
                        sText = sText.substring(0, iAnfang) + sText.substring(iEnde, sText.length());
                    }

                }
            } else {
                weiter = false;
            }
        }
        return sText;
    }

    /**
     * Same pipeline shape as modifyWikiText_ES, with "nihongo" templates reduced to their first
     * argument and "Image:", "File:" and "Category:" links removed.
     */
    String modifyWikiText_EN(String sInput, boolean bUebersicht) {
        String sText = sInput;
        HtmlManipulator hm = new HtmlManipulator();
        sText = hm.replaceHtmlEntities(sText);
        sText = hm.replaceHtmlEntities(sText);
        sText = hm.replaceHtmlEntities(sText);

        if (!sInput.equals("")) {
            sText = sText.replace("{CR}", "<br>");
            sText = removeText2(sText, "{|", "", "|}");
            sText = removeText2(sText, "({{", "", "}})");

            sText = behandle_sprachverweise(sText, "lang");
            // Both first-letter capitalisations need their own call because the search is
            // case-sensitive.
            sText = EinWort_aus_geschweifter_Klammer(sText, "{{nihongo|");
            sText = EinWort_aus_geschweifter_Klammer(sText, "{{Nihongo|");

            sText = removeText2(sText, "<gallery", "", "</gallery>");
            sText = convert_greg_dates(sText, "JULGREGDATUM");
            sText = hreflinks2textonly(sText);
            sText = removeText2(sText, "{{", "Dablink", "}}");
            sText = removeText2(sText, "{{", "Linkbox", "}}");
            sText = removeText2(sText, "{{", "Infobox", "}}");
            // The balanced Infobox removal runs first, so this CRLF-shaped removeText only finds
            // what removeText2 left behind.
            sText = removeText(sText, "{{Infobox", "\r\n}}\r\n");
            sText = removeText2(sText, "[[", "Image:", "]]");
            sText = removeText2(sText, "[[", "File:", "]]");
            sText = removeText2(sText, "[[", "Category:", "]]");

            sText = removeTag(sText, "ref");
            // Quote and blockquote templates are converted as in modifyWikiText_ES, before the
            // catch-all template removal.
            sText = removeUmklammerung(sText, "{{quote|", "}}", "<br><br>\"<i>", "\"</i><br><br>");

            sText = removeUmklammerung(sText, "{{blockquote|", "}}", "<br><br>", "<br><br>");

            sText = removeText2(sText, "{{", "", "}}");

            sText = removeText2(sText, "<!--", "", "-->");
            sText = sText.replace("<nowiki>", "");
            sText = sText.replace("</nowiki>", "");

            sText = replaceTitel(sText, "========", "H2");
            sText = replaceTitel(sText, "=======", "H2");
            sText = replaceTitel(sText, "======", "H2");
            sText = replaceTitel(sText, "=====", "H2");
            sText = replaceTitel(sText, "====", "H2");
            sText = replaceTitel(sText, "===", "H2");
            sText = replaceTitel(sText, "==", "H2");

            sText = sText.replace("::''", "''");
            sText = sText.replace("&amp;amp;nbsp;", " ");
            sText = sText.replace("''''", "");

            if (bUebersicht) {
                sText = sText.replace(":Kategorie:", "");
                sText = sText.replace("(*", "(_)(_)");
                sText = sText.replace("*", "<br>");
                sText = sText.replace("(_)(_)", "(*");

            } else {
                sText = sText.replace("(*", "_-_-_-_");
                sText = sText.replace("* ", "<br> ");
                sText = sText.replace("_-_-_-_", "(*");

            }

            // Enlarge the first letter or digit of the text (after a leading heading)
            if (!bUebersicht && !sText.startsWith("<h")) {
                boolean weiter = true;
                int i = 0;
                int iHeader = sText.indexOf("<h2>");
                if (iHeader == 0) {
                    i = sText.indexOf("</h2>") + 5;

                }
                if (i == -1) {
                    i = 0;
                }
                int iTitelvon = 0;
                int iTitelbis = i;
                int iSuchenbis = i + 40;
                int iZeichenuebersprungen = 0;
                // Like modifyWikiText, nothing is enlarged unless at least three characters remain
                // from the start index.
                if (i + 1 < sText.length() - 1) {
                    if (!sText.substring(i, i + 1).equals("<")) {
                        while (i < iSuchenbis && weiter && i < sText.length() - 1) {
                            if (sText.substring(i, i + 1).matches("[a-zA-Z]") || sText.substring(i, i + 1).matches("[0-9]") || sText.substring(i, i + 1).equals("?") || sText.substring(i, i + 1).equals("?") || sText.substring(i, i + 1).equals("?")) {
                                sText = sText.substring(iTitelvon, iTitelbis + iZeichenuebersprungen) + "<big><big><b>" + sText.substring(i, i + 1) + "</b></big></big>" + sText.substring(i + 1, sText.length());
                                weiter = false;
                            } else {
                                iZeichenuebersprungen++;
                            }
                            i++;
                        }
                    }
                }
            }
            sText = replaceAussenText(sText, "\"\"\"", "\"\"\"", "<b>", "</b>");
            sText = replaceAussenText(sText, "\"\"", "\"\"", "\"", "\"");

            sText = replaceAussenText(sText, "'''", "'''", "<b>", "</b>");
            sText = replaceAussenText(sText, "''", "''", "<b>", "</b>");

            sText = sText.replace("&lt;", "");
            sText = sText.replace("&gt;", "");

            sText = sText.replace("&amp;quot;", "\"");
            sText = sText.replace("&quot;", "\"");
            sText = sText.replace("(;", "");
            sText = sText.replace("&amp;amp;ndash;", "-");
            sText = sText.replace("&amp;lt;onlyinclude&amp;gt;", "");
            sText = sText.replace("__NOTOC__", "");
        }
        return sBastelKorrekturen(sText);

    }

    /**
     * Template-driven pipeline: WikiTemplates supplies templates, each with a function string and
     * a name per language, and sLanguage picks which names are searched for. Remaining quote
     * characters are folded into apostrophes instead of being turned into bold as in the other
     * pipelines.
     */
    public static String modifyWikiText_FR(String sInput, boolean bUebersicht, String sLanguage) {
        String sText = sInput;

        WikiTemplates wikitemplates = new WikiTemplates();
        // init has to run before alTemplates is read by remove_meta_strings and by the loop below.
        wikitemplates.init();

        HtmlManipulator hm = new HtmlManipulator();

        if (!sInput.equals("")) {

            // Templates not listed in WikiTemplates are cut here, apart from any without a
            // matching close, before the loop below rewrites the listed ones.
            sText = remove_meta_strings(sText, false, wikitemplates, sLanguage);

            // Apply each known template according to its function
            for (int i = 0; i < wikitemplates.alTemplates.size(); i++) {
                Wikitemplate wt = wikitemplates.alTemplates.get(i);
                String sTaginSprache = wt.getSprachName(sLanguage);
                String sTaginSpracheGross = "";
                String sTaginSpracheKlein = "";
                if (!sTaginSprache.equals("")) {
                    Character cfirst = sTaginSprache.charAt(0);
                    // For a localised name such as "lang" the variants are "Lang" and "lang";
                    // case-insensitive templates are applied with both because every search below
                    // is case-sensitive.
                    sTaginSpracheGross = Character.toUpperCase(cfirst) + sTaginSprache.substring(1, sTaginSprache.length());
                    sTaginSpracheKlein = Character.toLowerCase(cfirst) + sTaginSprache.substring(1, sTaginSprache.length());
                }
                if (sTaginSprache != null && !sTaginSprache.equals("")) {
                    String sFunktion = wt.sFunktion;
                    // "formatierung" wraps each template's content in the template's front and
                    // back replacement strings through removeUmklammerung.
                    if (sFunktion.equals("formatierung")) {
                        String sErsatzvorne = wt.sErsatzvorne;
                        String sErsatzhinten = wt.sErsatzhinten;
                        if (wt.bcasesensitive) {
                            sText = removeUmklammerung(sText, "{{" + sTaginSprache + "|", "}}", sErsatzvorne, sErsatzhinten);
                        } else {
                            sText = removeUmklammerung(sText, "{{" + sTaginSpracheGross + "|", "}}", sErsatzvorne, sErsatzhinten);
                            sText = removeUmklammerung(sText, "{{" + sTaginSpracheKlein + "|", "}}", sErsatzvorne, sErsatzhinten);
                        }
                    } else if (sFunktion.equals("datum")) {
                        // Date templates are converted in both capitalisations regardless of the
                        // case flag.
                        sText = convert_dates(sText, sTaginSpracheGross);
                        sText = convert_dates(sText, sTaginSpracheKlein);
                    } else if (sFunktion.equals("ersatz")) {
                        String sErsatz = wt.getsErsatz();
                        if (wt.bcasesensitive) {
                            sText = ersetze(sText, sTaginSprache, sErsatz);
                        } else {
                            sText = ersetze(sText, sTaginSpracheGross, sErsatz);
                            sText = ersetze(sText, sTaginSpracheKlein, sErsatz);
                        }
                    } else if (sFunktion.equals("ersatzklammermitparameter")) {
                        // This function is applied to the localised name exactly as given, without
                        // capitalisation variants.
                        sText = convertKlammermitParameter(sText, sTaginSprache);
                    } else if (sFunktion.equals("replacewithvalues")) {
                        if (wt.bcasesensitive) {
                            sText = replacetemplate_with_values(sText, sTaginSprache, wt.getsFormat());
                        } else {
                            sText = replacetemplate_with_values(sText, sTaginSpracheGross, wt.getsFormat());
                            sText = replacetemplate_with_values(sText, sTaginSpracheKlein, wt.getsFormat());
                        }
                    } else if (sFunktion.equals("JULGREGDATUM")) {
                        sText = convert_greg_dates(sText, sTaginSprache);
                    } else if (sFunktion.equals("sprachverweis")) {
                        sText = behandle_sprachverweise(sText, sTaginSpracheGross);
                        sText = behandle_sprachverweise(sText, sTaginSpracheKlein);
                    } else if (sFunktion.equals("sprachverweis_fr")) {
                        sText = behandle_sprachverweise_fr(sText, sTaginSpracheGross);
                        sText = behandle_sprachverweise_fr(sText, sTaginSpracheKlein);
                    }
                }
            }

            sText = hreflinks2textonly(sText);
            sText = sText.replace("{CR}", "<br>");
            // Line breaks right after a heading marker are removed so a heading is not followed by
            // <br>; every other "\n" becomes <br>.
            sText = sText.replace("==\n\n", "==");
            sText = sText.replace("==\n", "==");
            sText = sText.replace("\n", "<br>");
            // Quote runs are folded into apostrophes: four double quotes become "'\"\"\"", then
            // "'\"", then two apostrophes after the last replacement; three double quotes end as
            // one apostrophe, and each "''" becomes one apostrophe.
            sText = sText.replace("\"\"\"\"", "'\"\"\"");
            sText = sText.replace("\"\"\"", "\"");
            sText = sText.replace("''", "'");
            sText = sText.replace("\"", "'");

            // Level-three and deeper headings become H3 and only "==" becomes H2, with the longest
            // marker first as in the other pipelines.
            sText = replaceTitel(sText, "========", "H3");
            sText = replaceTitel(sText, "=======", "H3");
            sText = replaceTitel(sText, "======", "H3");
            sText = replaceTitel(sText, "=====", "H3");
            sText = replaceTitel(sText, "====", "H3");
            sText = replaceTitel(sText, "===", "H3");
            sText = replaceTitel(sText, "==", "H2");

            sText = replaceAussenText(sText, "\"\"\"", "\"\"\"", "<b>", "</b>");
            sText = replaceAussenText(sText, "\"\"", "\"\"", "\"", "\"");

        }

        return sText;

    }

    /**
     * Repeatedly takes the first sBegin and the next sEnd after it and replaces every copy of that
     * begin-inner-end string with the wrapped inner text; "a''x''b" with "''", "<b>", "</b>"
     * becomes "a<b>x</b>b". The loop ends when no pair is left, so the replacement strings must
     * not contain sBegin, or the same opening would be found again on every round.
     */
    private static String replaceAussenText(String sText, String sBegin, String sEnd, String sReplaceBegin, String sReplaceEnd) {

        boolean bweitersuchen = true;

        while (bweitersuchen) {
            int iAnfang = sText.indexOf(sBegin);
            // With no opening, iAnfang is -1 and the end search starts at sBegin.length() - 1; the
            // test below then ends the loop.
            int iEnde = sText.indexOf(sEnd, sBegin.length() + iAnfang);

            if (iAnfang < iEnde && iAnfang != -1 && iEnde != -1) {
                String sLink = sText.substring(iAnfang + sBegin.length(), iEnde);
                sText = sText.replace(sBegin + sLink + sEnd, sReplaceBegin + sLink + sReplaceEnd);
            } else {
                bweitersuchen = false;
            }
        }

        return sText;

    }

    // Cuts templates, tables, some tags and namespaced links out of the text; templates listed in
    // wikitemplates are kept unless their function is "delete".
    public static String remove_meta_strings(String sTextInput, boolean bcheck_has_content, WikiTemplates wikitemplates, String sLanguage) {
        String sText = sTextInput;
        ArrayList<String> alExceptions = new ArrayList<String>();
        ArrayList<String> alForceDelete = new ArrayList<String>();
        int i;
        // Splits the configured templates into two prefix lists: "delete" templates go to
        // alForceDelete and all others to alExceptions, with both first-letter capitalisations
        // added unless the template is case-sensitive; a template with an empty localised name
        // goes into neither list.
        for (i = 0; i < wikitemplates.alTemplates.size(); i++) {

            Wikitemplate wt = wikitemplates.alTemplates.get(i);
            String sFunction = wt.sFunktion;
            String sTemplateName = wt.getsName();
            String sTaginSprache = wt.getSprachName(sLanguage);
            if (!sTaginSprache.equals("")) {
                Character cfirst = sTaginSprache.charAt(0);
                String sTaginSpracheGross = Character.toUpperCase(cfirst) + sTaginSprache.substring(1, sTaginSprache.length());
                String sTaginSpracheKlein = Character.toLowerCase(cfirst) + sTaginSprache.substring(1, sTaginSprache.length());

                if (sFunction.equals("delete")) {

                    if (!sTaginSprache.equals("")) {
                        if (wt.isBcasesensitive()) {
                            alForceDelete.add(sTaginSprache);
                        } else {
                            alForceDelete.add(sTaginSpracheGross);
                            alForceDelete.add(sTaginSpracheKlein);
                        }
                    }
                } else {
                    if (!sTaginSprache.equals("")) {
                        if (wt.isBcasesensitive()) {
                            alExceptions.add(sTaginSprache);
                        } else {
                            alExceptions.add(sTaginSpracheGross);
                            alExceptions.add(sTaginSpracheKlein);
                        }
                    }
                }
            }
        }

        // Elements with these tag names are cut through their closing tag, found by getEndTag.
        ArrayList<String> alTagszumrauswerfen = new ArrayList<String>();
        alTagszumrauswerfen.add("ref");
        alTagszumrauswerfen.add("gallery");
        alTagszumrauswerfen.add("center");
        boolean bweiter = true;
        int isuchevon = 0;

        // alCutVon and alCutBis hold the first and last index, both inclusive, of each region to
        // cut, recorded in increasing order because isuchevon only moves forward.
        ArrayList<Integer> alCutVon = new ArrayList<Integer>();
        ArrayList<Integer> alCutBis = new ArrayList<Integer>();

        while (bweiter) {
            // With bcheck_has_content set, the loop is told to end once the text between the last
            // two recorded regions holds anything but blanks; the current pass still finishes.
            // sText is not modified inside the loop, so its indexes are valid in sTextInput.
            if (bcheck_has_content) {
                if (alCutBis.size() > 1) {
                    int iLetzterEndIndex = alCutBis.get(alCutBis.size() - 2);
                    int iVonIndex = alCutVon.get(alCutVon.size() - 1);
                    String sTestString = "";
                    if (iLetzterEndIndex != -1 && iVonIndex != -1) {
                        if (iLetzterEndIndex + 1 < iVonIndex) {
                            sTestString = sTextInput.substring(iLetzterEndIndex + 1, iVonIndex).trim();
                        }
                    }
                    if (!sTestString.equals("")) {
                        bweiter = false;
                    }
                }
            }
            String sgefunden = "";
            int ivon = -1;
            String sSuche = "{{";
            // getStart skips openings whose name starts with a kept prefix, unless it also starts
            // with a forced-delete prefix.
            int indexvon = getStart(sSuche, sText, alExceptions, alForceDelete, isuchevon);
            if (indexvon != -1) {
                ivon = indexvon;
                sgefunden = sSuche;
            }

            // Tables, links and the listed tags are found with plain indexOf; of all candidates
            // the nearest one wins.
            sSuche = "{|";
            indexvon = sText.indexOf(sSuche, isuchevon);
            if (indexvon != -1) {
                if (ivon == -1 || indexvon < ivon) {
                    ivon = indexvon;
                    sgefunden = sSuche;
                }
            }
            sSuche = "[[";
            indexvon = sText.indexOf(sSuche, isuchevon);
            if (indexvon != -1) {
                if (ivon == -1 || indexvon < ivon) {
                    ivon = indexvon;
                    sgefunden = sSuche;
                }
            }

            String sTaggefunden = "";
            for (i = 0; i < alTagszumrauswerfen.size(); i++) {
                String sTagName = alTagszumrauswerfen.get(i);
                sSuche = "<" + sTagName;
                indexvon = sText.indexOf(sSuche, isuchevon);
                if (indexvon != -1) {
                    if (ivon == -1 || indexvon < ivon) {
                        ivon = indexvon;
                        sgefunden = sSuche;
                        sTaggefunden = sTagName;
                    }
                }

            }

            if (!sgefunden.equals("")) {
                if (sgefunden.equals("{{")) {
                    int ibis = getEnd("{{", "}}", sText, ivon + "{{".length());
                    if (ivon != -1 && ibis != -1) {
                        alCutVon.add(ivon);
                        alCutBis.add(ibis);
                    }
                    // An opening without a matching close is not recorded, and the search moves
                    // one character past it.
                    if (ibis == -1) {
                        System.out.println("ibis==-1");
                        isuchevon = ivon + 1;
                    } else {
                        // The search continues after the cut region, so anything inside it, such
                        // as nested templates, is not examined again.
                        isuchevon = ibis + 1;
                    }

                } else if (sgefunden.startsWith("{|")) {
                    int ibis = getEnd("{|", "|}", sText, ivon + "{|".length());

                    if (ivon != -1 && ibis != -1) {
                        alCutVon.add(ivon);
                        alCutBis.add(ibis);
                    }
                    if (ibis == -1) {
                        System.out.println("ibis==-1");
                        isuchevon = ivon + 1;
                    } else {
                        isuchevon = ibis + 1;
                    }

                } else if (sgefunden.startsWith("<")) {
                    int ibis = getEndTag(sTaggefunden, sText, ivon + ("<" + sTaggefunden).length());
                    if (ivon != -1 && ibis != -1) {
                        alCutVon.add(ivon);
                        alCutBis.add(ibis);
                    }
                    if (ibis == -1) {
                        System.out.println("ibis==-1");
                        isuchevon = ivon + 1;
                    } else {
                        isuchevon = ibis + 1;
                    }

                } else if (sgefunden.startsWith("[[")) {
                    // A link is cut only when the span from "[[" through its final "]" holds a
                    // colon that marks a prefix.
                    int ibis = getEnd("[[", "]]", sText, ivon + "[[".length());
                    int iDoppelpunkt = -1;
                    if (ibis != -1) {
                        String sSubstring = sText.substring(ivon, ibis + 1);
                        iDoppelpunkt = sSubstring.indexOf(":");

                        // Only links with a namespace prefix (no blank before the colon) are cut
                        if (iDoppelpunkt != -1) {
                            // A colon at index 2 means a link starting "[[:", which is kept; a
                            // blank before the colon also keeps the link, so "[[A b: c]]" stays
                            // while "[[Foo:bar]]" is cut.
                            if (iDoppelpunkt == 2) {
                                iDoppelpunkt = -1;
                            } else {
                                String sSubstringbisdoppelpunkt = sSubstring.substring(0, iDoppelpunkt);
                                if (sSubstringbisdoppelpunkt.contains(" ")) {
                                    iDoppelpunkt = -1;
                                }
                            }
                        }

                    }
                    if (iDoppelpunkt != -1 && ibis != -1) {
                        alCutVon.add(ivon);
                        alCutBis.add(ibis);
                    }
                    if (ibis == -1) {
                        System.out.println("ibis==-1");
                        isuchevon = ivon + 1;
                    } else {
                        // A kept link is skipped as a whole, so templates inside its text are not
                        // cut by this method.
                        isuchevon = ibis + 1;
                    }

                } else {
                    bweiter = false;
                }

            } else {
                bweiter = false;
            }

        }
        // Turns the cut regions into kept segments: alVon starts at 0, and each region ends the
        // current segment at its start and begins the next right after its end; in a 20-character
        // text, regions 3..7 and 12..15 give segments [0,3), [8,12) and [16,20).
        if (alCutVon.size() > 0) {
            ArrayList<Integer> alVon = new ArrayList<Integer>();
            ArrayList<Integer> alBis = new ArrayList<Integer>();
            alVon.add(0);
            for (i = 0; i < alCutBis.size(); i++) {
                int ivon = alCutVon.get(i);
                int ibis = alCutBis.get(i);
                if (ivon != ibis) {

                    if (ivon == 0) {
                        alBis.add(0);
                    } else {
                        alBis.add(ivon);
                    }

                    // A region ending on the last character would start the next segment past the
                    // end, so the start is clamped to the text length.
                    if ((ibis + 1) > sTextInput.length()) {
                        alVon.add(sTextInput.length());
                    } else {
                        alVon.add(ibis + 1);
                    }
                }

            }
            alBis.add(sTextInput.length());

            StringBuilder sb = new StringBuilder();

            for (i = 0; i < alVon.size(); i++) {
                if (alVon.get(i) != alBis.get(i)) {

                    sb.append(sTextInput.substring(alVon.get(i), alBis.get(i)));
                }
            }
            String sRamschweg = sb.toString();
            // The joined text is trimmed, as is the unchanged input when nothing was cut.
            sText = sRamschweg.trim();
        } else {
            sText = sTextInput.trim();
        }
        return sText;
    }

    /**
     * Returns the index of the first sBegin at or after ivon whose following text does not start
     * with a kept name, or -1. Names are matched as prefixes, and a forced-delete prefix overrides
     * a kept one; with kept names ["lang"], "{{lang|x}} {{y}}" searched from 0 skips index 0 and
     * returns 11.
     */
    public static int getStart(String sBegin, String sText, ArrayList<String> alException, ArrayList<String> alForceDelete, int ivon) {
        int iReturn = -1;

        boolean bweiter = true;
        while (bweiter) {
            int ibegin = sText.indexOf(sBegin, ivon);
            if (ibegin == -1) {
                bweiter = false;
            } else {
                if (sBegin.equals("{{")) {

                }

                int i = ibegin + sBegin.length();
                iReturn = ibegin;
                boolean bexception = false;

                boolean forcedelete = false;
                for (int i1 = 0; (i1 < alForceDelete.size()) && (!bexception); i1++) {
                    String sForceDelete = alForceDelete.get(i1);
                    if (sText.startsWith(sForceDelete, ibegin + sBegin.length())) {
                        forcedelete = true;
                    }
                }

                if (!forcedelete) {
                    for (int i1 = 0; (i1 < alException.size()) && (!bexception); i1++) {
                        String sException = alException.get(i1);
                        if (sText.startsWith(sException, ibegin + sBegin.length())) {
                            bexception = true;
                            iReturn = -1;
                        }
                    }
                }
                if (!bexception) {
                    bweiter = false;
                } else {
                    // After a kept opening, the search resumes just past that opening.
                    ivon = ibegin + sBegin.length();
                }

            }
        }

        return iReturn;
    }

    /**
     * Single-list variant of getStart in which each name is lower-cased before the prefix test and
     * there is no forced-delete list.
     */
    public static int getStart_old(String sBegin, String sText, ArrayList<String> alex, int ivon) {
        int iReturn = -1;

        boolean bweiter = true;
        while (bweiter) {
            int ibegin = sText.indexOf(sBegin, ivon);
            if (ibegin == -1) {
                bweiter = false;
            } else {
                int i = ibegin + sBegin.length();
                iReturn = ibegin;
                boolean bexception = false;
                for (int i1 = 0; (i1 < alex.size()) && (!bexception); i1++) {
                    String sex = alex.get(i1);
                    sex = sex.toLowerCase();

                    if (sText.startsWith(sex, ibegin + sBegin.length())) {
                        bexception = true;
                    }
                }
                if (!bexception) {
                    bweiter = false;
                } else {
                    ivon = ivon + sBegin.length();
                }
            }
        }

        return iReturn;

    }

    // Returns the index of the last character of the closing tag (either </tag> or />), or -1
    public static int getEndTag(String sTagName, String sText, int iSuchevon) {
        int ireturn = -1;

        String sEnd1 = "</" + sTagName + ">";
        String sEnd2 = "/>";
        String sBegin = "<";

        int iEnd1 = sText.indexOf(sEnd1, iSuchevon);
        int iEnd2 = sText.indexOf(sEnd2, iSuchevon);
        int iBegin1 = sText.indexOf(sBegin, iSuchevon);

        int iEnd = -1;
        String sEnd = "";

        // A "/>" counts only when no "<" lies between the search start and it; after "<ref" in
        // "<ref>x<br/>y</ref>" the "<" of "<br/>" comes first, so the result is the last index of
        // "</ref>".
        if (iBegin1 != -1 && iBegin1 < iEnd2) {
            iEnd2 = -1;
        }
        if (iEnd2 == -1 && iEnd1 != -1) {
            iEnd = iEnd1;
            sEnd = sEnd1;
        } else if (iEnd2 != -1 && iEnd1 == -1) {
            iEnd = iEnd2;
            sEnd = sEnd2;
        } else if (iEnd2 != -1 || iEnd1 != -1) {
            if (iEnd2 < iEnd1) {
                iEnd = iEnd2;
                sEnd = sEnd2;
            } else {
                iEnd = iEnd1;
                sEnd = sEnd1;
            }
        }

        if (!sEnd.equals("")) {
            ireturn = iEnd + sEnd.length() - 1;
        }
        return ireturn;
    }

    // Returns the index of the last character of the sEnd that closes an already opened sBegin,
    // counting nested pairs, or -1
    public static int getEnd(String sBegin, String sEnd, String sText, int ivon) {
        int iReturn = -1;
        // Counting starts at one because the caller passes ivon just past an opening it has
        // already found; "{{a{{b}}c}}" with ivon 2 counts one more opening, two closings and
        // returns 10.
        int iAnzahlBegin = 1;
        int iAnzahlEnd = 0;
        boolean bweiter = true;
        while (bweiter) {
            int ibegin = sText.indexOf(sBegin, ivon);
            int iend = sText.indexOf(sEnd, ivon);
            // If the text runs out of both strings before the counts balance, -1 is returned.
            if (ibegin == -1 && iend == -1) {
                bweiter = false;

            } else if (ibegin == -1) {
                ivon = iend + sEnd.length();
                iAnzahlEnd++;
                if (iAnzahlEnd == iAnzahlBegin) {
                    iReturn = ivon - 1;
                    bweiter = false;
                }
            } else if (iend == -1) {
                ivon = ibegin + sBegin.length();
                iAnzahlBegin++;
            } else if (ibegin < iend) {
                ivon = ibegin + sBegin.length();
                iAnzahlBegin++;
            } else if (iend < ibegin) {
                ivon = iend + sEnd.length();
                iAnzahlEnd++;
                if (iAnzahlEnd == iAnzahlBegin) {
                    iReturn = ivon - 1;
                    bweiter = false;
                }

            } else {
                bweiter = true;
            }
        }
        return iReturn;
    }

    /**
     * Like removeText2 it takes the first sBegin and counts nesting to find the matching sEnd, but
     * instead of deleting the block it replaces every sBegin inside it with sReplaceBegin and
     * every sEnd with sReplaceEnd; "{{Zitat|Text}}" with the strings used in modifyWikiText
     * becomes "<br><br>\"<i>Text\"</i><br><br>". Depth rises only on repeats of the exact sBegin
     * string, while any sEnd closes a level. Each round searches from the start again, so
     * sReplaceBegin must not contain sBegin, and a block with no matching sEnd ends the method.
     */
    public static String removeUmklammerung(String sText, String sBegin, String sEnd, String sReplaceBegin, String sReplaceEnd) {
        String sErsteStelle = sBegin;
        boolean weiter = true;
        while (weiter) {
            int iAnzahlBegin = 1;
            int iAnzahlEnd = 0;
            int iAnfang = sText.indexOf(sErsteStelle);
            int iVonhiersuchen = iAnfang + sErsteStelle.length();
            boolean weiter2 = true;

            if (iAnfang > -1) {
                while (weiter2) {
                    int iBeginZeichen = sText.indexOf(sBegin, iVonhiersuchen);
                    int iEndZeichen = sText.indexOf(sEnd, iVonhiersuchen);

                    if (iEndZeichen == -1) {
                        weiter2 = false;
                        weiter = false;

                    } else if (iBeginZeichen < iEndZeichen && iBeginZeichen != -1) {
                        iAnzahlBegin++;
                        iVonhiersuchen = iBeginZeichen + sBegin.length();

                    } else if (iBeginZeichen > iEndZeichen && iEndZeichen != -1) {
                        iAnzahlEnd++;
                        iVonhiersuchen = iEndZeichen + sEnd.length();

                    } else if (iBeginZeichen == -1 && iEndZeichen != -1) {
                        iAnzahlEnd++;
                        iVonhiersuchen = iEndZeichen + sEnd.length();
                    } else if (iBeginZeichen < 0) {
                        weiter2 = false;
                    }
                    if (iAnzahlEnd == iAnzahlBegin) {
                        weiter2 = false;
                        int iEnde = iVonhiersuchen;
                        String sTextzuaendern = sText.substring(iAnfang, iEnde);
                        sTextzuaendern = sTextzuaendern.replace(sBegin, sReplaceBegin);
                        sTextzuaendern = sTextzuaendern.replace(sEnd, sReplaceEnd);
                        sText = sText.substring(0, iAnfang) + sTextzuaendern + sText.substring(iEnde, sText.length());
                    }

                }
            } else {
                weiter = false;
            }
        }
        return sText;
    }

    /**
     * Replaces each anchor from "<a href=\"" through the next "</a>" with the text between its
     * first "\">" and the "</a>"; "<a href=\"x\">Text</a>" becomes "Text". Matches are collected
     * first and then applied with String.replace, so every copy of a collected anchor is
     * rewritten.
     */
    public static String hreflinks2textonly(String sText) {

        String sBegin = "<a href=\"";
        String sEnd = "</a>";
        ArrayList<String> alErsetzungen = new ArrayList<String>();
        ArrayList<String> alErsetzungen_mit = new ArrayList<String>();
        boolean weiter = true;
        int iSuchevon = 0;
        while (weiter) {
            int iStart = sText.indexOf(sBegin, iSuchevon);
            if (iStart > -1) {
                iSuchevon = iStart + sBegin.length();
                int iEnd = sText.indexOf(sEnd, iSuchevon);
                if (iEnd > -1) {
                    int iEndbis = iEnd + sEnd.length();
                    String sTeil = sText.substring(iStart, iEndbis);

                    int schneidevon = sTeil.indexOf("\">");
                    String sAusschneid = sTeil.substring(schneidevon + 2, sTeil.length() - 4);
                    alErsetzungen.add(sTeil);
                    alErsetzungen_mit.add(sAusschneid);
                }
            } else {
                weiter = false;
            }
        }

        for (int i = 0; i < alErsetzungen.size(); i++) {
            sText = sText.replace(alErsetzungen.get(i).toString(), alErsetzungen_mit.get(i).toString());
        }

        return sText;
    }

    /**
     * Replaces each template that starts with sBegin by its first argument, the text after sBegin
     * up to the nearer of "|" and "}}", while the whole template through its first "}}" is
     * removed; "{{nihongo|Word|x|y}}" becomes "Word". Any exception ends the loop and the text
     * built so far is returned.
     */
    private String EinWort_aus_geschweifter_Klammer(String sText, String sBegin) {

        boolean weiter = true;

        while (weiter) {
            try {

                int iBegin = sText.indexOf(sBegin);
                int iEnd_Ende_geschweift = sText.indexOf("}}", sBegin.length() + iBegin);
                int iEnd_Trenner = sText.indexOf("|", sBegin.length() + iBegin);

                int iEnd = iEnd_Ende_geschweift;
                if (iEnd_Trenner > 0) {
                    if (iEnd_Trenner < iEnd_Ende_geschweift) {
                        iEnd = iEnd_Trenner;
                    }
                }
                if (iBegin < 0 || iEnd < 0) {
                    weiter = false;
                } else {
                    String sSubstring = sText.substring(sBegin.length() + iBegin, iEnd);
                    String sErsetzevon = sText.substring(iBegin, iEnd_Ende_geschweift + 2);
                    sText = sText.replace(sErsetzevon, sSubstring);
                }
            } catch (Exception e) {
                break;
            }
        }

        return sText;

    }

    /**
     * Rewrites each template that starts with "{{"+sTemplate, taken up to its first "}}" without
     * nesting, using sFormat. Braces are stripped before splitting on "|", so token 0 is the
     * template name itself; "{{T|a|b=c}}" with format "$1 (%b)" gives values T, a, c and names "",
     * "", b, hence "a (c)". StringTokenizer drops empty tokens, so in "{{T||a}}" the "a" is index
     * 1. The replacements are plain text, so "$1" also rewrites the start of "$10".
     */
    public static String replacetemplate_with_values(String sText, String sTemplate, String sFormat) {
        String sSuchesting = "{{" + sTemplate;
        String sinput = sText;
        ArrayList<String> alValues = new ArrayList<String>();
        ArrayList<String> alParameters = new ArrayList<String>();

        boolean bweitere = true;
        while (bweitere) {
            int iBegin = sinput.indexOf(sSuchesting);
            if (iBegin > 0) {
                int iEnd = sinput.indexOf("}}", iBegin);
                if (iEnd > 0) {
                    String sSubstring = sinput.substring(iBegin, iEnd + "}}".length());

                    String stemp = sSubstring;
                    stemp = stemp.replace("{{", "");
                    stemp = stemp.replace("}}", "");

                    StringTokenizer st = new StringTokenizer(stemp, "|");
                    alValues.clear();
                    alParameters.clear();
                    String sParameter;
                    String sValue;
                    while (st.hasMoreElements()) {
                        String sTemp = st.nextToken();
                        sParameter = "";
                        sValue = "";
                        if (sTemp.contains("=")) {
                            int iTeilung = sTemp.indexOf("=");
                            sParameter = sTemp.substring(0, iTeilung);
                            sValue = sTemp.substring(iTeilung + 1, sTemp.length());
                        } else {
                            sValue = sTemp;
                        }
                        alValues.add(sValue);
                        alParameters.add(sParameter);
                    }

                    // $n is replaced by the n-th value, %n by the n-th parameter name, %name by its value
                    String newsSubstring = sFormat;
                    for (int i = 0; i < alValues.size(); i++) {
                        newsSubstring = newsSubstring.replace("$" + String.valueOf(i), alValues.get(i));
                        String sParameterName = alParameters.get(i);
                        if (!sParameterName.equals("")) {
                            newsSubstring = newsSubstring.replace("%" + String.valueOf(i), alParameters.get(i));
                            newsSubstring = newsSubstring.replace("%" + alParameters.get(i), alValues.get(i));
                        }
                    }
                    // String.replace rewrites every identical copy of this template in the same
                    // round.
                    sinput = sinput.replace(sSubstring, newsSubstring);
                } else {
                    bweitere = false;
                }
            } else {
                bweitere = false;
            }
        }
        return sinput;

    }

    /**
     * Replaces each "{{"+sdatestring+"|a|b|c" template, taken up to its first "}}", by "a.b.c";
     * tokens past the third are dropped and missing ones leave empty fields, so "{{X|a|b}}"
     * becomes "a.b.".
     */
    public static String convert_greg_dates(String sinput, String sdatestring) {

        String sSuchesting = "{{" + sdatestring + "|";
        boolean bweitere = true;
        while (bweitere) {
            int iBegin = sinput.indexOf(sSuchesting);
            if (iBegin > -1) {
                // Adding 2 to indexOf turns a missing "}}" into 1, which the test below treats as
                // the end.
                int iEnd = sinput.indexOf("}}", iBegin) + 2;
                if (iEnd > 1) {
                    String sSubstring = sinput.substring(iBegin, iEnd);
                    String stemp = sSubstring;
                    stemp = stemp.replace(sSuchesting, "");
                    stemp = stemp.replace("}}", "");

                    StringTokenizer st = new StringTokenizer(stemp, "|");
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

                    String newsSubstring = sTag + "." + sMonat + "." + sJahr;
                    sinput = sinput.replace(sSubstring, newsSubstring);
                } else {
                    bweitere = false;
                }
            } else {
                bweitere = false;
            }
        }
        return sinput;

    }

    /**
     * Replaces each "{{"+sTemplateName+"|" template, taken up to its first "}}", by its arguments
     * joined with ", ".
     */
    public static String convertKlammermitParameter(String sTextInput, String sTemplateName) {
        String sText = sTextInput;
        String sSuchenach = "{{" + sTemplateName + "|";
        boolean weiter = true;
        while (weiter) {
            int iBegin = sText.indexOf(sSuchenach);
            if (iBegin > 0) {
                int iEnd = sText.indexOf("}}", iBegin) + 2;
                if (iEnd > 1) {
                    String sSubstring = sText.substring(iBegin, iEnd);
                    String stemp = sSubstring;

                    stemp = stemp.replace(sSuchenach, "");
                    stemp = stemp.replace("}}", "");
                    // Every "|" inside becomes ", ", so "{{name|a|b}}" becomes "a, b".
                    stemp = stemp.replace("|", ", ");
                    sText = sText.replace(sSubstring, stemp);

                } else {
                    weiter = false;
                }

            } else {
                weiter = false;
            }
        }
        return sText;

    }

    /**
     * Non-nested counterpart of removeText2: each sBegin is cut through the first sEnd after it,
     * both included, and all matches are collected before any removal. With "\r\n}}\r\n" as sEnd,
     * as the pipelines pass it, an Infobox ends at the first line holding only "}}".
     */
    public static String removeText(String sText, String sBegin, String sEnd) {
        ArrayList<String> alErsetzungen = new ArrayList<String>();
        boolean weiter = true;
        int iSuchevon = 0;
        while (weiter) {
            int iStart = sText.indexOf(sBegin, iSuchevon);
            if (iStart > -1) {
                iSuchevon = iStart + sBegin.length();
                int iEnd = sText.indexOf(sEnd, iSuchevon);
                if (iEnd > -1) {
                    int iEndbis = iEnd + sEnd.length();
                    String sReplace = sText.substring(iStart, iEndbis);
                    alErsetzungen.add(sReplace);
                }
            } else {
                weiter = false;
            }
        }
        for (int i = 0; i < alErsetzungen.size(); i++) {
            sText = sText.replace(alErsetzungen.get(i).toString(), "");
        }
        return sText;
    }

    /**
     * Rewrites each template that starts with "{{"+sdatestring, taken up to its first "}}", from
     * its day, month and year tokens; numeric parts get a trailing ".", a non-numeric month is set
     * between blanks and empty parts are left out, so "{{d|3|X|12}}" becomes "3. X 12". The name
     * is matched as a prefix, so longer template names that start with it are converted too.
     */
    public static String convert_dates(String sinput, String sdatestring) {
        String sSuchesting = "{{" + sdatestring;
        boolean bweitere = true;
        while (bweitere) {
            int iBegin = sinput.indexOf(sSuchesting);
            if (iBegin > -1) {
                int iEnd = sinput.indexOf("}}", iBegin);
                if (iEnd > 0) {
                    String sSubstring = sinput.substring(iBegin, iEnd + "}}".length());
                    String stemp = sSubstring;
                    stemp = stemp.replace("{{", "");
                    stemp = stemp.replace("}}", "");

                    StringTokenizer st = new StringTokenizer(stemp, "|");
                    String sTag = "";
                    String sMonat = "";
                    String sJahr = "";

                    // The first token is the template name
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

                    String newsSubstring = "";
                    if (!sTag.equals("")) {
                        // isNumeric accepts anything Double.parseDouble accepts, so a day such as
                        // "1.5" also gets the trailing ".".
                        if (isNumeric(sTag)) {
                            newsSubstring = newsSubstring + sTag + ".";
                        } else {
                            newsSubstring = newsSubstring + sTag;
                        }
                    }
                    if (!sMonat.equals("")) {
                        if (isNumeric(sMonat)) {
                            newsSubstring = newsSubstring + sMonat + ".";
                        } else {
                            newsSubstring = newsSubstring + " " + sMonat + " ";
                        }
                    }
                    if (!sJahr.equals("")) {
                        newsSubstring = newsSubstring + sJahr;
                    }
                    sinput = sinput.replace(sSubstring, newsSubstring);
                } else {
                    bweitere = false;
                }
            } else {
                bweitere = false;
            }
        }
        return sinput;
    }

    // Replaces {{tag|x|word}} by its third part
    private static String behandle_sprachverweise(String sText, String sTagname) {
        boolean weiter = true;
        String sSuchenach = "{{" + sTagname;
        while (weiter) {
            try {
                int iBegin = sText.indexOf(sSuchenach);
                int iEnd = sText.indexOf("}}", sSuchenach.length() + iBegin);
                if (iBegin < 0 || iEnd < 0) {
                    weiter = false;
                } else {
                    String sSubstring = sText.substring(iBegin + 2, iEnd);
                    String sErsetzevon = sText.substring(iBegin, iEnd + 2);
                    StringTokenizer st = new StringTokenizer(sSubstring, "|");
                    String swort = "";
                    // With fewer than three tokens the template is replaced by an empty string:
                    // "{{lang|word}}" disappears while "{{lang|xx|word}}" becomes "word". The
                    // first "}}" ends the template, without nesting.
                    if (st.countTokens() >= 3) {
                        st.nextToken();
                        st.nextToken();
                        swort = st.nextToken();
                    }
                    sText = sText.replace(sErsetzevon, swort);
                }
            } catch (Exception e) {
                break;
            }
        }
        return sText;
    }

    /**
     * Replaces each template that starts with "{{"+sTagname, taken up to its first "}}", with the
     * fixed text sErsatz; String.replace swaps every identical copy at once, and any exception
     * ends the loop.
     */
    private static String ersetze(String sText, String sTagname, String sErsatz) {
        boolean weiter = true;
        String sSuchenach = "{{" + sTagname;
        while (weiter) {
            try {
                int iBegin = sText.indexOf(sSuchenach);
                int iEnd = sText.indexOf("}}", sSuchenach.length() + iBegin);
                if (iBegin < 0 || iEnd < 0) {
                    weiter = false;
                } else {
                    String sSubstring = sText.substring(iBegin + 2, iEnd);
                    sText = sText.replace("{{" + sSubstring + "}}", sErsatz);
                }
            } catch (Exception e) {
                break;
            }
        }
        return sText;
    }

    // Replaces {{tagSuffix|word}} by "Suffix word", or by the word alone when there is no suffix
    private static String behandle_sprachverweise_fr(String sText, String sTagName) {
        boolean weiter = true;
        String sSuchenach = "{{" + sTagName;
        while (weiter) {
            try {
                int iBegin = sText.indexOf(sSuchenach);
                int iEnd = sText.indexOf("}}", sSuchenach.length() + iBegin);
                if (iBegin < 0 || iEnd < 0) {
                    weiter = false;
                } else {
                    String sSubstring = sText.substring(iBegin + 2, iEnd);
                    String sErsetzevon = sText.substring(iBegin, iEnd + 2);
                    StringTokenizer st = new StringTokenizer(sSubstring, "|");
                    // The tag name is removed from the first token to leave the suffix, so tag
                    // "lang" and "{{langxx|word}}" give "xx word". A template without "|" has no
                    // second token, nextToken throws NoSuchElementException, and the catch ends
                    // the loop with later templates left in place.
                    String slangwort = st.nextToken();
                    String swort = st.nextToken();
                    String sHilfe = slangwort.replace(sTagName, "");
                    String sErsatz;
                    if (sHilfe.length() > 0) {
                        sErsatz = sHilfe + " " + swort;
                    } else {
                        sErsatz = swort;
                    }
                    sText = sText.replace(sErsetzevon, sErsatz);
                }
            } catch (Exception e) {
                break;
            }
        }
        return sText;
    }

    /**
     * Double.parseDouble decides, so "1.5", "-3", "1e3", "NaN" and strings with surrounding blanks
     * count as numeric; a null argument throws NullPointerException, which is not caught.
     */
    public static boolean isNumeric(String str) {
        boolean bNumeric = false;
        try {
            Double.parseDouble(str);
            bNumeric = true;
        } catch (NumberFormatException e) {
        }
        return bNumeric;
    }

}
