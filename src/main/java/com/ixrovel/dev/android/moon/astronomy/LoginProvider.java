/*
 * Names the two sign-in providers as lowercase constants.
 */
package com.ixrovel.dev.android.moon.astronomy;

public enum LoginProvider {
    google,
    facebook;
}
