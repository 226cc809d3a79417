/*
 * Shows an update dialog whose single HTML web view lists download size, space needed and free
 * space, with the figures that don't fit the free space in red. The constructor reads the space
 * figures, finds the views and wires the buttons in assignControls, then fills the texts in
 * assignContent using resource keys suffixed with the app language. Start reports the offline path
 * with the update operations through IDownloadDialogPostProcess and then dismisses. When
 * SpaceChecker reports too little space the start button is hidden, leaving only cancel.
 */
package ixmetec.chronicbrowser.downloadDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.Collections;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.MainActivityHelperClass;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.download.DownloadInfo;
import ixmetec.chronicbrowser.download.DownloadType;
import ixmetec.chronicbrowser.helpers.ResourceHelper;

public class UpdateDialog extends Dialog {
    private  Context context;
    private  IDownloadDialogPostProcess idownloadDialogPostProcess;
    private  AppProperties appProperties;
    private  DownloadInfo downloadInfo;

    private  final float spaceNeededAfterInstallation;
    private  final float spaceNeededDuringInstallation;
    private  WebView webview_updatetext;
    private String colorRed;
    private TextView textViewPreface;
    private TextView textTitle;
    private Button buttonDownloadStart;
    private Button buttonDownloadCancel;

    public UpdateDialog(Context context, IDownloadDialogPostProcess idownloadDialogPostProcess, AppProperties appProperties, DownloadInfo addtionalDownloadInfo) {
        super(context);

        this.context=context;

        this.idownloadDialogPostProcess = idownloadDialogPostProcess;
        this.appProperties = appProperties;
        this.downloadInfo = addtionalDownloadInfo;

        // Must come before assignControls, whose findViewById calls search this layout.
        setContentView(R.layout.updatedialog);

        float _spaceNeededAfterInstallationInMb = downloadInfo.getSpaceNeededAfterInstallation();
        spaceNeededAfterInstallation = _spaceNeededAfterInstallationInMb;
        spaceNeededDuringInstallation = addtionalDownloadInfo.getSpaceNeededDuringInstallation();
        // Color.RED is 0xFFFF0000, hex "ffff0000"; dropping the two alpha digits gives the CSS
        // colour "#ff0000".
        colorRed = "#" + Integer.toHexString(Color.RED).substring(2);

        assignControls(downloadInfo);
        assignContent();
    }

    private void fakeData() {
        this.downloadInfo = new DownloadInfo(Collections.emptyList(), DownloadType.UPDATE,1000, 700,20,13000);

    }

    private void assignContent() {

        // The HTML is self-contained with inline styles, so a null base URL is enough.
        String html = getUpdateHtml(downloadInfo);

        webview_updatetext.loadDataWithBaseURL(null, html, "text/html", "utf-8", "");

        String title = MainActivityHelperClass.getStringResourceByName("updatedata_"+appProperties.getAppLanguage());
        textTitle.setText(title);

        String question = getQuestion(downloadInfo.getDownloadType());

        textViewPreface.setText(question);


        // terminate button
        buttonDownloadCancel.setText(MainActivityHelperClass.getStringResourceByName("cancel_"+appProperties.getAppLanguage()));
        // download button
        buttonDownloadStart.setText(MainActivityHelperClass.getStringResourceByName("buttondownload_"+appProperties.getAppLanguage()));


    }



    private void assignControls(DownloadInfo downloadInfo) {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        webview_updatetext = this.findViewById(R.id.webview_updatetext);
        buttonDownloadStart = this.findViewById(R.id.button_download_start);
        buttonDownloadCancel = this.findViewById(R.id.button_download_cancel);
        textViewPreface = this.findViewById(R.id.textview_download_main_text);
        textTitle = this.findViewById(R.id.textview_download_title);

        // Cancel only informs the callback and doesn't dismiss the dialog itself.
        buttonDownloadCancel.setOnClickListener(v -> {
            idownloadDialogPostProcess.downloadDialogPostProcessCancel();
        });



        buttonDownloadStart.setOnClickListener(v -> {

            // Updates always go through the offline start, with the operations taken from the
            // DownloadInfo.
            idownloadDialogPostProcess.downloadDialogPostProcessStartOffline(downloadInfo.getUpdateOperations());


            dismiss();
        });


        // With too little space the user can only cancel, and the HTML shows the matching red
        // warning.
        if (SpaceChecker.notEnoughSpaceOnDevice(downloadInfo))
        {
            buttonDownloadStart.setVisibility(View.INVISIBLE);
        }
    }





    /**
     * Chooses between two layouts by whether free space covers the space needed during
     * installation. Example: free 500, during 1000 and after 700 give a red during line, a red
     * after line, a black download size and a red free space. Free 800 turns only the after line
     * black. Free 1200 takes the else branch, with download size, after and free space all in
     * black and no during line. The stable-internet bullet is always last.
     */
    private String getUpdateHtml(DownloadInfo fakeData) {

        int availableMB = fakeData.getFreeSpace();
        int spaceneededduringinstallation = fakeData.getSpaceNeededDuringInstallation();
        int spaceneededafterinstallation = fakeData.getSpaceNeededAfterInstallation();
        int downloadsize = fakeData.getDownloadSize();
        String colorGreen = Integer.toHexString(Color.GREEN).substring(2);
        colorRed = "#" + Integer.toHexString(Color.RED).substring(2);
        String colorBlack = "#" + Integer.toHexString(Color.BLACK).substring(2);

        StringBuilder sb = new StringBuilder();

        if (SpaceChecker.notEnoughSpaceOnDevice(fakeData))
            sb.append("<p><div style=\"color: " + colorRed + ";\">not enough space on device</div></p>");

        String bulletLine = translateText("updatesizetitle");
        String spaceNeededAfterInstall = translateText("spaceneededafter");

        if (availableMB < spaceneededduringinstallation) {
            String line;
            line = translateText("spaceneededinstallation") + " " + spaceneededduringinstallation + " MB";
            String msg = createBulletPoint(line, colorRed, false);
            sb.append(msg);

            // Red only when free space also falls short of the after-installation figure.
            if (availableMB < spaceneededafterinstallation)
                msg = createBulletPoint(spaceNeededAfterInstall + " " + spaceneededafterinstallation + " MB", colorRed, false);
            else
                msg = createBulletPoint(spaceNeededAfterInstall+ " " + spaceneededafterinstallation + " MB", colorBlack, false);
            sb.append(msg);



                msg = createBulletPoint(bulletLine+" "+ downloadsize+" MB", colorBlack, false);
                sb.append(msg);
                line = translateText("freespace")+ " " + availableMB + " MB";
                msg = createBulletPoint(line, colorRed, false);
                sb.append(msg);


        } else {
            String msg = createBulletPoint(bulletLine + " " + downloadsize+" MB", colorBlack, false);
            sb.append(msg);
            msg = createBulletPoint(spaceNeededAfterInstall + " " + spaceneededafterinstallation + " MB", colorBlack, false);
            sb.append(msg);
            String line = translateText("freespace")+ " " + availableMB + " MB";
            msg = createBulletPoint(line, colorBlack, false);
            sb.append(msg);

        }

        // Appended after either branch, then everything is wrapped in one list.
        String msg = createBulletPoint(translateText("stableinternet"), colorBlack, false);
        sb.append(msg);
        return "<ul>\n" + sb.toString() + "</ul>\n";
    }

    /**
     * The colour is set on both the li and the span so the bullet marker and the text match;
     * isDark wraps the text in bold, though every caller here passes false.
     */
    private String createBulletPoint(String line, String color, boolean isDark) {
        String style = "style=\"color: " + color + ";\"";
        if (isDark)
            line = "<b>" + line + "</b>";
        return "<li "+ style+"><span "+style+">"+ line + "</span></li>\n";

    }

    /**
     * Resume and update have their own question keys; any other type falls back to the transfer
     * question.
     */
    private String getQuestion(DownloadType downloadType) {
        String question ="";
        if (downloadType == DownloadType.CONTINUI_DOWNLOAD)
        {
            question = getStringResourceByName("frageresume_" + appProperties.getAppLanguage());
        }
        else if (downloadType == DownloadType.UPDATE)
        {
            question = getStringResourceByName("frageupdate_" + appProperties.getAppLanguage());
        }
        else {
            question = getStringResourceByName("fragetransfer_" + appProperties.getAppLanguage());
        }

        return question;
    }

    /**
     * Looks up key plus "_" plus the app language and strips carriage returns.
     */
    private String translateText(String key) {
        String text = getStringResourceByName(key+"_" + appProperties.getAppLanguage());
        text = text.replace("\r","");
        return text;
    }

    private String surroundText(String text, String tag) {
        return tag + text + tag;
    }

    public String getStringResourceByName(String name) {

        return  ResourceHelper.getStringResourceByName(context,name);
    }

    // get title depending on usecase
    private String getTitle(DownloadType downloadType) {
        String title;
        if (downloadType == DownloadType.CONTINUI_DOWNLOAD) {
            title = getStringResourceByName("t3_" + appProperties.getAppLanguage());
        } else if (downloadType == DownloadType.UPDATE) {
            title = getStringResourceByName("t1_" + appProperties.getAppLanguage());
        } else {
            title = getStringResourceByName("t2_" + appProperties.getAppLanguage());
        }
        return title;
     }

}
