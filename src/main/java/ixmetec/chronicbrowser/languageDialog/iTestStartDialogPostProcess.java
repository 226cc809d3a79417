package ixmetec.chronicbrowser.languageDialog;

/**
 * What the test-version start dialog hands back before the module loads.
 */
public interface iTestStartDialogPostProcess {

    /**
     * Start in the given language, keeping the app type.
     */
    void languageDialogPostProcess(String language);

    /**
     * Start with everything chosen: version is "Production Test" for the test app type, anything
     * else for the production type.
     */
    void postProcessWithChooser(String language, String version, boolean sipro, boolean arranger, boolean wipedata);
}
