/*
 * Lists five fade constants: left and right, in and out, or none.
 */
package ixmetec.chronicbrowser;

public enum FADEDIRECTION {
	LEFTIN, RIGHTIN, NOFADE, LEFTOUT, RIGHTOUT
}
