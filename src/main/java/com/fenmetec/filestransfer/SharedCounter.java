/*
 * Holds one static int, starting at 0, that any code can read or set.
 */
package com.fenmetec.filestransfer;

public class SharedCounter {
	static int value;
	
	public static int getValue() {
		return value;
	}
	public static void setValue(int value) {
		SharedCounter.value = value;
	}
}
