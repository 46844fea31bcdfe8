package fenvenia.Utils.Arrows;

/** Class indicates error during parsing stage, at the item name etc.
 * constructor called by parser to create exception
 */
public class ErrorParsingException extends Exception {

	/**
	 * The message is dropped, so getMessage() returns null.
	 */
	public ErrorParsingException(String string) {
	}
}
