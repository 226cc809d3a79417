/*
 * Serializable holder of two ints and a string, starting at zero and empty.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;

public class TestClass implements Serializable {

	int i=0;
	int o=0;
	String text ="";
	
	
	 
}
