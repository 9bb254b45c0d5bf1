/*
 * Extracts the last extension from a path or URL with a regular expression.
 */
package com.briritro.carbon.android.cache2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileExtensions {

	public static String getFileExtension(String url) {
			
		Matcher matcher = EXTENSION_PATTERN.matcher(url);
			
		if (!matcher.find())
			return null;
			
		return matcher.group(1);
	}
	
	/**
	 * The greedy .* makes the match start at the last dot, so a/b.tar.gz gives .gz, dot included.
	 * A name with no dot, or one ending in a dot, gives null.
	 */
	private static Pattern EXTENSION_PATTERN = 
			Pattern.compile("^.*(\\.[^\\.]+)$");
}
