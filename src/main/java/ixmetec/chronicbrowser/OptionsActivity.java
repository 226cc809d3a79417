/*
 * Shows an options screen whose five spinners edit display settings kept in ChronicaPreferences:
 * text size, night colors, timeline text size, phase size and watermark. onCreate reads labels
 * from string resources named with a language suffix, fills the spinners and preselects stored
 * values or defaults. Each spinner's listener then keeps a field in step with the choice. The save
 * button writes those fields back and returns RESULT_OK with a "readoptions" extra. A delete
 * button, hidden when the storage path contains "files", removes everything under the app's data
 * path after confirmation and ends the process.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixmetec.library.ChronicaPreferences;

public class OptionsActivity extends Activity {
    int iOrientation;
    /**
     * These hold spinner positions, not sizes: each holds the selected index, and that index is
     * what gets stored as the preference value.
     */
    int iTextSizeSelection, iTextSizeTimelineSelection, iPhaseSizeSelection, iWatermark;
    Spinner sptextsize, sptextcolors, sptextsizetimeline, spphasesize, spwatermark;
    int iScreenHeight = 0;
    int iScreenWidth = 0;
    /**
     * Holds either "blackwhite" or "grayblack"; this is the key stored for the text color
     * preference.
     */
    String sTextviewercolors = "";
    Button bok, bdelete;
    /**
     * True only when a file named nightreading exists in the history browser path; it decides
     * whether the color choice is shown and saved.
     */
    boolean bnightreadingoption = false;
    static AppProperties appprop = null;
    ChronicaPreferences chronicapreferences;
    TextView tvcolor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once and final so the delete button's listener can reuse it to show the
        // confirmation.
        final AlertDialog.Builder alertboxdelete = new AlertDialog.Builder(this);
        appprop = AppProperties.getInstance();
        chronicapreferences = ChronicaPreferences.getInstance();
        // Window features must be requested before setContentView, which follows below; requesting
        // them after the content is set throws an exception.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);

        // The layout and every view id are found by name at run time rather than through R
        // constants; an unknown name yields 0.
        int iResourceOptions = getResources().getIdentifier("options", "layout", getPackageName());
        setContentView(iResourceOptions);

        int iResourceSpinnertextsize = getResources().getIdentifier("spinnertextsize", "id", getPackageName());
        int iResourceSpinnertextcolors = getResources().getIdentifier("spinnertextcolors", "id", getPackageName());
        int iResourceSpinnertextsizetimeline = getResources().getIdentifier("spinnertextsizetimeline", "id", getPackageName());
        int iResourceSpinnerphasesize = getResources().getIdentifier("spinnerphasesize", "id", getPackageName());
        int iResourceSpinnerwatermark = getResources().getIdentifier("spinnerwatermark", "id", getPackageName());
        sptextsize = (Spinner) findViewById(iResourceSpinnertextsize);
        sptextcolors = (Spinner) findViewById(iResourceSpinnertextcolors);
        sptextsizetimeline = (Spinner) findViewById(iResourceSpinnertextsizetimeline);
        spphasesize = (Spinner) findViewById(iResourceSpinnerphasesize);
        spwatermark = (Spinner) findViewById(iResourceSpinnerwatermark);
        int iResourceLabeltextcolor = getResources().getIdentifier("labeltextcolor", "id", getPackageName());
        tvcolor = (TextView) findViewById(iResourceLabeltextcolor);

        bnightreadingoption = (new File(appprop.getsHistoryBrowserPath() + "nightreading")).exists();

        // Without night reading, the color spinner and its label are removed from the layout, and
        // the save handler also skips the textcolor preference.
        if (!bnightreadingoption) {
            sptextcolors.setVisibility(View.GONE);
            tvcolor.setVisibility(View.GONE);
            sptextcolors.setVisibility(View.GONE);
        }

        // ****************************************************************************************************************************************
        // Get the Language strings
        // ****************************************************************************************************************************************
        getApplicationContext();

        // English values come first, so each label already has a value if an exception skips the
        // language-specific lookups below.
        String soptionstitle = getStringResourceByName("optionstitle_en");
        String stextviewoptions = getStringResourceByName("textviewoptions_en");
        String stextsizeintextview = getStringResourceByName("textsizeintextview_en");
        String stimelineoptions = getStringResourceByName("timelineoptions_en");
        String stextsizeintimeline = getStringResourceByName("textsizeintimeline_en");
        String sphasesizeintimeline = getStringResourceByName("phasesizeintimeline_en");
        String soptionssavebutton = getStringResourceByName("optionssavebutton_en");
        String soptionverysmall = getStringResourceByName("optionverysmall_en");
        String soptionsmall = getStringResourceByName("optionsmall_en");
        String soptionnormal = getStringResourceByName("optionnormal_en");
        String soptionlarge = getStringResourceByName("optionlarge_en");
        String soptionverylarge = getStringResourceByName("optionverylarge_en");
        String soptionwatermark = getStringResourceByName("optionwatermark_en");
        String soptionhide = getStringResourceByName("optionhidden_en");
        String soptionvisible = getStringResourceByName("optionvisible_en");
        String soptiondeletecontent = getStringResourceByName("optiondeletecontent_en");
        String sdelete = getStringResourceByName("optiondelete_en");
        getStringResourceByName("deletequestion_en");

        try {
            // Each lookup replaces the English default with the name suffixed by the current
            // language, for example optionstitle_de. getStringResourceByName catches its own
            // exceptions, so a name with no resource gives its "String not found" text rather than
            // keeping the English one.
            soptionstitle = getStringResourceByName("optionstitle_" + appprop.getsAppLanguage());
            stextviewoptions = getStringResourceByName("textviewoptions_" + appprop.getsAppLanguage());
            stextsizeintextview = getStringResourceByName("textsizeintextview_" + appprop.getsAppLanguage());
            stimelineoptions = getStringResourceByName("timelineoptions_" + appprop.getsAppLanguage());
            stextsizeintimeline = getStringResourceByName("textsizeintimeline_" + appprop.getsAppLanguage());
            sphasesizeintimeline = getStringResourceByName("phasesizeintimeline_" + appprop.getsAppLanguage());
            soptionssavebutton = getStringResourceByName("optionssavebutton_" + appprop.getsAppLanguage());
            soptionverysmall = getStringResourceByName("optionverysmall_" + appprop.getsAppLanguage());
            soptionsmall = getStringResourceByName("optionsmall_" + appprop.getsAppLanguage());
            soptionnormal = getStringResourceByName("optionnormal_" + appprop.getsAppLanguage());
            soptionlarge = getStringResourceByName("optionlarge_" + appprop.getsAppLanguage());
            soptionverylarge = getStringResourceByName("optionverylarge_" + appprop.getsAppLanguage());
            soptionwatermark = getStringResourceByName("optionwatermark_" + appprop.getsAppLanguage());
            soptionhide = getStringResourceByName("optionhidden_" + appprop.getsAppLanguage());
            soptionvisible = getStringResourceByName("optionvisible_" + appprop.getsAppLanguage());
            soptiondeletecontent = getStringResourceByName("optiondeletecontent_" + appprop.getsAppLanguage());
            sdelete = getStringResourceByName("optiondelete_" + appprop.getsAppLanguage());
            getStringResourceByName("deletequestion_" + appprop.getsAppLanguage());

        } catch (Exception e) {

        }
        // ****************************************************************************************************************************************
        // Show strings in presentation layer
        // ****************************************************************************************************************************************
        TextView tv_optionstitle = (TextView) findViewById(getResources().getIdentifier("optionstitle", "id", getPackageName()));
        tv_optionstitle.setText(soptionstitle);

        TextView tv_textviewoptions = (TextView) findViewById(getResources().getIdentifier("textviewoptions", "id", getPackageName()));
        tv_textviewoptions.setText(stextviewoptions);

        TextView tv_textsizeintextview = (TextView) findViewById(getResources().getIdentifier("textsizeintextview", "id", getPackageName()));
        tv_textsizeintextview.setText(stextsizeintextview);

        TextView tv_timelineoptions = (TextView) findViewById(getResources().getIdentifier("timelineoptions", "id", getPackageName()));
        tv_timelineoptions.setText(stimelineoptions);

        TextView tv_textsizeintimeline = (TextView) findViewById(getResources().getIdentifier("textsizeintimeline", "id", getPackageName()));
        tv_textsizeintimeline.setText(stextsizeintimeline);

        TextView tv_phasesizeintimeline = (TextView) findViewById(getResources().getIdentifier("phasesizeintimeline", "id", getPackageName()));
        tv_phasesizeintimeline.setText(sphasesizeintimeline);

        TextView tv_watermark = (TextView) findViewById(getResources().getIdentifier("watermark", "id", getPackageName()));
        tv_watermark.setText(soptionwatermark);

        bok = (Button) findViewById(getResources().getIdentifier("optionsokbutton", "id", getPackageName()));
        bok.setText(soptionssavebutton);

        bdelete = (Button) findViewById(getResources().getIdentifier("optionsdeletebutton", "id", getPackageName()));
        bdelete.setText(sdelete);

        TextView tv_labeldeletecontent = (TextView) findViewById(getResources().getIdentifier("labeldeletecontent", "id", getPackageName()));
        tv_labeldeletecontent.setText(soptiondeletecontent);


        // The delete option is hidden whenever the data path contains "files".
        if (appprop.sHistoryBrowserPath.contains("files")) {
            tv_labeldeletecontent.setVisibility(View.GONE);
            bdelete.setVisibility(View.GONE);
        }

        // There are five entries, positions 0 to 4 from very small to very large; the stored
        // textsize is one of these positions.
        List<CharSequence> textsizes = new ArrayList<CharSequence>();
        textsizes.add(soptionverysmall);
        textsizes.add(soptionsmall);
        textsizes.add(soptionnormal);
        textsizes.add(soptionlarge);
        textsizes.add(soptionverylarge);

        List<CharSequence> textcolors = new ArrayList<CharSequence>();

        // Color labels are fixed per language here. They must match the strings tested in the
        // color listener below, which maps them back to keys.
        if (appprop.getsAppLanguage().equals("de")) {
            textcolors.add("Schwarz auf Weiss");
            textcolors.add("Grau auf Schwarz");
        } else if (appprop.getsAppLanguage().equals("es")) {
            textcolors.add("En blanco y negro");
            textcolors.add("Gris sobre Negro");
        } else {
            textcolors.add("Black on White");
            textcolors.add("Gray on Black");
        }

        // There are only three entries, so timeline text size positions run 0 to 2, and its
        // default is 1 (normal), unlike the five-entry size lists.
        List<CharSequence> timelinetextsize = new ArrayList<CharSequence>();
        timelinetextsize.add(soptionsmall);
        timelinetextsize.add(soptionnormal);
        timelinetextsize.add(soptionlarge);

        List<CharSequence> timelinephasesize = new ArrayList<CharSequence>();
        timelinephasesize.add(soptionverysmall);
        timelinephasesize.add(soptionsmall);
        timelinephasesize.add(soptionnormal);
        timelinephasesize.add(soptionlarge);
        timelinephasesize.add(soptionverylarge);

        // Position 0 hides the watermark and position 1 shows it.
        List<CharSequence> watermarkvalues = new ArrayList<CharSequence>();
        watermarkvalues.add(soptionhide);
        watermarkvalues.add(soptionvisible);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, textsizes);
        ArrayAdapter<CharSequence> adaptercolors = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, textcolors);
        ArrayAdapter<CharSequence> adaptertextsizetimeline = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, timelinetextsize);
        ArrayAdapter<CharSequence> adapterphasesize = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, timelinephasesize);
        ArrayAdapter<CharSequence> adapterwatermark = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, watermarkvalues);

        sptextsize.setAdapter(adapter);
        sptextcolors.setAdapter(adaptercolors);
        sptextsizetimeline.setAdapter(adaptertextsizetimeline);
        spphasesize.setAdapter(adapterphasesize);
        spwatermark.setAdapter(adapterwatermark);

        // An empty preference value means nothing is stored yet; the defaults set next then apply.
        String sTextSize = chronicapreferences.getPreferenceValue("textsize");
        String sTextColor = chronicapreferences.getPreferenceValue("textcolor");
        String sTextSizeTimeline = chronicapreferences.getPreferenceValue("textsizetimeline");
        String sPhasesize = chronicapreferences.getPreferenceValue("phasesize");
        String sWatermark = chronicapreferences.getPreferenceValue("watermark");

        // Position 2 is normal in the five-entry lists, 1 is normal in the three-entry timeline
        // list, and watermark 1 is visible.
        iTextSizeSelection = 2;
        sTextviewercolors = "blackwhite";
        iPhaseSizeSelection = 2;
        iTextSizeTimelineSelection = 1;
        iWatermark = 1;

        // Stored values are parsed back as positions; for example, "3" selects large in the text
        // size spinner. A non-numeric value makes Integer.valueOf throw NumberFormatException.
        if (!sTextSize.equals("")) iTextSizeSelection = Integer.valueOf(sTextSize);
        if (!sTextColor.equals("")) sTextviewercolors = sTextColor;
        if (!sTextSizeTimeline.equals("")) iTextSizeTimelineSelection = Integer.valueOf(sTextSizeTimeline);
        if (!sPhasesize.equals("")) iPhaseSizeSelection = Integer.valueOf(sPhasesize);
        if (!sWatermark.equals("")) iWatermark = Integer.valueOf(sWatermark);

        sptextsize.setSelection(iTextSizeSelection);
        // Any stored color other than blackwhite selects the second entry.
        if (sTextviewercolors.equals("blackwhite")) {
            sptextcolors.setSelection(0);
        } else {
            sptextcolors.setSelection(1);
        }
        sptextsizetimeline.setSelection(iTextSizeTimelineSelection);
        spphasesize.setSelection(iPhaseSizeSelection);
        spwatermark.setSelection(iWatermark);

        // Translates the chosen label back into a language-independent key by comparing it with
        // the texts of all three languages. A label matching none of them leaves sTextviewercolors
        // unchanged.
        sptextcolors.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Object item = parent.getItemAtPosition(pos);
                String sValue = (String) item;

                if (sValue.equals("Schwarz auf Weiss") || sValue.equals("Black on White") || sValue.equals("En blanco y negro")) {
                    sTextviewercolors = "blackwhite";
                } else if (sValue.equals("Grau auf Schwarz") || sValue.equals("Gray on Black") || sValue.equals("Gris sobre Negro")) {
                    sTextviewercolors = "grayblack";
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Only the position is kept; the item text read here is not used.
        sptextsize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Object item = parent.getItemAtPosition(pos);
                String s = (String) item;
                iTextSizeSelection = pos;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        sptextsizetimeline.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Object item = parent.getItemAtPosition(pos);
                String s = (String) item;
                iTextSizeTimelineSelection = pos;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spphasesize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Object item = parent.getItemAtPosition(pos);
                String s = (String) item;
                iPhaseSizeSelection = pos;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spwatermark.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Object item = parent.getItemAtPosition(pos);
                String s = (String) item;
                iWatermark = pos;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Writes all fields as they stand at the click, including settings never touched, which
        // still hold the loaded or default positions.
        bok.setOnClickListener(new View.OnClickListener() {
                                   public void onClick(View view) {
                                       // ****************************************************************************************************************************************
                                       // Save Preferences
                                       // ****************************************************************************************************************************************
                                       chronicapreferences.setPreferenceValue("textsize", String.valueOf(iTextSizeSelection));
                                       // textcolor is written only when the night reading file
                                       // exists; otherwise the stored color stays as it was.
                                       if (bnightreadingoption)
                                           chronicapreferences.setPreferenceValue("textcolor", sTextviewercolors);

                                       chronicapreferences.setPreferenceValue("textsizetimeline", String.valueOf(iTextSizeTimelineSelection));
                                       chronicapreferences.setPreferenceValue("phasesize", String.valueOf(iPhaseSizeSelection));
                                       chronicapreferences.setPreferenceValue("watermark", String.valueOf(iWatermark));

                                       // The result carries function=readoptions together with
                                       // RESULT_OK back to the activity that started this one.
                                       Intent data = new Intent();
                                       data.putExtra("function", "readoptions");
                                       setResult(RESULT_OK, data);
                                       finish();
                                   }
                               }
        );

        // Dialog texts are looked up on each click with the current language suffix; unlike the
        // screen labels, they have no English fallback.
        bdelete.setOnClickListener(new View.OnClickListener() {// delete files
                                       public void onClick(View view) {
                                           alertboxdelete.setMessage(getStringResourceByName("deletequestion_" + appprop.getsAppLanguage()));
                                           alertboxdelete.setPositiveButton(getStringResourceByName("optiondelete_" + appprop.getsAppLanguage()), new DialogInterface.OnClickListener() {
                                               public void onClick(DialogInterface arg0, int arg1) {
                                                   // Everything under the history browser path is
                                                   // deleted recursively, then the activity finishes
                                                   // and the process is terminated.
                                                   String sPath = appprop.sHistoryBrowserPath;
                                                   purgeDirectory(new File(sPath));
                                                   finish();
                                                   System.exit(1);
                                                   android.os.Process.killProcess(android.os.Process.myPid());
                                               }
                                           });

                                           // Cancel closes the dialog without any other action.
                                           alertboxdelete.setNegativeButton(getStringResourceByName("cancel_" + appprop.getsAppLanguage()), new DialogInterface.OnClickListener() {
                                               public void onClick(DialogInterface arg0, int arg1) {
                                               }
                                           });

                                           alertboxdelete.show();
                                       }
                                   }
        );
    }

    /**
     * Returns the string resource with the given name. getIdentifier gives 0 for an unknown name
     * and getString(0) then throws, so the caught exception becomes the text "String not found
     * for'name'" instead of a crash.
     */
    String getStringResourceByName(String aString) {
        String sReturn;
        try {
            int resId = getResources().getIdentifier(aString, "string", getPackageName());
            sReturn = getString(resId);
        } catch (Exception e) {
            sReturn = "String not found for'" + aString + "'";
        }
        return sReturn;
    }

    /**
     * Every key, for every action, is passed on to the default Activity handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes depth first: a subdirectory is emptied by the recursive call before its own delete,
     * since File.delete removes a directory only when it is empty. dir itself is kept; only its
     * contents are deleted.
     */
    void purgeDirectory(File dir) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                purgeDirectory(file);
            }

            file.delete();
        }
    }
}
