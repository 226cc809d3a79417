/*
 * Builds the test start dialog in code, with no layout resource: two spinners and three check
 * boxes stacked in a vertical LinearLayout inside an AlertDialog. The language spinner starts on
 * the current app language and the version spinner on the test type. The check boxes start on the
 * current licence-check and arranger settings, and wipe starts unchecked. Start reads every widget
 * when it is pressed and passes the values to the post-process in one call, while cancelling
 * reports only the current language.
 */
package ixmetec.chronicbrowser.languageDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;

/**
 * Shown at start of test versions only: chooses the content language, the test or the production
 * app type, licence check, timeline arranger and whether to wipe the data first. Start hands the
 * choice to postProcessWithChooser; leaving the dialog starts in the current language.
 */
public class TestVersionStartDialog {

    /**
     * Keeps the test app type; PRODUCTION switches to the production type.
     */
    static final String PRODUCTION_TEST = "Production Test";
    static final String PRODUCTION = "Production";

    private final Context context;
    private final iTestStartDialogPostProcess postProcess;
    private final AppProperties appProperties;

    public TestVersionStartDialog(Context context, iTestStartDialogPostProcess postProcess, AppProperties appProperties) {
        this.context = context;
        this.postProcess = postProcess;
        this.appProperties = appProperties;
    }

    public void showDialog() {
        List<String> languages = appProperties.getSupportedLanguages();
        Spinner language = spinner(languages);
        // indexOf gives -1 when the current language is not among the supported ones, and Math.max
        // turns that into 0, so the first language is selected.
        language.setSelection(Math.max(0, languages.indexOf(appProperties.getAppLanguage())));
        // No selection is set here, so this spinner starts on its first item, PRODUCTION_TEST.
        Spinner version = spinner(Arrays.asList(PRODUCTION_TEST, PRODUCTION));
        CheckBox sipro = checkBox("licence check (sipro)", appProperties.isBsipro());
        CheckBox arranger = checkBox("timeline arranger", appProperties.isTimelineArranger());
        CheckBox wipe = checkBox("wipe data", false);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(language);
        layout.addView(version);
        layout.addView(sipro);
        layout.addView(arranger);
        layout.addView(wipe);

        // The Start lambda reads the widgets only when it runs, so it sends the values shown at
        // the moment Start is pressed. The cancel listener runs when the dialog is cancelled, for
        // instance with back, and not when Start is pressed.
        new AlertDialog.Builder(context)
                .setTitle("Test version")
                .setView(layout)
                .setPositiveButton("Start", (dialog, which) -> postProcess.postProcessWithChooser(
                        (String) language.getSelectedItem(), (String) version.getSelectedItem(),
                        sipro.isChecked(), arranger.isChecked(), wipe.isChecked()))
                .setOnCancelListener(dialog -> postProcess.languageDialogPostProcess(appProperties.getAppLanguage()))
                .show();
    }

    private Spinner spinner(List<String> items) {
        Spinner spinner = new Spinner(context);
        // The adapter holds the Strings themselves, so getSelectedItem returns one of them, which
        // is why the Start lambda can cast it to String.
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, items));
        return spinner;
    }

    private CheckBox checkBox(String text, boolean checked) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(text);
        checkBox.setChecked(checked);
        return checkBox;
    }
}
