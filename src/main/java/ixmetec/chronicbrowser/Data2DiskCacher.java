/*
 * Writes lists of Event and Phase to files using Java object serialization and reads them back.
 * Every file lives in a "cache" subfolder of a base directory the caller passes in. Each list can
 * be stored in its own file, or all three can be stored together inside one DiskCache object with
 * saveCache/restoreCache. The restore methods fill containers the caller supplies and return true
 * only when a file existed and was read. I/O failures are swallowed, apart from a log line in
 * saveCache. The per-list save methods report nothing, so the caller cannot tell whether a write
 * succeeded.
 */
package ixmetec.chronicbrowser;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.Phase;

/**
 * Only static methods, no instances.
 *
 * Holds the file names and paths of the cache. Writes and reads data from disk.
 *
 */
public final class Data2DiskCacher {

	/**
	 * Subfolder name used both by createCacheDir and as the prefix of every file name below.
	 */
	private static String sSubpath = "cache";
	/**
	 * These names are relative to the base directory. The doubled slashes they produce are
	 * collapsed by java.io.File, so "base//cache//EventCache.data" resolves to
	 * base/cache/EventCache.data.
	 */
	private static String sFileNameEvents = sSubpath + "//EventCache.data";
	private static String sFileNameEventsforTimeline = sSubpath
			+ "//EventTLCache.data";
	private static String sFileNamePhases = sSubpath + "//PhaseCache.data";
	private static String sFileNameCache = sSubpath + "//Cache.data";

	/**
	 * Save an ArrayList to disk.. Typically the path 2 disk is a Folder and the
	 * filename is combined with the path. But this depends on class, which
	 * calls
	 * 
	 * @param alEvents
	 * @param sPath
	 */
	private static void saveArrayListEvents2Disk(ArrayList<Event> alEvents,
			String sPath) {

		// try-with-resources closes both streams even on failure. An exception can leave a partly
		// written file behind with no report.
		try (FileOutputStream f_out = new FileOutputStream(sPath);
				ObjectOutputStream obj_out = new ObjectOutputStream(f_out)) {
			obj_out.writeObject(alEvents);

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}

	}

	/**
	 * Simimar to other *2Disk but saves the whole cache
	 * 
	 * @param alEvents
	 * @param alEventsTimeline
	 * @param alPhases
	 */
	public static boolean saveCache(String sPath, ArrayList<Event> alEvents,
			ArrayList<Event> alEventsTimeline, ArrayList<Phase> alPhases) {
		// The three lists are written as one object graph into a single file. The method returns
		// true only after the write has finished; a failed open returns false without a log entry.
		DiskCache dc = new DiskCache();
		boolean breturn = false;
		dc.setAlEvents(alEvents);
		dc.setAlEventsinTimeline(alEventsTimeline);
		dc.setAlPhases(alPhases);
		// Verzeichnis prüfen, ggf. erzeugen
		try {
			// The directory must exist before the FileOutputStream is opened. If mkdirs fails, the
			// open throws FileNotFoundException and the method returns false.
			createCacheDir(sPath);
			// Nothing is inserted between sPath and "cache//Cache.data", so sPath must end with a
			// separator. For example, "/data/app/" gives /data/app/cache/Cache.data.
			try (FileOutputStream f_out = new FileOutputStream(sPath + sFileNameCache);
					ObjectOutputStream obj_out = new ObjectOutputStream(f_out)) {
				obj_out.writeObject(dc);
			}
			breturn = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			Log.v("IOException",e.getMessage());
		}
		return breturn;
	}

	/**
	 * Save an ArrayList of phases to disk
	 *
	 * @param alPhases
	 * @param sPath
	 */
	private static void saveArrayListPhases2Disk(ArrayList<Phase> alPhases,
			String sPath) {

		try (FileOutputStream f_out = new FileOutputStream(sPath);
				ObjectOutputStream obj_out = new ObjectOutputStream(f_out)) {
			obj_out.writeObject(alPhases);

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}

	}

	/**
	 * Returns false when the file is missing or reading fails. It returns true even when alEvents
	 * is null, in which case nothing is copied.
	 */
	private static boolean restoreArrayListEvents(String sPath,
			ArrayList<Event> alEvents) {
		boolean bsuccess = false;
		try {
			if (new File(sPath).exists()) {
				try (FileInputStream f_in = new FileInputStream(sPath);
						ObjectInputStream obj_in = new ObjectInputStream(f_in)) {
					ArrayList<Event> alRead = (ArrayList<Event>) obj_in.readObject();
					if (alEvents != null && alRead != null) {
						// Clearing and refilling keeps the caller's list object, so other
						// references to it see the restored contents.
						alEvents.clear();
						alEvents.addAll(alRead);
					}

					bsuccess = true;
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException | ClassNotFoundException e) {
		}
		return bsuccess;
	}

	/**
	 * Read a complete cache from disk
	 * 
	 * @param sPath
	 * @param dcCache
	 * @return
	 */
	public static boolean restoreCache(String sPath, DiskCache dcCache) {

		boolean bsuccess = false;
		try {
			if (new File(sPath + sFileNameCache).exists()) {
				try (FileInputStream f_in = new FileInputStream(sPath
						+ sFileNameCache);
						ObjectInputStream obj_in = new ObjectInputStream(f_in)) {
					// The caller's DiskCache receives the list references that were read, not
					// element copies. Any list that was saved as null comes back as null.
					DiskCache dcRead = (DiskCache) obj_in.readObject();
					if (dcCache != null && dcRead != null) {
						dcCache.setAlEvents(dcRead.getAlEvents());
						dcCache.setAlEventsinTimeline(dcRead.getAlEventsinTimeline());
						dcCache.setAlPhases(dcRead.getAlPhases());
					}

					bsuccess = true;
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException | ClassNotFoundException e) {
		}
		return bsuccess;
	}

	private static boolean restoreArrayListPhases(String sPath,
			ArrayList<Phase> alPhases) {
		boolean bsuccess = false;
		try {
			if (new File(sPath).exists()) {
				try (FileInputStream f_in = new FileInputStream(sPath);
						ObjectInputStream obj_in = new ObjectInputStream(f_in)) {
					ArrayList<Phase> alRead = (ArrayList<Phase>) obj_in.readObject();
					if (alPhases != null && alRead != null) {
						alPhases.clear();
						alPhases.addAll(alRead);
					}

					bsuccess = true;
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException | ClassNotFoundException e) {
		}
		return bsuccess;
	}

	/**
	 * The target file lands in the "cache" folder that createCacheDir prepares under sBaseDir.
	 */
	public static void saveEvents2Disk(String sBaseDir,
			ArrayList<Event> alEvents) {
		createCacheDir(sBaseDir);
		saveArrayListEvents2Disk(alEvents, sBaseDir + "//" + sFileNameEvents);

	}

	public static void saveEventsforTimeline2Disk(String sBaseDir,
			ArrayList<Event> alEvents) {
		createCacheDir(sBaseDir);
		saveArrayListEvents2Disk(alEvents, sBaseDir + "//"
				+ sFileNameEventsforTimeline);

	}

	public static void savePhases2Disk(String sBaseDir,
			ArrayList<Phase> alPhases) {
		createCacheDir(sBaseDir);
		saveArrayListPhases2Disk(alPhases, sBaseDir + "//" + sFileNamePhases);

	}

	public static boolean restoreEventsfromDisk(String sBaseDir,
			ArrayList<Event> alEvents) {

		return restoreArrayListEvents(sBaseDir + "//" + sFileNameEvents,
				alEvents);

	}

	public static boolean restoreEventsforTimelinefromDisk(String sBaseDir,
			ArrayList<Event> alEvents) {

		return restoreArrayListEvents(sBaseDir + "//"
				+ sFileNameEventsforTimeline, alEvents);

	}

	public static boolean restorePhasesfromDisk(String sBaseDir,
			ArrayList<Phase> alPhases) {

		return restoreArrayListPhases(sBaseDir + "//" + sFileNamePhases,
				alPhases);

	}

	/**
	 * Appends the subfolder name directly to sBaseDir, so a base without a trailing separator
	 * creates a sibling folder such as "basecache". mkdirs also creates any missing parent
	 * folders.
	 */
	private static void createCacheDir(String sBaseDir) {
		String sCachePath = sBaseDir + sSubpath;
		if (!new File(sCachePath).exists()) {
			new File(sCachePath).mkdirs();
		}

	}

}
