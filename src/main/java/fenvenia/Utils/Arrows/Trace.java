/*
 * Prints debug messages to standard output, filtered by a shared static level. A message prints
 * when its priority equals level, or when it is lower and printHigh is set. noTraces turns all
 * output off. siteInfo adds the file and line passed in by the caller to each message.
 */
package fenvenia.Utils.Arrows;

/**
 * Trace class used for print out debugging messages etc.
 */
public class Trace {

    /**
     * Several constants share a value, so they pick the same threshold: three of them are 3, and
     * TIMEINFO and NORMALLEVEL are both 2.
     */
    public final static int FILELINES = 3;
    public final static int MODULESTRUCT = 3;
    public final static int INIFILESTRUCT = 3;
    public final static int ERRORS = 0;
    public final static int MAXLEVEL = 1;
    public final static int TIMEINFO = 2;
    public final static int NORMALLEVEL = 2;
    public final static int MINLEVEL = 4;
    public static int level = MODULESTRUCT;
    public static boolean printHigh = true;
    public static boolean siteInfo = true;
    public static boolean noTraces = false;

    public Trace() {
    }

    public static void print(String message, int priority, String file, int line) {
        if (noTraces) {
            return;
        }
        if (priority == level) {
            if (siteInfo) {
                System.out.println("FILE: " + file + "  LINE: " + line + "    " + message);
            } else {
                System.out.println(message);
            }
        }
        // Lower numbers mean higher importance. With level 3 and printHigh true, priorities 0 to 3
        // print and 4 does not. With printHigh false, only priority 3 prints. This test and the
        // one above can never both be true, so a message prints at most once.
        if (priority < level & printHigh) {
            if (siteInfo) {
                System.out.println("FILE: " + file + "  LINE: " + line + "    " + message);
            } else {
                System.out.println(message);
            }

        }
    }

    public static void print(int message, int priority, String file, int line) {
        // The int is turned into text and then passes through the same filter.
        print(String.valueOf(message), priority, file, line);
    }

    public static void print(boolean message, int priority, String file, int line) {
        if (message) {
            print("true", priority, file, line);
        } else {
            print("false", priority, file, line);
        }
    }
}
