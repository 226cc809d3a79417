/*
 * Declares callbacks to redraw, report loading, and pass chronology interactions.
 */
package ixmetec.chronicbrowser;

import java.util.List;

public interface InteractActivity {
	void invalidate();

	boolean isLoading();

	void interact(String chronology, List<Object> args);
}
