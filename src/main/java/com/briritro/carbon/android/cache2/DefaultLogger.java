/*
 * A BaseLogger named by the configured log tag in CarbonSettings; AppLog creates it as its logger.
 */
package com.briritro.carbon.android.cache2;

import com.briritro.common.util.BaseLogger;
import com.briritro.carbon.android.config.CarbonSettings;

class DefaultLogger extends BaseLogger {

	@Override
	public String getName() {
		return CarbonSettings.config.logTag;
	}

}
