package com.calterix.android.geoitems;

import java.util.ArrayList;

class SearchAliasCollection {
	private final ArrayList<SearchAlias> items =  new ArrayList<SearchAlias>();

	public void add (String val, String alias) {
		items.add(new SearchAlias(val, alias));
	}
	
	/**
	 * Every occurrence of each value is replaced in insertion order, so later aliases also act on
	 * text produced by earlier ones.
	 */
	public String apply (String text) {
		for (SearchAlias item : items) {
			text = text.replace (item.val, item.alias);
		}
		
		
		return text;
	}
}
