/*
 * A checked exception with an optional message and a serial version fixed at 1.
 */
package com.obvanix.utils.PDUtils;

public class PDBase64DecoderEx extends Exception {

	private static final long serialVersionUID = 1L;

	public PDBase64DecoderEx() {
		super();
	}

	public PDBase64DecoderEx(String msg) {
		super(msg);
	}
}
