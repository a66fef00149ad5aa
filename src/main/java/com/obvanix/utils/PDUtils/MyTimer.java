/*
 * Returns a fixed interval value of 1000 from a static getter; nothing is measured.
 */
package com.obvanix.utils.PDUtils;

public class MyTimer {
	public static int getTimer() {
		return 1000;
	}
}
