package ixmetec.chronicbrowser;

//possible types of data sources [OFFLINE, ONLINE, UNDEFINED]

public enum SourceType {
	/**
	 * Declaration order fixes ordinal(): OFFLINE 0, ONLINE 1, UNDEFINED 2.
	 */
	OFFLINE, ONLINE, UNDEFINED
}
