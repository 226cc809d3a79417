/*
 * Covers how option changes reach storage and the views. The first test sets timeline options in
 * the settings dialog from the menu, and text options through the same menu item while the text
 * viewer is showing. It then reads the stored values back and compares the timeline's decade width
 * before and after. The second test saves options through an OptionHandler, changes some of them
 * in memory, and builds a new OptionHandler on the same preferences, as a restart would; the saved
 * values must come back. It then writes a non-numeric phase size and text viewer JSON with odd
 * case or broken syntax, and checks how each falls back. Many getters here are static, so each new
 * handler replaces what they return.
 */
package ixmetec.chronicbrowser.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ixmetec.chronicbrowser.MainActivity;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SampleContent;
import ixmetec.chronicbrowser.helpers.PreferenceService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.timeline.density.TIMELINEDENSITY;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.viewstate.ViewType;
import ixmetec.library.ChronicaPreferences;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @Test
    public void timelineAndTextSettingsAreSavedAndApplied() throws Exception {
        MainActivity activity = SampleContent.startMainActivity().get();
        // The width before the change, used to prove that the timeline is redrawn.
        float decadeBefore = decadeWidth(activity);

        shadowOf(activity).clickMenuItem(R.id.app_bar_menuitem_settings);
        Dialog timelineDialog = ShadowDialog.getLatestDialog();
        ((Spinner) timelineDialog.findViewById(R.id.timelineDensitySpinner)).setSelection(TIMELINEDENSITY.LOW.getIndex());
        ((Spinner) timelineDialog.findViewById(R.id.phaseSizeSpinner)).setSelection(4);
        ((Switch) timelineDialog.findViewById(R.id.watermarkSwitch)).setChecked(true);
        // The spinner and switch values are applied and stored only by the save click.
        timelineDialog.findViewById(R.id.saveTimelineOptions).performClick();

        assertEquals(TIMELINEDENSITY.LOW, TimelineOptions.getTimelineDensity());
        assertEquals(4, TimelineOptions.getPhaseSize());
        // The watermark flag is stored as the string "TRUE".
        assertEquals("TRUE", ChronicaPreferences.getPreferenceValue("watermark"));
        // With a delta of 0.5, widths within half a pixel of each other count as equal and fail
        // the assertion.
        assertNotEquals("the timeline is rebuilt with the new density", decadeBefore, decadeWidth(activity), 0.5f);

        // While the text viewer is shown, the same settings item opens the text options instead.
        activity.switchTo(ViewType.TEXTVIEWER);
        shadowOf(activity).clickMenuItem(R.id.app_bar_menuitem_settings);
        Dialog textDialog = ShadowDialog.getLatestDialog();
        ((Spinner) textDialog.findViewById(R.id.defaultTextSizeSpinner)).setSelection(OptionsSize5.LARGER.ordinal());
        ((Spinner) textDialog.findViewById(R.id.textTypeSpinner)).setSelection(1);
        // Runs the posted selection callbacks of the spinners before sepia is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        textDialog.findViewById(R.id.text_sepia).performClick();
        textDialog.findViewById(R.id.saveTextViewerOptions).performClick();

        TextViewerOptions textOptions = OptionHandler.getTextviewerOptions();
        assertEquals(TextColorType.SEPIA, textOptions.getTextColorType());
        assertEquals(OptionsSize5.LARGER, textOptions.getTextSize());
        // Font type index 1 stands for this font name.
        assertEquals("Oranienbaum", textOptions.getFontName());
        // Saving also closes the dialog.
        assertFalse(textDialog.isShowing());
    }

    @Test
    public void optionsAreReadBackAfterARestartAndBadValuesFallBack() {
        ChronicaPreferences preferences = PreferenceService.getChronicapreferences();
        OptionHandler optionHandler = new OptionHandler(preferences, 5.0);
        optionHandler.setShowWaterMark(true);
        OptionHandler.setShowQuicktext(false);
        optionHandler.getTimelineOptions().setTextSizeTimeline(7);
        // Phase size 0 is stored and read back unchanged, unlike the bad string written later.
        optionHandler.getTimelineOptions().setPhaseSize(0);
        TimelineOptions.setTimelineDensity(TIMELINEDENSITY.DENSE);
        OptionHandler.getTextviewerOptions().setTextColorType(TextColorType.DARK);
        OptionHandler.getTextviewerOptions().setFontName("Times");
        optionHandler.getMapOptions().setShowGeo(false);
        optionHandler.getMapOptions().setAmoutEvents(MapOptions.AmountEvents.MANY);
        optionHandler.getMapOptions().setEventLabelTextSize(OptionsSize.LARGE);
        optionHandler.saveGeneralOptions();
        optionHandler.saveTimelineOptions();
        optionHandler.saveTextviewerOptions();
        optionHandler.saveMapOptions();
        // These changes after saving stay in memory only, so the restart must bring back the saved
        // values.
        optionHandler.setShowWaterMark(false);
        TimelineOptions.setTimelineDensity(TIMELINEDENSITY.NORMAL);
        optionHandler.getMapOptions().setShowGeo(true);

        // Building a handler reloads every option from preferences; the static getters then show
        // the loaded values.
        OptionHandler restarted = new OptionHandler(preferences, 5.0);

        assertTrue(OptionHandler.isShowWaterMark());
        assertFalse(OptionHandler.isShowQuicktext());
        // 7 is outside the three timeline text sizes and reads back as 2.
        assertEquals("clamped to the three sizes", 2, TimelineOptions.getTextSizeTimeline());
        assertEquals(0, TimelineOptions.getPhaseSize());
        assertEquals(TIMELINEDENSITY.DENSE, TimelineOptions.getTimelineDensity());
        assertEquals(TextColorType.DARK, OptionHandler.getTextviewerOptions().getTextColorType());
        assertEquals("Times", OptionHandler.getTextviewerOptions().getFontName());
        assertFalse(restarted.getMapOptions().isShowGeo());
        assertEquals(MapOptions.AmountEvents.MANY, restarted.getMapOptions().getAmoutEvents());
        assertEquals(OptionsSize.LARGE, restarted.getMapOptions().getEventLabelTextSize());

        // A non-numeric phase size falls back to 2.
        ChronicaPreferences.setPreferenceValue("phasesize", "big");
        // The size name in lower case still maps to OptionsSize5.LARGER.
        ChronicaPreferences.setPreferenceValue(OptionHandler.SETTINGS_TEXTVIEWER_TAG, "{\"textSize\":\"larger\",\"textColorType\":\"SEPIA\"}");
        new OptionHandler(preferences, 5.0);
        assertEquals(2, TimelineOptions.getPhaseSize());
        assertEquals("size names in any case", OptionsSize5.LARGER, OptionHandler.getTextviewerOptions().getTextSize());
        // JSON that cannot be parsed resets the text viewer options, so the colour type returns to
        // NORMAL.
        ChronicaPreferences.setPreferenceValue(OptionHandler.SETTINGS_TEXTVIEWER_TAG, "{broken");
        new OptionHandler(preferences, 5.0);
        assertEquals(TextColorType.NORMAL, OptionHandler.getTextviewerOptions().getTextColorType());
    }

    /** Pixels between 1700 and 1710 on the timeline as it is drawn now. */
    private static float decadeWidth(MainActivity activity) {
        // The timeline's private helper is read by reflection, so renaming that field breaks this
        // test.
        TimelinePositionHelper positions = ReflectionHelpers.getField(activity.findViewById(R.id.timelineview), "timelinePositionHelper");
        // The x of 1710 minus the x of 1700, in the timeline's current scale.
        return positions.getX(new HistoryDate(1710)) - positions.getX(new HistoryDate(1700));
    }
}
