package fenvenia.Utils.Arrows;

/** Class for our defined Boolean parsing method,
which intended for parsing configuration file
*/
public class MyBoolean {
	
	public static boolean getBoolean(String b) {
		// The trim is needed, since padding like " true " would not match. A null argument throws
		// NullPointerException.
		if (b.trim().toLowerCase().equalsIgnoreCase("true"))
			return true;
		else
		return false;
	}


}
