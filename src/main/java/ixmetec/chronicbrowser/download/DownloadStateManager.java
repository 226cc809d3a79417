package ixmetec.chronicbrowser.download;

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
 * Tracks download progress in two append-only files under sPath, one entry per line.
 * statedownloading lists started entries and statedownloaded lists finished ones.
 */
public class DownloadStateManager {

	private static String sFilenameDownloaded = "statedownloaded";
	private static String sFilenameDownloading = "statedownloading";

	private ArrayList<String> aldownloading = new ArrayList<>();
	
	/**
	 * 
	 * Entries already downloaded
	 * 
	 */
	private ArrayList<String> aldownloaded = new ArrayList<>();
	
	/**
	 * 
	 * Entries to continue:
	 * aldownloading and not aldownloaded
	 * 
	 */
	private ArrayList<String> altoresume = new ArrayList<>();

	private boolean wasinterrupted = false;
	
	public String sPath = "";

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
	 * 
	 * Generate object without checking if an entry needs to be resumed.
	 * @param spath String, path, where the state log files are stored.
	 * 
	 */
	public DownloadStateManager(String spath) {
		
		// With an empty list, altoresume stays empty, but wasinterrupted is still set from the
		// file.
		init(spath, new ArrayList<>());
	}

	/**
	 *
	 * Generate object with checking if an entry needs to be resumed.
	 * @param spath String, path, where the state log files are stored.
	 * @param list List of Strings, entries to check for resuming.
	 *
	 */
	public DownloadStateManager(String spath, List<String> list) {
		
		init(spath, list);
	}

	/**
	 * 
	 * Reads the state files and collects the entries to resume.
	 * 
	 * @param path String, path
	 * 
	 */
	public void init(String path, List<String> list) {
		sPath = path;
		
		aldownloaded = readFile(sPath + "//" + sFilenameDownloaded);
		aldownloading = readFile(sPath + "//" + sFilenameDownloading);
		
		// altoresume is never cleared, so calling init again appends duplicates.
		for (int i = 0; i < list.size(); i++)
		{
			String s = list.get(i);
			
			// Example: downloading=[a,b,c], downloaded=[a] and list=[a,b,d] give altoresume=[b].
			if (aldownloading.contains(s) && !aldownloaded.contains(s))
			{
				altoresume.add(s);
			}
		}
		
		
		// This is true whenever statedownloading has any line, even if every entry is also in
		// statedownloaded. Only deleting the files resets it for later instances.
		if (aldownloading.size() > 0)
		{
			wasinterrupted = true;
		}		
	}
	
	public void downloaded(String sPicture) {
		// The file is re-read on each call to avoid duplicate lines. The in-memory aldownloaded
		// keeps its init-time contents.
		ArrayList<String> aldownloadedTmp = readFile(sPath + "//" + sFilenameDownloaded);
		
		if (!aldownloadedTmp.contains(sPicture))
		{
			File file = new File(sPath + "//" + sFilenameDownloaded);
			 // Append mode keeps earlier entries.
			 try (FileWriter fw = new FileWriter(file, true);
				BufferedWriter bis = new BufferedWriter(fw)) {
				
				// The newline terminates the entry for readFile. An entry that itself contains a
				// newline would be read back as two.
				bis.write(sPicture + "\n");
				bis.flush();
				bis.close(); 
				fw.close();		
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		aldownloadedTmp.add(sPicture);
	}
	
	public void downloading(String sPicture) {
		ArrayList<String> aldownloadingTmp = readFile(sPath + "//" + sFilenameDownloading);
		
		if (!aldownloadingTmp.contains(sPicture))
		{
			File file = new File(sPath + "//" + sFilenameDownloading);
			 try (FileWriter fw = new FileWriter(file, true);
				BufferedWriter bis = new BufferedWriter(fw)) {
				
				bis.write(sPicture + "\n");
				bis.flush();				
				bis.close();
				fw.close();		
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		aldownloadingTmp.add(sPicture);
	}
	
	/**
	 * A missing file gives an empty list. On an IOException the lines read so far are returned.
	 */
	public ArrayList<String> readFile(String fileName) {
		 ArrayList<String> langList = new ArrayList<>();
		 
		 if (new File(fileName).exists())
		 {
		  
		  //Use BufferedReader which has readLine() method
		try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
		
		  String line;
		  //Collect each line of the file
		  do {
		    line = br.readLine();
		    if (line != null)
		    	langList.add(line);
		    
		  } while (line != null);
		  br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 }
		  return langList;
	}

	public void removestatefiles() {
		try
		{
			// File.delete reports failure by returning false, and that result is ignored here.
			new File(sPath + "//" + sFilenameDownloaded).delete();
			new File(sPath + "//" + sFilenameDownloading).delete();
		}
		catch (Exception e)
		{
			
		}
		
	}
}
