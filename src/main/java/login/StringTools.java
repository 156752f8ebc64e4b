package login;

public class StringTools {

	// Left-pads the number with zeros up to the given length
	public static String ToLength(int i, int iLength) {
        StringBuilder sb = new StringBuilder();
        sb.append(i);
        while (sb.length() < iLength) {
          sb.insert(0, "0");
        }
        return sb.toString();
        
	}

}
