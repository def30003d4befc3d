/*
 * Builds the app's single sync account from a fixed name and type, and registers that account with
 * the system AccountManager. The Context argument is not used to build the account, so every call
 * returns an equal Account.
 */
package com.ixrovel.dev.android.moon.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.ixrovel.dev.android.moon.util.LogUtils;

public class AccountHelper {

	private static final String TAG = LogUtils.tagFor(AccountHelper.class);

	public static Account getAccount(Context context) {

		// Obtain our account name
		final String accountName = "Moon Sky Events";
		final String accountType = "com.ixrovel.dev.android.moon";

		return new Account(accountName, accountType);
	}
	
	public static void addAccount(Context context){
		final Account account = AccountHelper.getAccount(context);

		final AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
		LogUtils.debug(TAG, "Creating new account %s", account);
		// No password and no user data are stored. AccountManager returns false when the account
		// already exists or cannot be added, so the error message is also logged when the account
		// is already registered.
		final boolean result = accountManager.addAccountExplicitly(account, null, null);			
		if (result) {
			LogUtils.debug(TAG, "The account have been successfully created");
		} else {
			LogUtils.debug(TAG, "An error occurred during account creation");
		}
	}
}
