/*
 * Declares an empty public class with no fields or methods.
 */
package ixmetec.chronicbrowser;

public class YearLabel {

}
