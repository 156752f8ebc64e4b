/*
 * Folds lowercased text into an int with hash = hash * 37 + char, starting from seed 173 and
 * wrapping on overflow. For example, "a" gives 173*37+97 = 6498, and "A" gives the same.
 */
package com.calterix.android.geoitems;

class HashTools {
	private static final int SEED = 173;
	private static final int PRIME = 37;
	
	public static int GetHash (String value) {
		return GetHash(SEED, value.toLowerCase().toCharArray());
	}

	public static int GetHash(int hash, char[] chars) {
		if (chars == null)
			return 0;
			
		for (char c : chars)
			hash = GetHash(hash, c);
		
		return hash;
	}
	
	/**
	 * Elements are joined with '#' before hashing, so {"a","b"} hashes like "a#b".
	 */
	public static int GetHash (Object values[]) {
		StringBuilder strValue = new StringBuilder();
		
		for (int i=0; i<values.length; i++) {
			
			if (i != 0) {
				strValue.append('#');
			}
			
			strValue.append (values[i].toString());
		}
		
		return GetHash (strValue.toString());
	}
	
	public static int GetHash(int hash, char c){
		return hash * PRIME + c;
	}
}
