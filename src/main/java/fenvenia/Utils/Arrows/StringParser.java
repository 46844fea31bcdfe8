/*
 * Walks a string from left to right with the cursor actualPos, cutting tokens at a chosen
 * delimiter character. hasNextToken(delim) only checks ahead and leaves the cursor where it was.
 * getNextToken(delim) consumes a token together with its delimiter. getNextToken() returns the
 * trimmed rest of the string without moving the cursor. The no-argument constructor leaves string
 * null, so setString must be called before any query.
 */
package fenvenia.Utils.Arrows;

public class StringParser{
	private String string;
	private boolean showdelim;
	private int actualPos = 0;  
	
	public void setString(String str) {
            string = str;
            // The cursor is reset so the new string is read from its start.
            actualPos = 0;
	}
	
	public void setShowDelim(boolean b) {
		showdelim = b;
	}
	
	public StringParser(String str, boolean sd) {
		this();
		string = str;
		showdelim = sd;
	}

        public StringParser() {}

	/**
	 * Scans for delim and then puts the cursor back. Text after the last delimiter does not count:
	 * in "a,b", once "a" is consumed, this returns false.
	 */
	public boolean hasNextToken(char delim) {
            int oldPos = actualPos;

            while (actualPos < string.length() && string.charAt(actualPos) != delim)
			actualPos++;

            if (actualPos == string.length()) {
		actualPos = oldPos;
                return false;
            }
            else {
		actualPos = oldPos;
                return true;
            }
	}
		
	public boolean hasNextToken() {
            if (actualPos < string.length())
                return true;
            else
                return false;
	}
		
	/**
	 * Returns the text up to the next delimiter, leaving the delimiter out, and moves the cursor
	 * past it. For example, "a,b,c" gives "a", then "b", then null, with "c" left over.
	 */
	public String getNextToken(char delim) {
	
            String returnString;
            int i = actualPos;

            while (i < string.length() && string.charAt(i) != delim)
		i++;
		
            if (i < string.length()) {
                if (showdelim) {
                    returnString = string.substring(actualPos, i);
                    actualPos = i + 1;
                    return returnString;
                }
                else {
                    returnString = string.substring(actualPos, i);
                    actualPos = i + 1;
                    return returnString;
                }
            }
            else
                return null;
	}

	/**
	 * Because the cursor is not moved, repeated calls return the same tail.
	 */
	public String getNextToken() {
            if (actualPos < string.length())
                return (string.substring(actualPos)).trim();
            else
                return null;
	}

	/**
	 * For example, "dir/sub/f.ini" with '/' gives "f.ini". The result is null if there is no
	 * delimiter (the cursor stays at 0) or if the string ends with one.
	 */
	public String getFinalToken(char delim) {
            while (hasNextToken(delim))
		getNextToken(delim);

            if (actualPos == 0)
                return null;
            else
                if (hasNextToken())
                    return getNextToken();
                else
                    return null;
	}		

}
