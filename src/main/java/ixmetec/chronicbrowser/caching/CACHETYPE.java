package ixmetec.chronicbrowser.caching;

/**
 * How a cache's limit is counted: in bytes or in entries.
 */
public enum CACHETYPE {
    BYBYTES, BYCOUNT
}
