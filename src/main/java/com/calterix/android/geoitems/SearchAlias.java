package com.calterix.android.geoitems;

/**
 * Replaces every occurrence of val by alias, see {@link SearchAliasCollection}.
 */
class SearchAlias {
	public final String val;
	public final String alias;

	public SearchAlias(String val, String alias) {
		this.val = val;
		this.alias = alias;
	}
}
