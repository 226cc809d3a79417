/*
 * Corrects one theme's text data in place. Only for the "sovietrussia" theme, a map text with one
 * specific id whose end date is in year 1991, month 12 gets its end date reset through
 * setDate(1949, 10, 7). Other themes and entries are left unchanged.
 */
package ixmetec.chronicbrowser;

public class SpecialCorrections {

	
	public static void specialTextDataCorrections(String sTheme,
			ThemeObjects themeObjects) {
		if (sTheme.equals("sovietrussia")){
			for (int i = 0; i < themeObjects.getAlMapTexts().size(); i++) {
				MapDef mapdef = themeObjects.getAlMapTexts().get(i);
				int iYearTo = mapdef.getDateTo().getYear();
				int iMonthTo = mapdef.getDateTo().getMonth();
				
				//Situation DDR
				if (mapdef.getsID().equals("text91836-1_i16") && iYearTo==1991 && iMonthTo == 12)
					mapdef.getDateTo().setDate(1949, 10, 7);
			}
		}
	}

}
