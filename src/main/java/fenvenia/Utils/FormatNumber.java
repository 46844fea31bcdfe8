package fenvenia.Utils;

import java.text.DecimalFormat;

/**
 * Number formatting for the views.
 */
public class FormatNumber {

    /** Two decimals at most, e.g. 1.5 gives "1.5" and 2.0/3 gives "0.67"; null gives "N/A". */
    public static String divideDouble(Double d) {
        if (d == null) return "N/A";
        // Rounding is half-even, so 0.125 gives "0.12", not "0.13".
        return new DecimalFormat("0.##").format(d);
    }
}
