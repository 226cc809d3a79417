/*
 * Remembers the lowercased text of the latest h2, h3 and li elements in document order.
 * containsMonth can then tell whether the current heading or list item mentions a month.
 */
package ixmetec.chronicbrowser.wikifetching;

import org.jdom2.Element;

public class TagHierarchy {
	
	private String lasth2 = "";
	private String lasth3 = "";
	private String lastli = "";

	public void setTagHierarchy(final Element tag) {
		final String tagType = tag.getName().toLowerCase();
		final String txt = tag.getValue().toLowerCase();
		if (tagType.equals("h2")) {
			lasth2 = txt;
			// A new h2 clears the deeper levels so text from the previous section cannot produce a
			// match; tags other than h2, h3 and li leave the state unchanged.
			lasth3 = "";
			lastli = "";
		}
		else if (tagType.equals("h3")) {
			lasth3 = txt;
			lastli = "";
		}
		else if (tagType.equals("li")) {
			lastli = txt;
		}
	}

	public boolean containsMonth(final String[] months) {
		boolean ret = false;
		// Matching is a substring test against lowercased text, so the month strings must be
		// lowercase to match; an empty array returns false.
		for (int i = 0; i < months.length; i++) {
			final String month = months[i];
			if (lasth2.contains(month) || lasth3.contains(month)
					|| lastli.contains(month)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

}
