/*
 * Holds a strip id with a page index, and converts it to and from the text form id$index that
 * AppPrefs saves.
 */
package com.briritro.carbon.android.cache2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StripPosition {
	
	public String stripId;
	
	public int index;
	
	public StripPosition(String stripId, int bookmarkIndex) {
		this.stripId = stripId;
		this.index = bookmarkIndex;
	}

	public static StripPosition parse(String bookmarkIdSerialization) 
			throws PositionParseException {
		
		Matcher matcher = SUFFIX_PATTERN.matcher(bookmarkIdSerialization);
		
		if (!matcher.find()) {
			
			throw new PositionParseException();
		}
		
		String stripId = matcher.group(1);
		
		// The index part is optional: ch12$5 parses to ch12 and 5, while ch12 alone parses to ch12
		// and 0.
		int bookmarkIndex = (matcher.group(2) != null) 
				? Integer.parseInt(matcher.group(2))
				: 0;
		
		return new StripPosition(stripId, bookmarkIndex);
	}
	
	/**
	 * The lazy first group lets the last $ followed by digits be the suffix, so a$b$3 gives a$b
	 * and 3; a $ with no digits after it stays in the id.
	 */
	private static final Pattern SUFFIX_PATTERN = 
			Pattern.compile("^(.*?)(?:\\$(\\d+))?$");

	public String serialize() {
		return stripId + "$" + index;
	}
}
