/*
 * Predownload choices, each carrying the label that AppPrefs saves in settings.
 */
package com.briritro.carbon.android.cache2;

public enum PredownloadMode {
	
	Always("Always"), WifiOnly("Only on Wi-Fi"), Never("Never");
	
	String label = null;
	
	PredownloadMode(String label) {
		this.label = label;
	}
	
	/**
	 * Matches labels exactly and case-sensitively. Unknown labels give Always, and a null label
	 * throws when equals is called on it.
	 */
	public static PredownloadMode fromLabel(String modeLabel) {
		
		for (PredownloadMode mode : PredownloadMode.values()) {
			
			if (modeLabel.equals(mode.label))
				return mode;
		}
		
		return PredownloadMode.Always;
	}
	
	public String getLabel() {
		return this.label;
	}
	
}
