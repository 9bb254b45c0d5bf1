/*
 * Checked exception that StripPosition.parse throws when text does not match its position pattern.
 */
package com.briritro.carbon.android.cache2;

public class PositionParseException extends Exception {
	
	public PositionParseException() {
	}
}
