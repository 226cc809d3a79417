/*
 * Builds an ordered list of template rules, each pairing a template name with an action keyword
 * and the template's name in one or more language codes, plus wrap text, a replacement or a format
 * string where the rule needs one. init appends every rule to the shared list and never clears it,
 * so a second call adds every rule again. The action keywords and format strings are only stored;
 * nothing in this class acts on them. getRomanNumeral supplies the names for the numbered entries
 * added at the end of init.
 */
package ixmetec.chronicbrowser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

class WikiTemplates {

	/**
	 * Entries stay in the order init adds them, and names are not unique: two entries are both
	 * named "lang" and differ only in their action and language names.
	 */
	ArrayList<Wikitemplate> alTemplates=new ArrayList<Wikitemplate>();
	public void init(){
		Wikitemplate wt;
		
		wt=new Wikitemplate("Voir","delete");
		wt.addSprache("fr", "Voir");
		alTemplates.add(wt);
			
		wt=new Wikitemplate("Infobox","delete");		
		wt.addSprache("en", "Infobox");
		wt.addSprache("de", "Infobox");
		wt.addSprache("es", "Infobox");
		wt.addSprache("fr", "Infobox");
		wt.addSprache("it", "Infobox");
		alTemplates.add(wt);

		// Names such as this one keep the trailing pipe as part of the name. The format uses named
		// placeholders like %titre, while later entries use numbered ones like $1.
		wt=new Wikitemplate("Ouvrage|","replacewithvalues");		
		wt.setsFormat("%titre (%auteur) de %année. ISBN %isbn");
		wt.addSprache("fr", "Ouvrage|");
		alTemplates.add(wt);

		wt=new Wikitemplate("Lien web|","replacewithvalues");		
		wt.setsFormat("%titre (%auteur)");
		wt.addSprache("fr", "Lien web|");
		alTemplates.add(wt);

		wt=new Wikitemplate("ISBN","replacewithvalues");
		wt.setsFormat("ISBN $1");
		wt.addSprache("en", "ISBN");
		wt.addSprache("de", "ISBN");
		wt.addSprache("es", "ISBN");
		wt.addSprache("fr", "ISBN");
		wt.addSprache("it", "ISBN");
		alTemplates.add(wt);

		
		// The four-argument form stores text to put before and after the content; here it opens
		// with a quote mark and an italic tag.
		wt=new Wikitemplate("quote","formatierung","\"<i>","\"</i>");
		wt.addSprache("en", "Quote");
		wt.addSprache("de", "Zitat");
		wt.addSprache("es", "cita");
		wt.addSprache("fr", "Citation");
		wt.addSprache("it", "citazione");
		alTemplates.add(wt);
		

	
		wt=new Wikitemplate("pull quote","formatierung","<br><br>\"<i>","\"</i><br><br>");
		wt.addSprache("en", "pull quote");
		wt.addSprache("de", "blockquote");
		wt.addSprache("fr", "citation bloc");
		alTemplates.add(wt);

		wt=new Wikitemplate("S|","replacewithvalues");
		wt.setsFormat("$1 siècle");
		wt.addSprache("fr", "S|");
		alTemplates.add(wt);

		wt=new Wikitemplate("sav|","replacewithvalues");
		wt.setsFormat("$1 siècle");
		wt.addSprache("fr", "sav|");
		alTemplates.add(wt);

		wt=new Wikitemplate("unité|","replacewithvalues");
		wt.setsFormat("$1 $2");
		wt.addSprache("fr", "unité|");
		alTemplates.add(wt);
		
		wt=new Wikitemplate("S-|","replacewithvalues");
		wt.setsFormat("$1 siècle");
		wt.addSprache("fr", "S-|");
		alTemplates.add(wt);
		
		wt=new Wikitemplate("-s|","replacewithvalues");
		wt.setsFormat("$1e siècle av. J.-C.");
		wt.addSprache("fr", "-s|");
		alTemplates.add(wt);
		
		wt=new Wikitemplate("m|","replacewithvalues");
		wt.setsFormat("$1e millénaire");
		wt.addSprache("fr", "m|");
		alTemplates.add(wt);
		
		wt=new Wikitemplate("-m|","replacewithvalues");
		wt.setsFormat("$1e millénaire av. J.?C.");
		wt.addSprache("fr", "-m|");
		alTemplates.add(wt);
		
		wt=new Wikitemplate("terme défini|","replacewithvalues");
		wt.setsFormat("$1");
		wt.addSprache("fr", "terme défini|");
		alTemplates.add(wt);

		// An "ersatz" rule carries a fixed replacement, set through setsErsatz, instead of a
		// format.
		wt=new Wikitemplate("Ire","ersatz");
		wt.setsErsatz("I");
		wt.addSprache("fr", "Ire");
		alTemplates.add(wt);
		
		
		wt=new Wikitemplate("blockquote","formatierung","<br><br>","<br><br>");
		wt.addSprache("en", "blockquote");
		wt.addSprache("de", "blockquote");
		wt.addSprache("es", "blockquote");
		wt.addSprache("fr", "blockquote");
		wt.addSprache("it", "blockquote");
		alTemplates.add(wt);
		
		wt=new Wikitemplate("date","datum");
		wt.addSprache("en", "date");
		wt.addSprache("de", "date");
		wt.addSprache("es", "date");
		wt.addSprache("fr", "date");
		wt.addSprache("it", "date");
		alTemplates.add(wt);
		
		wt=new Wikitemplate("nobr","ersatzklammermitparameter");
		wt.addSprache("en", "nobr");
		wt.addSprache("de", "nobr");
		wt.addSprache("es", "nobr");
		wt.addSprache("fr", "nobr");
		wt.addSprache("it", "nobr");
		alTemplates.add(wt);
		
		wt=new Wikitemplate("JULGREGDATUM","datum");
		wt.addSprache("en", "JULGREGDATUM");
		wt.addSprache("de", "JULGREGDATUM");
		wt.addSprache("es", "JULGREGDATUM");
		wt.addSprache("fr", "JULGREGDATUM");
		wt.addSprache("it", "JULGREGDATUM");
		alTemplates.add(wt);
		
		
		// Only French gets the name "Lang-" under this action, while the next entry registers
		// "lang" for all five language codes.
		wt=new Wikitemplate("lang","sprachverweis_fr");
		wt.addSprache("fr", "Lang-");
		alTemplates.add(wt);
		
		wt=new Wikitemplate("lang","sprachverweis");
		wt.addSprache("en", "lang");
		wt.addSprache("de", "lang");
		wt.addSprache("es", "lang");
		wt.addSprache("fr", "lang");
		wt.addSprache("it", "lang");
		alTemplates.add(wt);

		
		wt=new Wikitemplate("Chinois","replacewithvalues");
		wt.addSprache("fr", "Chinois");
		wt.setsFormat("%c");
		
		alTemplates.add(wt);

		
		for(int i=1;i<25;i++){
			String sRomanString= getRomanNumeral(i);
			wt=new Wikitemplate(sRomanString,"replacewithvalues");
			wt.addSprache("fr", sRomanString);
			wt.setsFormat("$0");
			wt.setBcasesensitive(true);
			alTemplates.add(wt);
		}

	}
	/**
	 * Converts 1 to 3999 into a Roman numeral by repeatedly taking the largest value that still
	 * fits and subtracting it.
	 */
	public static String getRomanNumeral(int arabicNumber) {
	    // Zero, negatives and 4000 or more throw instead of returning a string.
	    if (arabicNumber <= 0 || arabicNumber >= 4000) {
	        throw new UnsupportedOperationException(arabicNumber + " is not a valid Roman numeral.");
	    }
	    // A LinkedHashMap keeps these keys in ascending insertion order, which the scan below
	    // relies on. The subtractive pairs such as 4 and 9 are listed as their own values.
	    LinkedHashMap<Integer, String> numberLimits = new LinkedHashMap<Integer, String>();
	    numberLimits.put(1, "I");
	    numberLimits.put(4, "IV");
	    numberLimits.put(5, "V");
	    numberLimits.put(9, "IX");
	    numberLimits.put(10, "X");
	    numberLimits.put(40, "XL");
	    numberLimits.put(50, "L");
	    numberLimits.put(90, "XC");
	    numberLimits.put(100, "C");
	    numberLimits.put(400, "CD");
	    numberLimits.put(500, "D");
	    numberLimits.put(900, "CM");
	    numberLimits.put(1000, "M");

	    int highestFound;
	    String romanNumeral = "";

	    while (arabicNumber > 0) {
	        highestFound = 0;

	        // Every key not above the remaining number overwrites highestFound, so the last match,
	        // being the largest, wins.
	        for (Map.Entry<Integer, String> current : numberLimits.entrySet())
	            if (current.getKey() <= arabicNumber)
	                highestFound = current.getKey();

	        // For 14 the first pass appends X and leaves 4, and the second pass appends IV, giving
	        // XIV.
	        romanNumeral += numberLimits.get(highestFound);
	        arabicNumber -= highestFound;
	    }

	    return romanNumeral;
	}
}
