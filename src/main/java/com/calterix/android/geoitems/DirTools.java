package com.calterix.android.geoitems;

import android.content.Context;

import java.io.File;

class DirTools {

	/**
	 * Returns the cache directory for one tiles revision, e.g. "<cacheDir>/revision12", and
	 * creates it when missing.
	 */
	public static String getRevisionDir(Context context, int revision) {
		File dir = new File(context.getCacheDir(), "revision" + revision);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
