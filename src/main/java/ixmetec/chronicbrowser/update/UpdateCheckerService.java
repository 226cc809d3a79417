/*
 * Decides which content files need downloading. It reads the online version list, keeps its
 * content lines and compares them with the local copy of that list. It returns an UpdateResult
 * with the operation lines and the minimal app version found online. An app older than that
 * version gets no operations, and so does any failure to read the online list.
 */
package ixmetec.chronicbrowser.update;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;

public class UpdateCheckerService {

    /**
     * Lines containing "options" or "minimalversion" and blank lines are left out of onlineLines.
     * A line counts as outdated when it does not appear, exactly, among the local lines.
     */
    public UpdateResult checkforUpdates(int appVersion, boolean withNewLayouts, AppProperties appProperties) {
        List<String> lines = new ArrayList<>();
        List<String> onlineLines = new ArrayList<>();
        List<String> outdatedLines = new ArrayList<>();
        int minimalAppVersion = 0;
        String localFileName = appProperties.getHistoryBrowserPath() + appProperties.getVersionenFile();

        String urlS = appProperties.getWebfilesURI() + appProperties.getVersionenFile();
        try {
            boolean outdated = true;
            BufferedReader reader = getBufferedReader(urlS);
            try {
            String line = reader.readLine();

            while (line != null) {
                if (line != null && line.startsWith("minimalversion")) {
                    // "minimalversion:12" yields 12; any other text after the prefix makes
                    // parseInt throw, and the list counts as not readable.
                    String minimumVersionString = line.replace("minimalversion:", "");
                    minimalAppVersion = Integer.parseInt(minimumVersionString);
                }
                if (!line.contains("options") && !line.contains("minimalversion") && !line.trim().equals(""))
                    onlineLines.add(line);
                line = reader.readLine();
            }
            } finally {
                reader.close();
            }

            // Despite its name, outdated is true when the app is new enough to take updates. With
            // appVersion 10 and "minimalversion:12", 12 > 10 gives false, so the result has no
            // operations and carries 12.
            outdated = minimalAppVersion > appVersion ? false : true;

            if (outdated) {
                //Hier mal lokale Versionen.txt lesen.
                File file = new File(localFileName);
                boolean localFileExists = file.exists();

                if (localFileExists) {
                    BufferedReader sultanFileReader;
                    FileReader fileReader;
                    try {
                        fileReader = new FileReader(localFileName);
                        sultanFileReader = new BufferedReader(fileReader);
                        // The terminating null is added to lines as well, and it never equals an
                        // online line. A failed local read leaves lines partly filled and is only
                        // printed, so more online lines count as outdated.
                        while (true) {
                            String fileReadLine = sultanFileReader.readLine();
                            lines.add(fileReadLine);
                            if (fileReadLine == null) break;
                        }
                        sultanFileReader.close();
                    } catch (FileNotFoundException fileNotFoundException) {
                        fileNotFoundException.printStackTrace();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
                for (int i = 0; i < onlineLines.size(); i++) {
                    String onlineLine = onlineLines.get(i);
                    if (!lines.contains(onlineLine)) {
                        // Lines containing "update" are kept only when the local list exists and
                        // withNewLayouts is true. Without a local list they are always dropped.
                        if (localFileExists) {
                            if (withNewLayouts) {
                                outdatedLines.add(onlineLine);
                            } else {
                                if (!onlineLine.contains("update")) {
                                    outdatedLines.add(onlineLine);
                                }

                            }
                        } else {
                            if (!onlineLine.contains("update"))
                                outdatedLines.add(onlineLine);
                        }
                    }
                }

                // The marker line is added whenever some operation was found or the local list is
                // missing. A missing list therefore always yields at least this line.
                if (outdatedLines.size() > 0 || !file.exists()) {
                    outdatedLines.add("versions.txt;1;c");
                }
            }


        } catch (MalformedURLException e) {
            System.out.println(e.getMessage());
        } catch (IOException | NumberFormatException e) {
            // Online version list not readable: report no operations.
        }
        // The result is built even after an exception; in that case outdatedLines is still empty,
        // because it is filled only after the online list has been read.
        UpdateResult updateResult = new UpdateResult(outdatedLines, minimalAppVersion);
        return updateResult;
    }

    private BufferedReader getBufferedReader(String urlS) throws IOException {
        URL url = new URL(urlS);
        InputStream inputStream = url.openStream();
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        return new BufferedReader(inputStreamReader);
    }

}
