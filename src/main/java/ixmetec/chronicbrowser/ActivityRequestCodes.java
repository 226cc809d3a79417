/*
 * Single-constant enum identifying the search activity request.
 */
package ixmetec.chronicbrowser;

public enum ActivityRequestCodes {

    SEARCH_ACTIVITY

}
