/*
 * Callback a dialog runs after saving, which also supplies a Context.
 */
package ixmetec.chronicbrowser.options;

import android.content.Context;

public interface OptionDialogPostProcess {

    public void optionDialogPostProcess();

    public Context getContext();
}
