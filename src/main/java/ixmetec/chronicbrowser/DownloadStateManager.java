/*
 * Records download progress in two plain-text files in sPath, one entry per line. One file lists
 * entries whose download started and the other lists entries that finished. On construction both
 * files are read, and every requested operation that appears as started but not finished goes into
 * altoresume; wasinterrupted becomes true if any start is recorded. Callers record progress with
 * downloading(s) before a download and downloaded(s) after it. removestatefiles deletes both files
 * so the next construction starts with empty state.
 */
package ixmetec.chronicbrowser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of started and finished downloads in state files, so that
 * interrupted downloads can be resumed.
 *
 */
public class DownloadStateManager {
	private static String sFilenameDownloaded = "statedownloaded";
	private static String sFilenameDownloading = "statedownloading";

	private ArrayList<String> aldownloading = new ArrayList<String>();
	private ArrayList<String> aldownloaded = new ArrayList<String>();
	private ArrayList<String> altoresume = new ArrayList<String>();

	private boolean wasinterrupted = false;

	/**
	 * Directory holding both state files. File names are joined to it with "//".
	 */
	public String sPath = "";

	public DownloadStateManager(String ssetPath) {

		init(ssetPath, new ArrayList<String>());

	}

	public DownloadStateManager(String ssetPath, ArrayList<String> alOperations) {
		init(ssetPath, alOperations);

	}

	/**
	 * Copies any List into an ArrayList so the same init can be used.
	 */
	public DownloadStateManager(String ssetPath, List<String> alOperations) {
		ArrayList<String> altemp = new ArrayList<String>();
		for (int i = 0; i < alOperations.size(); i++) {
			altemp.add(alOperations.get(i));
		}
		init(ssetPath, altemp);

	}

	public ArrayList<String> getAldownloading() {
		return aldownloading;
	}

	public void setAldownloading(ArrayList<String> aldownloading) {
		this.aldownloading = aldownloading;
	}

	public ArrayList<String> getAldownloaded() {
		return aldownloaded;
	}

	public void setAldownloaded(ArrayList<String> aldownloaded) {
		this.aldownloaded = aldownloaded;
	}

	public ArrayList<String> getAltoresume() {
		return altoresume;
	}

	public void setAltoresume(ArrayList<String> altoresume) {
		this.altoresume = altoresume;
	}

	public boolean isWasinterrupted() {
		return wasinterrupted;
	}

	public void setWasinterrupted(boolean wasinterrupted) {
		this.wasinterrupted = wasinterrupted;
	}

	/**
	 * Example: operations [a, b, c], a started file holding a and b, and a finished file holding a
	 * give altoresume = [b] and wasinterrupted = true. altoresume is only appended to, so calling
	 * init again adds duplicates.
	 */
	public void init(String ssetPath, ArrayList<String> alOperations) {
		this.sPath = ssetPath;

		aldownloaded = readFile(this.sPath + "//" + sFilenameDownloaded);
		aldownloading = readFile(this.sPath + "//" + sFilenameDownloading);

		for (int i = 0; i < alOperations.size(); i++) {
			String sCheck = alOperations.get(i);
			if (aldownloading.contains(sCheck)) {
				if (!aldownloaded.contains(sCheck)) {
					altoresume.add(sCheck);
				}
			}
		}
		// Entries leave the started file only through removestatefiles, so a finished run that
		// skipped that call still reads as interrupted.
		if (aldownloading.size() > 0) {
			wasinterrupted = true;
		}

	}

	/**
	 * Rereads the finished file and appends s plus a newline only when s is not already listed,
	 * which keeps each entry in the file at most once.
	 */
	public void downloaded(String s) {
		ArrayList<String> aldownloaded = readFile(sPath + "//" + sFilenameDownloaded);
		if (!aldownloaded.contains(s)) {
			File file = new File(this.sPath + "//" + sFilenameDownloaded);

			// Append mode adds to the existing file and creates it if it is absent.
			try (FileWriter fwriter = new FileWriter(file, true);
				BufferedWriter bout = new BufferedWriter(fwriter)) {

				bout.write(s + "\n");
				bout.flush();
				bout.close();
				fwriter.close();
			} catch (IOException e) {

				e.printStackTrace();
			}

		}
		aldownloaded.add(s);
	}

	/**
	 * Works like downloaded, but on the started file.
	 */
	public void downloading(String s) {
		ArrayList<String> aldownloading = readFile(sPath + "//" + sFilenameDownloading);
		if (!aldownloading.contains(s)) {
			File file = new File(this.sPath + "//" + sFilenameDownloading);

			try (FileWriter fwriter = new FileWriter(file, true);
				BufferedWriter bout = new BufferedWriter(fwriter)) {
				bout.write(s+"\n");
				bout.flush();
				bout.close();
				fwriter.close();
			} catch (IOException e) {

				e.printStackTrace();
			}

		}
		aldownloading.add(s);
	}

	/**
	 * A missing file yields an empty list. On a read error the exception is printed and the lines
	 * read so far are returned. Each line counts as one entry, so an entry containing a newline
	 * would come back as two.
	 */
	public ArrayList<String> readFile(String sFile) {
		ArrayList<String> alReturn = new ArrayList<String>();

		File f = new File(sFile);
		if (f.exists()) {

			try (FileReader fr = new FileReader(sFile);
				BufferedReader br = new BufferedReader(fr)) {

				String zeile = "";

				do {
					zeile = br.readLine();

					if (zeile != null) {
						alReturn.add(zeile);
					}
				} while (zeile != null);
				br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return alReturn;
	}

	/**
	 * File.delete returns false rather than throwing when a file is missing. The catch absorbs
	 * other failures, such as a SecurityException.
	 */
	public void removestatefiles() {
		try {
			File file = new File(this.sPath + "//" + sFilenameDownloaded);
			file.delete();
			file = new File(this.sPath + "//" + sFilenameDownloading);
			file.delete();
		} catch (Exception e) {

		}

	}

}
