/*
 * Reads the device's Google accounts through AccountManager and strips a trailing @gmail.com from
 * each name. From there it either joins the names after passing each through StorageKeys.buildKey,
 * or checks the stripped names for CarbonSettings.SPECIAL_ACCOUNT. Both public paths read the
 * accounts fresh through getGoogleAccountNames, but the special-account answer is kept in a static
 * field after it is first computed.
 */
package com.briritro.carbon.android.cache2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.briritro.carbon.android.config.CarbonSettings;
import com.briritro.carbon.model.StorageKeys;

import java.util.HashSet;
import java.util.Set;

public class AccountUtils {

	/**
	 * Returns null when there are no Google accounts. The names come from a HashSet, so their
	 * order in the joined string can differ between calls.
	 */
	public static String joinGoogleAccountNames(Context context) {
		
		String joinedAccountNames = null;

		Set<String> accountNames = 
				AccountUtils.getNormalizedAccountNames(context);
		
		for (String accountName : accountNames) {
			
			if (joinedAccountNames == null)
				joinedAccountNames = accountName;
			else
				joinedAccountNames += StorageKeys.SEPARATOR + accountName;
		}
		
		return joinedAccountNames;
	}

	public static boolean hasDeveloperAccount(Context context) {
		
		// The first answer is kept for the life of the process, so accounts added or removed later
		// are not seen here.
		if (cachedHasAccount == null)
			cachedHasAccount = hasSpecialAccount(context);
		
		return cachedHasAccount;
	}
	
	private static Set<String> getNormalizedAccountNames(Context context) {
		
		Set<String> processedNames = new HashSet<>();
		
		Set<String> rawNames = getGoogleAccountNames(context);
		
		for (String rawName : rawNames) {
			processedNames.add(StorageKeys.buildKey(rawName));
		}
		
		return processedNames;
	}

	private static Set<String> getGoogleAccountNames(Context context) {

		Account[] accounts = 
				AccountManager.get(context)
					.getAccounts();
		
		Set<String> accountNames =
				new HashSet<String>();
		
		for (Account account : accounts)
			if (account.type.equals("com.google")) {
	
				String accountName = account.name;
				
				// Only this ten-character suffix is removed; names at any other domain are kept
				// whole.
				if (accountName.endsWith("@gmail.com"))
					accountName = 
						accountName.substring(0, 
							accountName.length() - "@gmail.com".length());
				
				
				accountNames.add(accountName);
			}
		
		return accountNames;
	}
	
	private static boolean hasSpecialAccount(Context context) {
		
		Set<String> accountNames =
				getGoogleAccountNames(context);
		
		// This compares against the stripped names, not the buildKey forms, so the setting has to
		// be given without the @gmail.com suffix.
		return accountNames.contains(CarbonSettings.SPECIAL_ACCOUNT);
	}	

	private static Boolean cachedHasAccount = null;
}
