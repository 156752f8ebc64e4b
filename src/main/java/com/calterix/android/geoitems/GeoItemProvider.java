package com.calterix.android.geoitems;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * Use this class if you want to load GeoItems in the visible map view.
 *
 */
public class GeoItemProvider {

	private ArrayList<GeoItem> geoItems;

	private int loadedRevision;

	private final Activity activity;
	private final IGeoItemProviderCallback callback;

	private Object tag;
	private final String kind;


	/**
	 * Holds tile items keyed by tile URL. loadGeoItems never fetches a URL already present here,
	 * and the published list is rebuilt from all values.
	 */
	private TreeMap<String, CachedGeoItems> cachedItems;


	/**
	 * The default cache timeout is ten minutes (600000 ms).
	 */
	private long cacheTimoutInMSec = 600000L;

	private Handler mLoopHandler;

	private GeoItemProviderRect currentRect;
	private Thread thread;

	private String cryptoKey = null;
	private boolean useCompression = false;
	private String apiKey;

	/**
	 * These are the zoom levels at which tiles are queried. loadGeoItems only probes levels 1 to
	 * 24, so an empty set queries nothing.
	 */
	private final HashSet<Integer> validLevelOfDetailsCollection;

	
	/**
	 * Keys of bounding-box queries already answered. An identical repeated query is skipped, so
	 * only a moved or resized box reaches the server again.
	 */
	HashSet<String> queriedTiles;
	
	class CachedGeoItems {
		public CachedGeoItems(GeoItem[] geoItems) {
			this.geoItems = geoItems;
		}
		public final GeoItem[] geoItems;
	}
	
	class GeoItemProviderRect
	{
		public double latitude1;
		public double latitude2;
		public double longitude1;
		public double longitude2;
	}
	
	private volatile boolean isMessageLoopInit = false;

	/**
	 * Standard constructor.
	 * @param activity
	 * @param apiKey The ApiKey for your maps.
	 * @param kind The kind of GeoItems which will be pulled from the server for the local app.
	 * @param callback here you get informed, when GeoItems are loaded.
	 */
	public GeoItemProvider(Activity activity, String apiKey, GeoItemKind kind, IGeoItemProviderCallback callback) {
		geoItems = new ArrayList<GeoItem>();
		cachedItems = new TreeMap<String, GeoItemProvider.CachedGeoItems>();
		queriedTiles = new HashSet<String>();
		this.callback = callback;
		this.activity = activity;
		this.apiKey = apiKey;
		
		validLevelOfDetailsCollection = new HashSet<Integer>();
		
		// POIs are queried only at level 15 and buildings only at level 12. Any other kind is
		// named UNDEF and gets no level, so loading requests no tiles.
		if (kind == GeoItemKind.POIs) {
			validLevelOfDetailsCollection.add(15);
			this.kind = "POIS";
		} else if (kind == GeoItemKind.Buildings) {
			validLevelOfDetailsCollection.add(12);
			this.kind = "BUILDINGS";
		} else {
			this.kind = "UNDEF";
		}
		
		CheckPermissions.checkPermissions(activity);
	}
	
	/**
	 * Advanced constructor.
	 * @param activity
	 * @param apiKey The ApiKey for your maps.
	 * @param kind The kind of GeoItems which will be pulled from the server for the local app.
	 * @param levelsOfDetail The levels of detail for which tiles are queried.
	 * @param callback here you get informed, when GeoItems are loaded.
	 */
	public GeoItemProvider(Activity activity, String apiKey, String kind, int[] levelsOfDetail, IGeoItemProviderCallback callback) {
		geoItems = new ArrayList<GeoItem>();
		cachedItems = new TreeMap<String, GeoItemProvider.CachedGeoItems>();
		queriedTiles = new HashSet<String>();
		this.callback = callback;
		this.activity = activity;
		this.kind = kind;
		this.apiKey = apiKey;
		validLevelOfDetailsCollection = new HashSet<Integer>();
		// Values outside 1 to 24 are kept but never queried by loadGeoItems.
		for (int level : levelsOfDetail)
			validLevelOfDetailsCollection.add(level);
		
		CheckPermissions.checkPermissions(activity);
	}

	/**
	 * get the tag.
	 * @return The tag.
	 */
	public Object getTag() {
		return tag;
	}

	/**
	 * Get the revision, which loaded geoItems contain.
	 * @return The revision, which loaded geoItems contain.
	 */
	public int getLoadedRevision() {
		return this.loadedRevision;
	}

	/**
	 * You may want to set a tag to get an ID for the current IGeoItemProviderCallback.
	 * @param tag Set a tag
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Get the GeoItems.
	 * @return The GeoItems.
	 */
	synchronized public ArrayList<GeoItem> getGeoItems() {
		return geoItems;
	}

	/**
	 * set the GeoItems.
	 * @param geoItems
	 */
	synchronized public void setGeoItems(ArrayList<GeoItem> geoItems) {
		this.geoItems = geoItems;
	}
	
	/**
	 * Get the current cache timout in milliseconds.
	 * @return The Cache timeout in milliseconds.
	 */
	public long getCacheTimoutInMSec() {
		return cacheTimoutInMSec;
	}
	
	/**
	 * Set the cache timeout.
	 * The GeoItemProvider will look only on the server, if there is a new revision
	 * after the timeout of the cache has expired.
	 * So you should set short periods to get latest revisions faster,
	 * long periods makes your traffic less.
	 * @param cacheTimoutInMSec
	 */
	public void setCacheTimoutInMSec(long cacheTimoutInMSec) {
		this.cacheTimoutInMSec = cacheTimoutInMSec;
	}
	
	protected String getCryptoKey() {
		return cryptoKey;
	}
	
	protected void setCryptoKey(String cryptoKey) {
		this.cryptoKey = cryptoKey;
	}
	
	/**
	 * Set the cache timeout in milliseconds.
	 * @param timeout
	 */
	public void setCacheTimeout(long timeout) {
		this.cacheTimoutInMSec = timeout;
	}
	
	/**
	 * Quits the message loop of the loader thread.
	 */
	public void cancel() {
		// A message with a null payload is the stop signal handled in provideGeoItems. Before the
		// first start() the handler is null and nothing is sent.
		if (mLoopHandler != null) {
			Message message = Message.obtain(mLoopHandler);
			message.obj = null;
			mLoopHandler.sendMessage(message);
		}

		// Clearing the thread makes the next start() create a new loader thread.
		thread = null;
		isMessageLoopInit = false;
	}

	/**
	 * Get information, whether downloaded GeoItem files are gzip-compressed.
	 * @return true, if downloaded GeoItem files are decompressed.
	 */
	public boolean isUseCompression() {
		return useCompression;
	}

	/**
	 * Set whether downloaded GeoItem files are gzip-compressed.
	 * @param useCompression true, if downloaded files have to be decompressed. False otherwhise.
	 */
	public void setUseCompression(boolean useCompression) {
		this.useCompression = useCompression;
	}
	
	private boolean onlyLoadingUpdates = false;
	
	/**
	 * only load GeoItems from the server, if there is a newer revision.
	 * This is meant, if you have your local app and you want to look,
	 * if there is a new revision on the server.
	 * @return
	 */
	public boolean isOnlyLoadingUpdates() {
		return onlyLoadingUpdates;
	}

	/**
	 * only load GeoItems from the server, if there is a newer revision.
	 * This is meant, if you have your local app and you want to look,
	 * if there is a new revision on the server.
	 * @param onlyLoadingUpdates
	 */
	public void setOnlyLoadingUpdates(boolean onlyLoadingUpdates) {
		this.onlyLoadingUpdates = onlyLoadingUpdates;
	}
	
	protected void cleanUpDir() {

    	String cachedir = "" + activity.getCacheDir();
		File file = new File(cachedir);
		for (File child : file.listFiles()) {
			if (child.getName().startsWith(kind)) {
				child.delete();
			}
		}
	}
	
	private synchronized void storeFileName(String kind, String filename) {
		// Each kind has its own preferences file. Every downloaded tile overwrites the name, so
		// only the last tile file per kind is remembered.
		activity.getSharedPreferences("com.calterix.android.maps." + kind, Context.MODE_PRIVATE)
		.edit()
        .putString("FILENAME", filename)
        .commit();
	}
	
	private synchronized String getLastStoredFileName(String kind) {
		return activity.getSharedPreferences("com.calterix.android.maps." + kind, Context.MODE_PRIVATE)
		.getString("FILENAME", "");
	}
	
	private void storeLocationID(int locationID) {
		// One location ID is shared by all kinds. Cached loads stamp it on every item they read.
		activity.getSharedPreferences("com.calterix.android.maps", Context.MODE_PRIVATE)
		.edit().putInt("LOCATIONID", locationID).commit();
	}
	
	private synchronized int getLocationID() {
		return activity.getSharedPreferences("com.calterix.android.maps", Context.MODE_PRIVATE)
		.getInt("LOCATIONID", 0);
	}
	
	protected GeoItems getLastCachedGeoItems() {
		
		ArrayList<GeoItem> result = new ArrayList<GeoItem>();

		// A combined kind such as "A|B" is split on '|' and '#'. Each part is read from its own
		// last stored file.
		String[] kinds = kind.replace("|", "#").split("#");

		for (String kind : kinds) {
			String filename = getLastStoredFileName(kind);
			
			// A failure for any single kind, including a file that did not deserialize, makes the
			// whole method return null and discards kinds already read.
			try {
				File outFile = new File(filename);
				GeoItems storedItems = new GeoItems();
				FileInputStream istream = new FileInputStream(outFile);
				Deserializer deserializer = new Deserializer(istream);
				
				if (!storedItems.deserialize(deserializer)) {
					outFile.delete();
					storedItems = null;
				}
				
				deserializer.close();
				istream.close();

				int locationID = getLocationID();
				
				for (GeoItem item : storedItems.getItems()) {
					item.setLocationID(locationID);
					item.setKind(kind);
					result.add(item);
				}
				
				
			} catch (Exception ex) {
				return null;
			}		
		}
		
		GeoItems lastCachedGeoItems = new GeoItems();
		lastCachedGeoItems.setItems(result);

		return lastCachedGeoItems;
	}

	protected GeoItems getCachedGeoItems(String kind, String url, int revision) {
		// Files are kept per revision and named by a hash of the URL. A new revision downloads
		// afresh, while the same URL within one revision is read from disk.
		String filename = DirTools.getRevisionDir(activity, revision) + "/" + HashTools.GetHash(url);

		// The name is recorded before the download, so getLastCachedGeoItems later reads whatever
		// this tile left on disk.
		storeFileName(kind, filename);
        
		try {
			File outFile = new File(filename);
			
			if (!outFile.exists()) {
				InputStream in = new BufferedInputStream(new URL(url).openStream());
				
				// Decompression happens before writing, so the stored file is always uncompressed.
				if (useCompression) {
					in = new GZIPInputStream(in);
				}
				
				FileOutputStream fout = new FileOutputStream(outFile);
	 
				final byte data[] = new byte[1024*100];
				int count;
				while ((count = in.read(data)) >= 0) {
				   fout.write(data, 0, count);
				}
				
				fout.flush();
				fout.close();
			}
			
			GeoItems result = new GeoItems();
			FileInputStream istream = new FileInputStream(outFile);
			Deserializer deserializer = new Deserializer(istream);
			
			// A file that fails to deserialize is deleted so the next request downloads it again.
			// Null is returned in that case.
			if (!result.deserialize(deserializer)) {
				outFile.delete();
				result = null;
			}
			
			deserializer.close();
			istream.close();
				
			return result;

		} catch (Exception ex) {
			Log.e("calterix", String.valueOf(ex.getLocalizedMessage()));
		}
		
		return null;
	}
	
	protected void provideGeoItems() {
		// This runs on the loader thread, which gets its own Looper. start() polls this flag
		// before posting requests.
		Looper.prepare();
		android.os.Process.setThreadPriority(1);
		mLoopHandler = new Handler() {
			
			public void handleMessage(Message message) {
				try {

					// a message without payload stops the loop
					if (message.obj == null) {
						Looper.myLooper().quit();
						return;
					}
					
					// The message payload is not read here. loadGeoItems uses currentRect, so
					// queued requests all load the most recently set box.
					loadGeoItems();
					
				} catch (Exception ex) {
					
				}
				
			}
		};
		isMessageLoopInit = true;
		Looper.loop();
	}
	
	/**
	 * Only load cached GeoItems from local files.
	 * @return A list of cached GeoItems.
	 */
	public ArrayList<GeoItem> loadFromLocalData() {
		try {
			RevisionCache cache = RevisionCache.getInstance(activity);
			loadedRevision = cache.getRevision();
			
			GeoItems lastCachedGeoItems = getLastCachedGeoItems();
			
			loadedRevision = cache.getRevision();
			ArrayList<GeoItem> result = new ArrayList<GeoItem>();
			for (GeoItem item : lastCachedGeoItems.getItems()) {
				result.add(item);
			}
			setGeoItems(result);
			
			return getGeoItems();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Just look, if there are cached geoItems saved into the local,
	 * and set the cached items into the current GeoItemProvider.
	 * Does not contact the server.
	 * @return False, if there are no cached items. True otherwhise.
	 */
	public boolean hasLocalFile() {
		GeoItems lastCachedGeoItems = getLastCachedGeoItems();
		String[] kinds = kind.replace("|", "#").split("#");
		
		for (String kind : kinds) {
			if (lastCachedGeoItems != null) {
				// Each kind's file holds only the items of that kind.
				ArrayList<GeoItem> itemsOfKind = new ArrayList<GeoItem>();
				for (GeoItem g : lastCachedGeoItems.getItems())
					if (kind.equals(g.getKind()))
						itemsOfKind.add(g);
				CachedGeoItems cachedItem = new CachedGeoItems(itemsOfKind.toArray(new GeoItem[0]));
				cachedItems.put(getLastStoredFileName(kind), cachedItem);
			}
		}
		
		if (cachedItems != null && cachedItems.values() != null && !cachedItems.values().isEmpty()) {
			ArrayList<GeoItem> result = new ArrayList<GeoItem>();
			for (CachedGeoItems item : cachedItems.values()) {
				for (GeoItem g : item.geoItems) {
					result.add(g);
				}
			}
			setGeoItems(result);
		}
		
		return (geoItems != null && geoItems.size() > 0);
	}
	
	/**
	 * Looks, if new GeoItems for the kind are on the server.
	 * If a new revision is on the server, then it returns true.
	 * @return true, if there are new GeoItems for the given kind.
	 */

	public boolean isNewRevisionAvailable() {
		RevisionCache cache = RevisionCache.getInstance(activity);

		// The revision is read before updateRevision so the comparison shows whether the server
		// moved ahead. This call always contacts the server.
		int rootRevision = cache.getRevision();

		cache.updateRevision(activity, apiKey, kind);

		if (rootRevision < cache.getRevision()) {
			return true;
		}

		return false;
	}

	/**
	 * Only load GeoItems from local cache.
	 */
	public void startLocalLoad() {
		loadFromLocalData();
	}
	
	protected void loadGeoItems() {
		
		// The revision check runs first regardless of the flag. With onlyLoadingUpdates set and no
		// newer revision, OnCancel is reported and nothing is loaded.
		if (!isNewRevisionAvailable() && onlyLoadingUpdates) {
			Log.i("geoItemsLoader", "cancel");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.OnCancel(GeoItemProvider.this);	
				}
			});
			return;
		}
		
		
		try {
			RevisionCache cache = RevisionCache.getInstance(activity);
			
			// The stored revision is refreshed only after the cache timeout has elapsed.
			if (cache.mustUpdate(cacheTimoutInMSec)) {
				cache.updateRevision(activity, apiKey, kind);
			}
			
			if (!cache.hasValidRevision()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.OnError(GeoItemProvider.this);	
					}
				});
				return;
			}

			
			String[] kinds = kind.replace("|", "#").split("#");
			
			boolean hasNewItem = false;

			for (String kind : kinds) {
				// A local reference keeps one kind's pass on a single box even if start() replaces
				// currentRect meanwhile.
				GeoItemProviderRect rect = currentRect;
				for (int index = 1; index <= 24; index++) {
					
					if (!validLevelOfDetailsCollection.contains(index))
						continue;

					int topLeftX, bottomRightX, topLeftY, bottomRightY;

					// This is the number of tiles per axis at this level, e.g. 2^15 = 32768 at
					// level 15.
					int size = (int) Math.pow(2, index);
					
					// without a bounding box the whole tile range is queried
					if (Double.isNaN(rect.latitude1) || Double.isNaN(rect.latitude2) ||
						Double.isNaN(rect.longitude1) || Double.isNaN(rect.longitude2)) {
						topLeftX = 0;
						bottomRightX = 10000000;
						topLeftY = 0;
						bottomRightY = 10000000;
					} else {
						RelPoint topLeft = MapTileSystem.latLongToRelPoint(rect.latitude1, rect.longitude1);
						RelPoint bottomRight = MapTileSystem.latLongToRelPoint(rect.latitude2, rect.longitude2);

						// Relative coordinates are scaled to tile indices, e.g. x = 0.5 at level
						// 15 gives column 16384.
						topLeftX = (int) (topLeft.x * size);
						bottomRightX = (int) (bottomRight.x * size);
						topLeftY = (int) (topLeft.y * size);
						bottomRightY = (int) (bottomRight.y * size);
					}
					
					// This key identifies a query by kind, level and tile range. It is recorded
					// only after all its tiles loaded, so a query that threw is tried again next
					// time.
					String queryKey = kind + "#" + index + "#" + topLeftX + "#" + topLeftY + "#" + bottomRightX + "#" + bottomRightY;
					
					if (queriedTiles.contains(queryKey)) {
						continue;
					}

					TilesWebService tiles = new TilesWebService();
					ArrayList<TileInfo> infos = tiles.getTilesByBoundingBox(activity, apiKey, kind, index, topLeftX, topLeftY, bottomRightX, bottomRightY, cache.getRevision());
				
					

			        for (TileInfo info : infos) {

			        	// A tile already cached under its URL is skipped and does not count as
			        	// new.
			        	if (cachedItems.containsKey(info.getUrl())) {
			        		continue;
			        	}
			        	
			        	GeoItems result = getCachedGeoItems(kind, info.getUrl(), cache.getRevision());
			        	
			        	if (result == null) {
			        		// One unreadable tile aborts the whole load and reports OnError. Tiles
			        		// cached before it stay in cachedItems.
			        		throw new Exception("file corrupted");
			        	}
			        	
						for (GeoItem item : result.getItems()) {
							item.setLocationID(info.getLocationID());
							item.setKind(kind);
						}
						
						CachedGeoItems cachedItem = new CachedGeoItems(result.getItems());
			        	// Items hasLocalFile read from this tile's file are replaced, not repeated.
			        	cachedItems.remove(getLastStoredFileName(kind));
			        	cachedItems.put(info.getUrl(), cachedItem);
			        	// Only the location ID of the last processed tile is kept.
			        	storeLocationID(info.getLocationID());
			        	
			        	hasNewItem = true;
			        }
			        
		        	queriedTiles.add(queryKey);
				}
			}
			
			// When no tile was new, no callback is invoked at all.
			if (!hasNewItem) {
				return;
			}

			loadedRevision = cache.getRevision();
			ArrayList<GeoItem> result = new ArrayList<GeoItem>();
			for (CachedGeoItems item : cachedItems.values()) {
				for (GeoItem g : item.geoItems) {
					result.add(g);
				}
			}
			setGeoItems(result);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// getGeoItems runs later on the UI thread, so it returns the list current at
					// that moment.
					callback.OnLoaded(GeoItemProvider.this, getGeoItems());	
				}
			});
			
		} catch (Exception e) {
			Log.e("GeoItemProvider", "Exception in loadGeoItems", e);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.OnError(GeoItemProvider.this);	
				}
			});
			
		} 
	}
	
	/**
	 * Does nothing.
	 * @param mSecs
	 */
	public void setCacheTimout(long mSecs) {
		
	}
	
	/**
	 * Marks the loader as stopped, ends the loader loop and forgets the loader thread.
	 */
	public void stop() {
		// Like cancel(), this sends the stop message, after any requests already queued.
		if (mLoopHandler != null)
			mLoopHandler.sendEmptyMessage(0);
		isMessageLoopInit = false;
		thread = null;
	}

	/**
	 * Loads all available GeoItems without a bounding box.
	 */
	public void start() {
		start(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
	}
	
	/**
	 * Loads the geoItems surrounding the given bounding box.
	 * The first two parameters set north-west Point, and last two parameters the south-east point of the bounding box.
	 * @param latitude1
	 * @param longitude1
	 * @param latitude2
	 * @param longitude2
	 */
	public void start(double latitude1, double longitude1, double latitude2, double longitude2) {
		GeoItemProviderRect rect = new GeoItemProviderRect();
		rect.latitude1 = latitude1;
		rect.longitude1 = longitude1;
		rect.latitude2 = latitude2;
		rect.longitude2 = longitude2;
		currentRect = rect;

		// Only the first start(), or the first after cancel() or stop(), creates a loader thread.
		// Later calls just post another request.
		if (thread == null) {
			thread = new Thread(new Runnable() {
				public void run() {
					provideGeoItems();
				}
			});

			thread.setName("GeoItemProvider: " + kind);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
			
			// wait until the loader thread has created its handler
			while(!isMessageLoopInit) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} 
		
		// Each start() posts one load request, and the loader thread handles them in order.
		try {
			Message message = Message.obtain(mLoopHandler);
			message.obj = rect;
			mLoopHandler.sendMessage(message);
		} catch (Exception ex) {
			
		}

	}

}
