/*
 * Files Phase and Event objects into fixed 120-year buckets covering years -13000 to 2200, so a
 * query returns the objects whose widened year span shares a bucket with the query object's span.
 * addtoIndex and getObjects derive the bucket range the same way from getMinYear and getMaxYear,
 * and an object stored in several overlapped buckets appears once per bucket in the result.
 */
package ixmetec.chronicbrowser;

import java.util.ArrayList;

class BalkenIndex {
	
	int iJahrabstand = 120;
	int iYearFrom = -13000;
	int iYearTo = 2200;
	ArrayList<Object>[] alIndizes; 
	
	
	public BalkenIndex(){
		// (2200 + 13000) / 120 = 126, plus 10 spare, gives 136 buckets.
		int iAnzahlIndizes = (iYearTo - iYearFrom) / iJahrabstand + 10 ;
		alIndizes = new ArrayList[iAnzahlIndizes];
		
		for (int i = 0; i < alIndizes.length; i++) {			
			alIndizes[i] = new ArrayList<Object>();
		}
	}

	public void addtoIndex(Object o){
		int iVon = getMinYear(o);
		int iBis = getMaxYear(o);

		int iIndexVon = iVon / iJahrabstand;
		int iIndexBis = iBis / iJahrabstand;
		
		// Shifts by 13000 / 120 = 108 so year 0 maps to bucket 108; division truncates toward
		// zero, so year 1617 lands in 121, year -500 in 104, and all years from -119 to 119 share
		// bucket 108.
		iIndexVon += (iYearFrom * -1) / iJahrabstand;
		iIndexBis += (iYearFrom * -1) / iJahrabstand;
		
		// Buckets outside the index are left out: filing starts at bucket 0 at the latest.
		for (int i = Math.max(iIndexVon, 0); i <= iIndexBis && i < alIndizes.length; i++) {
			alIndizes[i].add(o);
		}
	}
	
	public ArrayList getObjects(Object o){
		ArrayList alObjects = new ArrayList();
		
		int iVon = getMinYear(o);
		int iBis = getMaxYear(o);
		
		int iIndexVon = iVon / iJahrabstand;
		int iIndexBis = iBis / iJahrabstand;
		
		iIndexVon += (iYearFrom * -1) / iJahrabstand;
		iIndexBis += (iYearFrom * -1) / iJahrabstand;
		
		for (int i = Math.max(iIndexVon, 0); i <= iIndexBis && i < alIndizes.length; i++) {
			ArrayList<Object> alObjectsinIndex = alIndizes[i];
			for (int iObjects = 0; iObjects < alObjectsinIndex.size(); iObjects++) {
				alObjects.add(alObjectsinIndex.get(iObjects));
			}
		}
		return alObjects;
	}

	public int getMinYear(Object o) {
		int iYear = 0;
		// Any object whose class name does not end in Phase is cast to Event, which throws
		// ClassCastException for other types.
		if (o.getClass().toString().endsWith("Phase")) {
			Phase phase = (Phase) o;
			iYear = phase.getDateFrom().getYear();
			int iYear2 = (int)phase.getfDarstellungsGroesseBedarfJahrVon();
			if (iYear2 < iYear){
				iYear = iYear2;
			}
		} else { //Event
			Event event = (Event) o;
			iYear = (int)(event.getYear() -event.fAbstandinJahre_Darstellung);
		}
		return iYear;
	}

	public int getMaxYear(Object o) {
		int iYear = 0;
		if (o.getClass().toString().endsWith("Phase")) {
			Phase phase = (Phase) o;
			iYear = phase.getDateTo().getYear();
			int iYear2 = (int)phase.getfDarstellungsGroesseBedarfJahrBis();
			if (iYear2 > iYear){
				iYear = iYear2;
			}
		} else { //Event
			Event event = (Event) o;
			iYear = (int)(event.getYear() + event.fAbstandinJahre_Darstellung);
		}
		return iYear;
	}
	
}
