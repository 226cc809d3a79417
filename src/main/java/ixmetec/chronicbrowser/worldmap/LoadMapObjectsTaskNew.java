/*
 * Loads map paths, texts and theme objects from the database into LRUCacheManager in the
 * background, working through queue lists owned by MapData. doInBackground goes in priority order:
 * world caches first, then country themes and their caches only if the world queue is empty, then
 * geo themes and geo caches only if the theme queue is empty. Priority-2 world caches come last,
 * only when the three higher queues are empty, and that step stops once new higher-priority work
 * appears. Each loader method takes a snapshot of its queue and then removes exactly those
 * entries, so entries appended meanwhile stay queued. Progress strings become MapData's load
 * status and trigger a redraw; onPostExecute clears the status and resets MapData's running flag.
 */
package ixmetec.chronicbrowser.worldmap;

import android.graphics.Path;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.ChronicaBuffer;
import ixmetec.chronicbrowser.Cpath;
import ixmetec.chronicbrowser.Ctext;
import ixmetec.chronicbrowser.CustomPath;
import ixmetec.chronicbrowser.MyLong;
import ixmetec.chronicbrowser.StopUhr;
import ixmetec.chronicbrowser.ThemeCache;
import ixmetec.chronicbrowser.ThemeCacheIndex;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.WorldCache;
import ixmetec.chronicbrowser.caching.LRUCacheManager;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Theme;

/**
 * Run loading of Objects in BackgroundTask
 */
public class LoadMapObjectsTaskNew extends AsyncTask<String, String, String> {

	public static String LOAD_BACKGROUND_TASK_TAG = "LoadMapObjectsTask";

	/**
	 * Supplies the queue lists this task drains and removes entries from, the display checks, and
	 * the load status and running flag.
	 */
	private MapData mapManager;
	View view;
	private DatabaseFunctions databaseFunctions;
	private ScreenCoords screenCoords;

	public LoadMapObjectsTaskNew(MapData mapManager, View view,
			DatabaseFunctions databaseFunctions, ScreenCoords screenCoords) {
		super();
		this.mapManager = mapManager;
		this.view = view;
		this.databaseFunctions = databaseFunctions;
		this.screenCoords = screenCoords;
	}

	/**
	 * helper to get Cache from db
	 */
	public WorldCache<Path> getWorldCachefromDb(String identifier, MyLong all) {
		// all receives a total from the database call. Callers divide it among the loaded items to
		// get each item's cache cost.
		Object o = databaseFunctions.getCachefromDb(identifier, all);
		WorldCache<Path> wl = null;
		if (o != null) {
			wl = (WorldCache<Path>) o;

			ArrayList<Cpath<Path>> ls = wl.getAlPathes();

			for (Cpath c : ls) {
				// make android Path
				CustomPath p = c.getPath();

				// Converts the recorded path actions into an Android Path, and skips paths with no
				// actions.
				if (p.actions.size() > 0)
					ChronicaBuffer.convertToAndroidPath(p);

				CustomPath ph = c.getPathpattern();

				if (ph.actions.size() > 0)
					ChronicaBuffer.convertToAndroidPath(ph);

			}
		}
		return wl;
	}

	/*
	 * loading map objects in Background
	 */
	@Override
	protected String doInBackground(String... params) {
		// Run non-UI code
		Log.d(LOAD_BACKGROUND_TASK_TAG, "doInBackground");

		// loadWorldObjects removes only its snapshot, so the queue is empty at the next check
		// unless entries were added during the load.
		loadWorldObjects(mapManager.getLoadWorldCacheList());

		if (mapManager.getLoadWorldCacheList().size() == 0) {

			loadCountryObjects(mapManager.getLoadThemelist(),
					mapManager.getLoadThemeCacheList(), this.screenCoords);

		}

		// If the country step was skipped, the theme list may still hold entries, and then the geo
		// step waits for a later run.
		if (mapManager.getLoadThemelist().size() == 0) {

			loadThemeObjects(mapManager.getLoadGeoThemelist(),
					this.screenCoords);
			publishProgress("loadMapDefsForThemes finished");

			// loadThemeCache ... pathes

			loadThemeCache(mapManager.getLoadGeoCacheList());
			publishProgress("alLoadGeoCacheList finished");

		}

		LRUCacheManager cm = LRUCacheManager.getInstance();

		// priority 2

		if (mapManager.getLoadWorldCacheList().size() == 0
				&& mapManager.getLoadThemeCacheList().size() == 0
				&& mapManager.getLoadThemelist().size() == 0) {

			// Collects the processed priority-2 entries so they can be removed after the loop
			// ends, without changing the list while it is being indexed.
			List<ThemeCacheIndex> delist = new ArrayList<ThemeCacheIndex>();
			int i = 0;
			int prio2Size = mapManager.getLoadWorldCacheList_Prio2().size();
			int loadedCount = 0;

			// stop as soon as higher priority work is queued
			boolean weiter = true;
			while (weiter
					&& (i < prio2Size)) {

				ThemeCacheIndex wi = mapManager.getLoadWorldCacheList_Prio2()
						.get(i);

				String identifier = wi.getIdentifier();
				MyLong all = new MyLong();

				WorldCache<Path> wl = getWorldCachefromDb(identifier, all);

				if (wl != null) {
					// Each path's cache cost is three times the per-path share of the total, using
					// integer division; for example, a total of 9000 over 30 paths gives 3 × 300 =
					// 900.
					long average = 3 * (all.getlValue() / wl.getAlPathes()
							.size());
					for (int o = 0; o < wl.getAlPathes().size(); o++)
						if (((Cpath) wl.getAlPathes().get(o)).getSID() != null) {
							long size = average;
							cm.put(((Cpath) wl.getAlPathes().get(o)).getSID(),
									wl.getAlPathes().get(o), size);

						}

				}

				delist.add(wi);
				publishProgress("Loading World Cache Prio 2 "
						+ identifier + " " + i + "/"
						+ loadedCount);
				loadedCount++;
				i++;
				// The check runs after each entry is processed, so at least one priority-2 entry
				// loads per run, even when higher work is already queued.
				if ((mapManager.getLoadWorldCacheList().size() > 0)
						|| (mapManager.getLoadThemeCacheList().size() > 0)
						|| (mapManager.getLoadThemelist().size() > 0))
					weiter = false;

			}
			for (i = 0; i < delist.size(); i++) {
				mapManager.getLoadWorldCacheList_Prio2().remove(delist.get(i));
			}
		}

		publishProgress("finished Loading Maps ...");

		return "finished";
	}

	/*
	 * update load Status ...
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		// Runs on the UI thread and shows the first non-null value as the load status. The
		// invalidate call redraws the view so the status appears.
		if (values.length > 0) {
			String s = values[0];
			if (s != null)
				mapManager.setLoadStatus(s);
		}
		view.invalidate();

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mapManager.setLoadStatus("");
		view.invalidate();

		Log.d("BGTask onPostExecute ", " onPostExecute");
		// Clears MapData's running flag once all loading steps have returned.
		mapManager.setbLoadMapObjectsTaskrunning(false);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public void loadThemeObjects(List<Theme> alLoadThemelist,
			ScreenCoords screenCoords) {
		if (alLoadThemelist.size() > 0) {
			List<Theme> loadMapDefs = new ArrayList<Theme>();

			// Works on a copy of the queue, so themes added while this method runs stay queued for
			// a later pass.
			List<Theme> syncAlLoadThemelist = new ArrayList<Theme>(
					alLoadThemelist);

			synchronized (syncAlLoadThemelist) {
				for (Theme sito : syncAlLoadThemelist)
					if (sito != null) {
						// Check  tobedisplayed
						if (mapManager.themeToBeDisplayed(sito, HistoryState.getDate(), screenCoords)) {
								loadMapDefs.add(sito);
								}
					}
			}
			List<ThemeObjects> alToObj = databaseFunctions.loadThemeObjects(loadMapDefs);
			putThemeobjectstoCache(alToObj,"_theme_");
			// Removes the whole snapshot, so themes not displayed now are dropped, not retried.
			for (Theme t : syncAlLoadThemelist)
				alLoadThemelist.remove(t);
		}

	}

	public void putThemeobjectstoCache(List<ThemeObjects> alToObj, String lookUpPrefix) {
		for (ThemeObjects to : alToObj) {
			// The cache key is the prefix followed by the theme name, e.g. "_theme_" plus
			// getsTheme(); the object's own size is its cache cost.
			String themeCacheLookupKey=lookUpPrefix+to.getsTheme();
			LRUCacheManager.getInstance().put(themeCacheLookupKey, to, to.getSize());
		}
	}

	public void loadThemeCache(List<ThemeCacheIndex> alLoadThemeCacheList) {
		LRUCacheManager cm = LRUCacheManager.getInstance();
		int i;

		// Takes a snapshot so that the removal at the end removes only entries handled here,
		// including those skipped as not displayed.
		List<ThemeCacheIndex> templtk = new ArrayList<ThemeCacheIndex>();
		for (i = 0; i < alLoadThemeCacheList.size(); i++) {
			templtk.add(alLoadThemeCacheList.get(i));
		}
		int size = templtk.size();
		if (templtk.size() > 0) {

			int z = 0;
			size = templtk.size();
			for (ThemeCacheIndex tk : templtk) {
				boolean tobedisplayed = mapManager.toBeDisplayed(tk,
						HistoryState.getDate(), screenCoords);

				String identifier = tk.getIdentifier();

				if (tobedisplayed) {
					StopUhr uhr = new StopUhr();// Uhr
					uhr.start();
					MyLong all = new MyLong();
					ThemeCache<Path> tl = databaseFunctions.getThemeCachefromDb_externalized(identifier,all);
					String _FillColorInStyle = null;

					_FillColorInStyle = mapManager.doCorrectColors(identifier);

					// An empty color string from doCorrectColors means the stored fill is kept.
					// Otherwise every path with an SID gets this fill before caching.
					boolean colorFill = !(_FillColorInStyle.equals(""));
					int u = uhr.stop();
					Log.d("Cache Loaded " + identifier, String.valueOf(u)+
							" miliseconds");

					if (tl != null) {
						int count = (tl.getAlPathes() != null ? tl.getAlPathes().size() : 0)
								+ (tl.getAlTexts() != null ? tl.getAlTexts().size() : 0);
						// Paths and texts share one per-item cost, three times the total divided
						// by their combined count; an empty cache gets 0 and so avoids dividing by
						// zero.
						long average = count > 0 ? 3*(all.getlValue() / count) : 0;

						if (tl.getAlPathes() != null) {
							for (int o = 0; o < tl.getAlPathes().size(); o++) {
									if (tl.getAlPathes().get(o).getSID() != null) {
										if (colorFill) {
											tl.getAlPathes().get(o)
													.setsFill(
															_FillColorInStyle);
										}
										cm.put(tl.getAlPathes().get(o).getSID(),
												tl.getAlPathes().get(o), average);
									}
							}
						}
						if (tl.getAlTexts() != null) {
							for (int o = 0; o < tl.getAlTexts().size(); o++) {
								if (tl.getAlTexts().get(o).getsID() != null)
									cm.put(tl.getAlTexts().get(o).getsID(), tl
											.getAlTexts().get(o), average);
							}
						}
						

					}
				}
				// Progress is reported for every snapshot entry, whether or not it was loaded.
				publishProgress("Loading " + size + " Theme Cache "
						+ tk.getIdentifier() + " " + z + "/" + size);
				z++;

			}

		}
		for (i = 0; i < templtk.size(); i++) {
			alLoadThemeCacheList.remove(templtk.get(i));
		}
	}

	public void loadCountryObjects(List<Theme> alLoadThemelist,
			List<ThemeCacheIndex> alLoadThemeCacheList,
			ScreenCoords screenCoords) {
		Log.d(LOAD_BACKGROUND_TASK_TAG, "start loadMapdefs (alLoadThemelist)...");
		Log.v(LOAD_BACKGROUND_TASK_TAG, "loadThemeList : " + alLoadThemelist.size()
				+ " loadThemeCacheList: " + alLoadThemeCacheList.size());

		// Each pass removes its snapshot, so this loop ends once no new themes arrive between
		// passes.
		while ((alLoadThemelist.size() > 0)) {
			loadThemeObjects(alLoadThemelist, screenCoords);
		}
		publishProgress("loadMapDefsForThemes finished");

		Log.d(LOAD_BACKGROUND_TASK_TAG, "start loadThemeCache");

		while ((alLoadThemeCacheList.size() > 0)) {
			loadThemeCache(alLoadThemeCacheList);

		}

		Log.d(LOAD_BACKGROUND_TASK_TAG, "end ThemeCacheList (loadThemeCacheList)...");
		Log.d(LOAD_BACKGROUND_TASK_TAG , "loadThemeCacheList finished");

		publishProgress("alLoadThemeCacheList finished");

	}

	public void loadWorldObjects(List<ThemeCacheIndex> alLoadWorlList) {
		int j;
		// Takes a snapshot so that entries queued during loading survive the removal at the end.
		ArrayList<ThemeCacheIndex> wlHelp = new ArrayList<ThemeCacheIndex>();
		for (j = 0; j < alLoadWorlList.size(); j++) {
			wlHelp.add(alLoadWorlList.get(j));
		}

		if (wlHelp.size() > 0) {
			int size = wlHelp.size();
			for (ThemeCacheIndex wl : wlHelp) {
			    String identifier = wl.getIdentifier();
				MyLong all = new MyLong();
				
				WorldCache<Path> wl1 = getWorldCachefromDb(identifier,all);
				
				if (wl1 != null) {
					// Uses the same cost rule as the priority-2 loop: three times the total
					// divided by the number of paths.
					long average = 3*(all.getlValue() / wl1.getAlPathes().size());
					for (int o = 0; o < wl1.getAlPathes().size(); o++)
						if (((Cpath) wl1.getAlPathes().get(o)).getSID() != null) {
							// Logs the SIDs that contain "seen" when they are cached.
							if  (((Cpath) wl1.getAlPathes().get(o)).getSID().contains("seen"))
								Log.d("SEECACHE Loaded", ((Cpath) wl1.getAlPathes().get(o)).getSID());
							long size1 = average;
						LRUCacheManager.getInstance().put(((Cpath) wl1.getAlPathes().get(o)).getSID(),
								wl1.getAlPathes().get(o),size1);}
					
				}
				// The counter in this message is always shown as 0 out of the snapshot size.
				publishProgress("Loading World Cache " + identifier + " 0/" + size);
			}
			for (j = 0; j < wlHelp.size(); j++) {
				alLoadWorlList.remove(wlHelp.get(j));
			}
		}

	}

}
