package ixmetec.chronicbrowser;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Process;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Runs under a blocking progress dialog to check installed full versions against the trial and to
 * move content out of the trial's install path. Results are left in loadModule,
 * showdialoguninstallapps and shownewsetversion for onPostExecute on the UI thread.
 */
class MigrateContentTask extends AsyncTask<Void, String, Void> {

    private ChronicBrowser newcontext;
    private ProgressDialog dialog;
    private boolean loadModule=false;
    private boolean showdialoguninstallapps=false;
    String shownewsetversion="";
    String message="Migrating please wait ...";

    public MigrateContentTask (ChronicBrowser context)
    {
        this.newcontext=context;
    }



    /**
     * Finishes the activity and kills the process. It is called from doInBackground, so
     * onPostExecute never runs afterwards.
     */
    public void exitApp() {
        newcontext.finish();
        Process.killProcess(Process.myPid());
    }

    @Override
    protected void onPostExecute(Void aVoid) {

    // The dialog is created in onPreExecute, which always runs before this.
    dialog.dismiss();
    newcontext.migrationrunning=false;
	// Priority: loading the module comes first, then the uninstall-demo dialog, then the
	// newest-version message. With no flag set, only the dialog is dismissed.
	if (loadModule)
	{
		newcontext.LoadModule();
	}
		else
			if(showdialoguninstallapps)
			{
				try {
					IndependentVersionTransitionHelper.showPleaseUninstallDemo(newcontext);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
				else
					if(!shownewsetversion.equals(""))
					{

							try {
								IndependentVersionTransitionHelper.showNeedNewestFullversion(newcontext, shownewsetversion);
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}

					}

    }




    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(newcontext);
        dialog.setMessage(message);

        // Not cancelable, so the user cannot dismiss it while files are being moved.
        dialog.setCancelable(false);
        dialog.show();
    }



    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first value is shown.
        dialog.setMessage(values[0]);
    }



    @Override
    protected Void doInBackground(Void... params) {

        boolean contentonlyInTrialPath=false;

        try {

            publishProgress(message);

            IndependentVersionTransitionHelper ivh= new IndependentVersionTransitionHelper();

            float freespace=0;
            String sourcepath="";

            //ExternalStoragePath holen
            ArrayList<String> extpathes=ChronicaApplication.getInstance().possibleExternalStoragePathes();


            File filedesttrialversioncheck;

            // Atlas, Timeline and WW2 are checked in that order, and only the first installed one
            // is handled.
            if(IndependentVersionTransitionHelper.isAtlasInstalled(newcontext))
            {
                //Alte version auf dem Ger\u00e4t?
                if(IndependentVersionTransitionHelper.isAtlasOldVersion(newcontext))
                {
                    //Message f\u00fcr neues Paket und main beenden
                    shownewsetversion=IndependentVersionTransitionHelper.atlaspackage;
                }

                else

                    //Zuerst den Fall wo DemoVersion und Installierte Version gleichzeitig installiert sind
                    if(IndependentVersionTransitionHelper.isTrialVersionRunning(newcontext))

                    {
                        // The process ends inside exitApp, so nothing below runs.
                        ivh.startApp(newcontext,IndependentVersionTransitionHelper.AppType.ATLAS);
                        exitApp();
                    }

                    else
                        //Test der DemoVersion

                        if(IndependentVersionTransitionHelper.isAtlas())
                        {

                            //Wenn Content im getestet werden solln, wird es die Trialversion sein.
                            contentonlyInTrialPath=false;

                            //check if own content is in trialversion and in fullversion at the same time
                            //if so we dont work with migration
                            boolean contentintrialversion=IndependentVersionTransitionHelper.isAtlasContentinDemoPath(newcontext);

                            // Migrate only when content is in the demo path and not yet in the
                            // full version's path. With content in both places, the module loads
                            // without moving anything.
                            if(contentintrialversion)
                                if(!IndependentVersionTransitionHelper.isAtlasContentinPath(newcontext))	contentonlyInTrialPath=true;

                            if(contentonlyInTrialPath) //Content in Trialpath verschieben
                            {

                                String chronicaFolder="historybrowser";
                                String versionFilename=ivh.getAtlasVersionFileName();

                                // Finds which of the demo package's possible install paths holds
                                // the version file; that directory is the move source.
                                sourcepath=IndependentVersionTransitionHelper.searchVersionPath("/"+chronicaFolder+"/"+versionFilename,IndependentVersionTransitionHelper.allPossibleInstallPathes(IndependentVersionTransitionHelper.demopackage,extpathes,newcontext));

                                String targetPath;

                                //Backup to external storage or installpath of the game
                                if(sourcepath.contains(IndependentVersionTransitionHelper.demopackage))
                                {
                                    //targetfolder muss nicht auf demodir sein!
                                    targetPath=sourcepath.replace(IndependentVersionTransitionHelper.demopackage, IndependentVersionTransitionHelper.atlaspackage);
                                    // The same location with the full package name. If it does not
                                    // exist, fall back to the full version's new install path.
                                    filedesttrialversioncheck = new File(targetPath);
                                    if(!filedesttrialversioncheck.exists())
                                    {
                                        // wir BackUp es ist also auf einer SD Karte
                                        // also bei getExternalFilesDir bleiben
                                        targetPath=ivh.getNewinstallPath(newcontext, IndependentVersionTransitionHelper.atlaspackage);
                                    }
                                }
                                else //internal storage. Einfach zum apppath verschieben
                                {
                                    targetPath=ivh.getNewinstallPath(newcontext, IndependentVersionTransitionHelper.atlaspackage);
                                }


                                // Both sizes are in MB. folderSize rounds the total up to whole
                                // MB.
                                freespace=getfreeSpace(targetPath);

                                // Measures the whole source directory, while the move below takes
                                // only its chronicaFolder subfolder.
                                long foldersize=folderSize(new File(sourcepath));

                                // Both outcomes end in the uninstall-demo dialog; they differ only
                                // in whether content was moved.
                                if(foldersize>freespace)
                                {
                                    loadModule=false;
                                    showdialoguninstallapps=true;
                                }
                                else //pass trough all variables to special view
                                {
                                    moveContent(sourcepath+"/"+chronicaFolder, targetPath+"/"+chronicaFolder);
                                    loadModule=false;
                                    showdialoguninstallapps=true;
                                }

                            }
                            else
                            {
                                loadModule=true;
                            }
                        }

            }
            else if(IndependentVersionTransitionHelper.isTimelineInstalled(newcontext))
            {
                //Alte version auf dem Ger\u00e4t?
                if(IndependentVersionTransitionHelper.isTimelineOldVersion(newcontext))
                {
                    //Message f\u00fcr neues Paket und main beenden
                    shownewsetversion=IndependentVersionTransitionHelper.timelinepackage;
                }

                else

                    //Zuerst den Fall wo DemoVersion und Installierte Version gleichzeitig installiert sind
                    if(IndependentVersionTransitionHelper.isTrialVersionRunning(newcontext))

                    {
                        ivh.startApp(newcontext,IndependentVersionTransitionHelper.AppType.TIMELINE);
                        exitApp();
                    }

                    else
                        //Test der DemoVersion

                        if(IndependentVersionTransitionHelper.isTimeline())
                        {

                            //Wenn Content im getestet werden solln, wird es die Trialversion sein.
                            contentonlyInTrialPath=false;

                            //check if own content is in trialversion and in fullversion at the same time
                            //if so we dont work with migration
                            boolean contentintrialversion=IndependentVersionTransitionHelper.isTimelineContentinDemoPath(newcontext);

                            if(contentintrialversion)
                                if(!IndependentVersionTransitionHelper.isTimelineContentinPath(newcontext))	contentonlyInTrialPath=true;

                            if(contentonlyInTrialPath) //Content in Trialpath verschieben
                            {

                                String chronicaFolder="historybrowser";
                                String versionFilename=ivh.getTimelineVersionFileName();

                                sourcepath=IndependentVersionTransitionHelper.searchVersionPath("/"+chronicaFolder+"/"+versionFilename,IndependentVersionTransitionHelper.allPossibleInstallPathes(IndependentVersionTransitionHelper.demopackage,extpathes,newcontext));

                                String targetPath;

                                //Backup to external storage or installpath of the game
                                if(sourcepath.contains(IndependentVersionTransitionHelper.demopackage))
                                {
                                    //targetfolder muss nicht auf demodir sein!
                                    targetPath=sourcepath.replace(IndependentVersionTransitionHelper.demopackage, IndependentVersionTransitionHelper.timelinepackage);
                                    filedesttrialversioncheck = new File(targetPath);
                                    if(!filedesttrialversioncheck.exists())
                                    {
                                        // wir BackUp es ist also auf einer SD Karte
                                        // also bei getExternalFilesDir bleiben
                                        targetPath=ivh.getNewinstallPath(newcontext, IndependentVersionTransitionHelper.timelinepackage);
                                    }
                                }
                                else //internal storage. Einfach zum apppath verschieben
                                {
                                    targetPath=ivh.getNewinstallPath(newcontext, IndependentVersionTransitionHelper.timelinepackage);
                                }


                                freespace=getfreeSpace(targetPath);

                                long foldersize=folderSize(new File(sourcepath));

                                if(foldersize>freespace)
                                {
                                    loadModule=false;
                                    showdialoguninstallapps=true;
                                }
                                else //pass trough all variables to special view
                                {
                                    moveContent(sourcepath+"/"+chronicaFolder, targetPath+"/"+chronicaFolder);
                                    loadModule=false;
                                    showdialoguninstallapps=true;
                                }

                            }

                            loadModule=true;
                        }

            }
            else if(IndependentVersionTransitionHelper.isWW2installed(newcontext))
            {
                //Alte version auf dem Ger\u00e4t?
                if(IndependentVersionTransitionHelper.isWW2OldVersion(newcontext))
                {
                    //Message f\u00fcr neues Paket und main beenden
                    shownewsetversion=IndependentVersionTransitionHelper.ww2package;
                }

                else

                    //Zuerst den Fall wo DemoVersion und Installierte Version gleichzeitig installiert sind
                    if(IndependentVersionTransitionHelper.isTrialVersionRunning(newcontext))

                    {
                        ivh.startApp(newcontext,IndependentVersionTransitionHelper.AppType.WW2);
                        exitApp();
                    }

                    else
                        //Test der DemoVersion

                        if(IndependentVersionTransitionHelper.isWW2())
                        {

                            //Wenn Content im getestet werden solln, wird es die Trialversion sein.
                            contentonlyInTrialPath=false;

                            //check if own content is in trialversion and in fullversion at the same time
                            //if so we dont work with migration
                            boolean contentintrialversion=IndependentVersionTransitionHelper.isWW2ContentinDemoPath(newcontext);

                            if(contentintrialversion)
                                if(!IndependentVersionTransitionHelper.isWW2ContentinPath(newcontext))	contentonlyInTrialPath=true;

                            if(contentonlyInTrialPath) //Content in Trialpath verschieben
                            {

                                String chronicaFolder="historybrowser_ww2";
                                String versionFilename=ivh.getWW2VersionFileName();
                                String targetPath="";
                                sourcepath=IndependentVersionTransitionHelper.searchVersionPath("/"+chronicaFolder+"/"+versionFilename,IndependentVersionTransitionHelper.allPossibleInstallPathes(IndependentVersionTransitionHelper.demopackage,extpathes,newcontext));

                                //Backup to external storage or installpath of the game
                                if(sourcepath.contains(IndependentVersionTransitionHelper.demopackage))
                                {
                                    //targetfolder muss nicht auf demodir sein!
                                    targetPath=sourcepath.replace(IndependentVersionTransitionHelper.demopackage, IndependentVersionTransitionHelper.ww2package);
                                    filedesttrialversioncheck = new File(targetPath);
                                    if(!filedesttrialversioncheck.exists())
                                    {
                                        // wir BackUp es ist also auf einer SD Karte
                                        // also bei getExternalFilesDir bleiben
                                        targetPath=ivh.getNewinstallPath(newcontext, IndependentVersionTransitionHelper.ww2package);
                                    }
                                }
                                else //internal storage. Einfach zum apppath verschieben
                                {
                                    targetPath=ivh.getNewinstallPath(newcontext, IndependentVersionTransitionHelper.ww2package);
                                }


                                freespace=getfreeSpace(targetPath);

                                long foldersize=folderSize(new File(sourcepath));

                                if(foldersize>freespace)
                                {
                                    loadModule=false;
                                    showdialoguninstallapps=true;
                                }
                                else //pass trough all variables to special view
                                {
                                    moveContent(sourcepath+"/"+chronicaFolder, targetPath+"/"+chronicaFolder);
                                    loadModule=false;
                                    showdialoguninstallapps=true;
                                }

                            }

                            loadModule=true;
                        }

            }
        } catch (Exception e) {
            // Any exception, including those from the file helpers, ends the run here.
            // onPostExecute then acts on whichever flags were set before it. String.valueOf keeps
            // a null message from throwing.
            Log.v("Exception",String.valueOf(e.getMessage()));
        }


        return null;
    }








    /**
     * Tries a rename first. A rename fails across file systems, for example from external to
     * internal storage, and then the tree is copied instead. The source is left in place after a
     * copy. Returns true in both cases; a failed copy shows only as an IOException.
     */
    public boolean moveContent(String source, String target) throws IOException {
        boolean ok;
        File filesrc = new File(source);

        File filedest = new File(target);

        publishProgress(message+" moving Content.");
        boolean moveok= filesrc.renameTo(filedest);

        ok=true;

        // fall back to copying when a plain rename is not possible
        if(!moveok)
        {
            copyDirectory(filesrc, filedest);

            ok=true;
        }

        return ok;
    }


    /**
     * Total size in MB, rounded up to a whole MB, so 2.5 MB counts as 3. directory must be an
     * existing directory: listFiles returns null otherwise, and the loop throws
     * NullPointerException.
     */
    public static long folderSize(File directory) {
        return (folderBytes(directory) + 1024*1024 - 1) / (1024*1024);
    }

    private static long folderBytes(File directory) {
        long length = 0;
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderBytes(file);
        }
        return length;
    }


    public float getfreeSpace(String path)
    {
        float MBAvailable;

        StatFs stat= new StatFs(path);
        // The cast makes the multiplication long; in int it would overflow above 2 GB. 4096-byte
        // blocks times 262144 available blocks gives 1024 MB.
        MBAvailable= (long)stat.getBlockSize() * stat.getAvailableBlocks() / 1048576.0f;

        return MBAvailable;
    }



    /**
     * Recursive copy. mkdir creates only the last level, so targetLocation's parent must already
     * exist. Existing target files are overwritten.
     */
    public  void copyDirectory(File sourceLocation , File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            // list() returns null for an unreadable directory, which throws here.
            String[] children = sourceLocation.list();
            for (int i=0; i<children.length; i++) {
                publishProgress(message+" copy " +children[i]);
                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            publishProgress(message+" copy " +sourceLocation.getName());

            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = null;

            // Copy the bits from instream to outstream
            try {
                out = new FileOutputStream(targetLocation);
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            finally
            {
                try {
                    in.close();
                } finally {
                    if (out != null) out.close();
                }
            }
        }
    }

    /**
     * Deletes the contents depth-first. Subdirectories are always removed once emptied; deleteRoot
     * decides only about rootDir itself. rootDir must be a directory, as listFiles returns null
     * otherwise.
     */
    public void recursiveDelete(File rootDir, boolean deleteRoot)
    {
        File[] childDirs = rootDir.listFiles();

        for(int i =0; i < childDirs.length; i += 1)
        {
            publishProgress(message+" cleaning "+ childDirs[i].getName());
            if(childDirs[i].isFile())
                childDirs[i].delete();

            else
            {
                recursiveDelete(childDirs[i],deleteRoot);
                childDirs[i].delete();
            }
        }

        if(deleteRoot)
            rootDir.delete();

    }

}
