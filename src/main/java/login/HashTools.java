package login;

/**
 * Polynomial string hash with seed 173 and factor 37 that wraps on overflow. For example,
 * GetHash("Ab") = (173*37+'a')*37+'b' = 6498*37+98 = 240524.
 */
class HashTools
{
	/// <summary>
	/// Returns a hash value based on a given hash value an letter (Calculation: iHash * 37 + letter)
	/// </summary>
	/// <param name="iHash">The last hash value</param>
	/// <param name="letter">The letter that will be added to the given hash value</param>
	public static int GetHash(int iHash, char letter) {
		iHash = iHash * PRIME + letter;

		return iHash;
	}

	/// <summary>
	/// Start function: Calculates a hash value for a string (Calculation: hash = hash * PRIME + string[current_index])
	/// </summary>
	/// <param name="string">The string</param>
	/// <returns>the string hash value</returns>
	public static int GetHash(String string) {
		// Lower-cased in the default locale, so case does not change the hash. A null string
		// throws.
		return GetHash(SEED, string.toLowerCase().toCharArray());
	}

	/// <summary>
	/// Returns a hash value based on a given hash and a char array.
	/// </summary>
	/// <param name="iHash">Start hash</param>
	/// <param name="chars">char array</param>
	public static int GetHash(int iHash, char[] chars) {
		// A null array gives 0, not the start hash.
		if (chars == null) {
			return 0;
		}
		for (char z : chars) {
			iHash = GetHash(iHash, z);
		}

		return iHash;
	}

	private static final int PRIME = 37;
	private static final int SEED = 173;
}
