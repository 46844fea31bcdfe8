package fenvenia.Utils.Arrows;

import java.io.File;

/**
 * File name extensions.
 */
public class Extension {

    /** The extension in lower case, "" when the name has none. */
    public static String getExtension(File f) {
        String s = f.getName();
        int i = s.lastIndexOf('.');
        // A dot at the start or end counts as none: ".profile" and "name." give "".
        if (i > 0 && i < s.length() - 1) {
            return s.substring(i + 1).toLowerCase();
        }
        return "";
    }

    /** The same file with the extension added to its name. */
    public static File setExtension(File f, String extension) {
        // Appended even when there is an extension already: "a.txt" with "csv" gives "a.txt.csv".
        return new File(f.getParentFile(), f.getName() + "." + extension);
    }
}
