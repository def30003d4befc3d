/*
 * Answers the account manager for the app's sync account. Adding an account delegates to
 * AccountHelper and reports the resulting name and type. Credential confirmation always succeeds,
 * and a feature check passes only when no features are asked for. Editing properties, fetching
 * tokens and updating credentials all return the same unsupported-operation error bundle.
 */
package com.ixrovel.dev.android.moon.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Authenticator of the app's single sync account, which has no credentials and no auth tokens.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Kept because addAccount needs a context to reach AccountHelper.
     */
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        // The account is created here and its name and type are returned directly, with no login
        // screen, since the account has no credentials.
        AccountHelper.addAccount(context);
        Account account = AccountHelper.getAccount(context);
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Nothing can be edited, so the caller gets the error bundle.
        return unsupported();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // Nothing to confirm: the account has no credentials.
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        return unsupported();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The label is the token type string itself, not a localized text.
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        return unsupported();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        // The account offers no features, so it has them only when none are asked for.
        Bundle result = new Bundle();
        // For example, null or an empty array gives true, while any requested feature gives false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features == null || features.length == 0);
        return result;
    }

    /**
     * Holds ERROR_CODE_UNSUPPORTED_OPERATION plus a message, so each request routed here fails
     * with that code.
     */
    private Bundle unsupported() {
        Bundle result = new Bundle();
        result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, "The sync account has no credentials");
        return result;
    }
}
