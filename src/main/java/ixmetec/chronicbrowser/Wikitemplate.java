/*
 * Holds one template rule: its name, an action keyword, optional text to place before and after, a
 * fixed replacement, a format string, a case-sensitivity flag and a map from language code to the
 * template's name in that language. The two-argument constructor leaves the before and after text
 * empty, and the four-argument one sets it. Every string field starts empty, so unset values come
 * back as "" and not null.
 */
package ixmetec.chronicbrowser;

import java.util.HashMap;

class Wikitemplate {
		String sName="";
		String sErsatzvorne="";
		String sFunktion="";
		String sErsatz="";
		String sFormat="";
		boolean bcasesensitive=false;
		
		
		String sErsatzhinten="";
		HashMap<String,String> hmSprachen=new HashMap<String, String>();
		
		public Wikitemplate(String sName, String sFunktion) {
			super();
			this.sName = sName;
			this.sFunktion = sFunktion;
		}
		
		/**
		 * The action keyword comes before the before and after text in this argument list.
		 */
		public Wikitemplate(String sName, String sFunktion, String sErsatzVorne, String sErsatzHinten) {
			super();
			this.sName = sName;
			this.sErsatzvorne = sErsatzVorne;
			this.sErsatzhinten = sErsatzHinten;
			this.sFunktion = sFunktion;
		}
		

		
		
		public boolean isBcasesensitive() {
			return bcasesensitive;
		}

		public void setBcasesensitive(boolean bcasesensitive) {
			this.bcasesensitive = bcasesensitive;
		}

		public String getsFormat() {
			return sFormat;
		}

		public void setsFormat(String sFormat) {
			this.sFormat = sFormat;
		}

		public String getsErsatz() {
			return sErsatz;
		}

		public void setsErsatz(String sErsatz) {
			this.sErsatz = sErsatz;
		}

		public String getsName() {
			return sName;
		}
		public void setsName(String sName) {
			this.sName = sName;
		}
		public String getsErsatzvorne() {
			return sErsatzvorne;
		}
		public void setsErsatzvorne(String sErsatzvorne) {
			this.sErsatzvorne = sErsatzvorne;
		}
		public String getsErsatzhinten() {
			return sErsatzhinten;
		}
		public void setsErsatzhinten(String sErsatzhinten) {
			this.sErsatzhinten = sErsatzhinten;
		}
		public HashMap<String,String> getHmSprachen() {
			return hmSprachen;
		}
		public void setHmSprachen( HashMap<String,String>  hmSprachen) {
			this.hmSprachen = hmSprachen;
		}
		/**
		 * Adding a second name for the same language code replaces the first.
		 */
		public void addSprache( String sSprache,String sName) {
			hmSprachen.put(sSprache, sName);
		}
		/**
		 * Returns "" when the language code has no entry, so callers always get a non-null string.
		 */
		public String getSprachName(String sSprache){
			String sReturn="";
			if(hmSprachen.get(sSprache) != null ){
				sReturn=hmSprachen.get(sSprache);
			}
			return sReturn;
		}
		
}
