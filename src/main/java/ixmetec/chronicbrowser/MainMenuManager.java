/*
 * Keeps one eagerly created instance, returned by getInstance, and its private constructor blocks
 * any other instance.
 */
package ixmetec.chronicbrowser;

public class MainMenuManager extends MenuManager {

	private MainMenuManager() {

	}

	private static MainMenuManager mainmenu = new MainMenuManager();

	public static MainMenuManager getInstance() {
		return mainmenu;
	}
	
}
