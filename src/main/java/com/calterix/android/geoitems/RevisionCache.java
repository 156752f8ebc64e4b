package com.calterix.android.geoitems;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Process-wide singleton. Only revision is persisted; ts starts at 0 after each start, so
 * mustUpdate then returns true for any realistic timespan.
 */
class RevisionCache {
	
	private static RevisionCache instance = null;
	private long ts = 0;
	private int revision = 0;
	
	private RevisionCache (Context context) {
		// Get stored revision from file
		SharedPreferences prefs = context.getSharedPreferences ("com.calterix.android.maps", Context.MODE_PRIVATE);
		this.revision = prefs.getInt("REVISION", 0);
	}
	
	public synchronized int getRevision() {
		return revision;
	}

	/**
	 * Only the first caller's context is used; later ones are ignored.
	 */
	public synchronized static RevisionCache getInstance(Context context) {
		if (instance == null) {
			instance = new RevisionCache (context);
		}
		return instance;
	}

	/**
	 * Check whether revision contains 0 or out dated for the given time span.
	 * @param timespan in milliseconds
	 */
	public synchronized boolean mustUpdate (long timespan) {
		// A revision of 0 or less means none was ever fetched.
		if (this.revision <= 0) {
			return true;
		}
		
		return (System.currentTimeMillis() - this.ts) > timespan;
	}

	/**
	 * @return false if this revision contains an invalid revision (0)
	 */
	public synchronized boolean hasValidRevision() {
		
		if (this.revision <=0 ) {
			return false;
		}
		
		return true;
	}
	
	private synchronized void storeToFile (Context context) {
		// Store revision into file
		SharedPreferences prefs = context.getSharedPreferences ("com.calterix.android.maps", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt("REVISION", revision);
		editor.commit();
	}

	/**
	 * Don't run this in UI Thread
	 * @param context
	 * @param apiKey
	 * @param tilesString
	 */
	public synchronized void updateRevision (Context context, String apiKey, String tilesString) {
		String[] list = null;
		if (tilesString != null) {
			list = tilesString.split("\\|");
		}
		
		// Get current revision from server
		TilesWebService tWs = new TilesWebService();
		// The lock is held during the server call, so getRevision and the other methods wait for
		// it to finish.
		int newRev = tWs.getRevisionOfTiles(apiKey, list);
		
		// Update only if the server request was successful.
		if (newRev <= 0) {
			// A failed request (0 or less) leaves revision and timestamp untouched, so mustUpdate
			// keeps returning true.
			return;
		}
		
		// Update timestamp
		ts = System.currentTimeMillis();
		
		// Check if something has changed
		if (newRev == revision) {
			// The timestamp was already refreshed, so an unchanged revision still postpones the
			// next check.
			return;
		}
		
		// Apply new revision
		revision = newRev;
		
		// Store new revision
		storeToFile(context);
	}
}
