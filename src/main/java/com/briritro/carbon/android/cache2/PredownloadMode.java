package com.briritro.carbon.android.cache2;

public enum PredownloadMode {
	
	Always("Always"), WifiOnly("Only on Wi-Fi"), Never("Never");
	
	String label = null;
	
	PredownloadMode(String label) {
		this.label = label;
	}
	
	/**
	 * Matches on the display label, which is what getPredownloadMode saves. Any unmatched label
	 * falls back to Always.
	 */
	public static PredownloadMode fromLabel(String offlineModeLabel) {
		
		for (PredownloadMode offlineMode : PredownloadMode.values()) {
			
			if (offlineModeLabel.equals(offlineMode.label))
				return offlineMode;
		}
		
		return PredownloadMode.Always;
	}
	
	public String getLabel() {
		return this.label;
	}
	
}
