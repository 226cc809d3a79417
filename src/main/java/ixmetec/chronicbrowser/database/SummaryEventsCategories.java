package ixmetec.chronicbrowser.database;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The section titles of a wiki year page that become summary events, per app language. They are
 * also the category values of the summaryevents table. An unknown language gives none.
 */
public class SummaryEventsCategories {

    public Set<String> getCategories(String language) {
        switch (language) {
            case "en":
                return set("Events", "Births", "Deaths", "Nobel Prizes");
            case "de":
                return set("Ereignisse", "Geboren", "Gestorben");
            case "fr":
                return set("Événements", "Naissances", "Décès");
            case "it":
                return set("Eventi");
            case "es":
                return set("Acontecimientos", "Nacimientos", "Fallecimientos");
            case "ru":
                return set("События", "Родились", "Скончались");
            default:
                return new LinkedHashSet<>();
        }
    }

    private static Set<String> set(String... categories) {
        return new LinkedHashSet<>(Arrays.asList(categories));
    }
}
