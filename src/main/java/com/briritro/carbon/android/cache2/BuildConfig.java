package com.briritro.carbon.android.cache2;

import com.briritro.carbon.model.Environment2;

public class BuildConfig {
	
	public static Environment2 buildType = Environment2.BETA;

}
