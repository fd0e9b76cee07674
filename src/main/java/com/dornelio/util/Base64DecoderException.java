package com.dornelio.util;

/**
 * Checked exception carrying a message about Base64 input that could not be decoded.
 */
public class Base64DecoderException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a <code>Base64DecoderException</code> with the specified
	 * detail message.
	 * 
	 * @param s
	 *            the detail message.
	 */
	public Base64DecoderException(String s) {
		super(s);
	}
}
