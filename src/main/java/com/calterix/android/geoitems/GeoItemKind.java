package com.calterix.android.geoitems;

/**
 * The kinds of GeoItems a {@link GeoItemProvider} can load.
 */
public enum GeoItemKind {
	POIs,
	Buildings
}
