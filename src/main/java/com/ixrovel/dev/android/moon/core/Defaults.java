/*
 * Holds the app's default settings as constants: the distance unit, stored as the enum constant's
 * name string, and the ads provider.
 */
package com.ixrovel.dev.android.moon.core;

import com.ixrovel.dev.android.moon.astronomy.LoginProvider;
import com.ixrovel.dev.android.moon.service.Formatter;

/**
 * Настройки приложения по умолчанию.
 */
public class Defaults {
    public static final String distanceUnit = Formatter.LengthUnit.Kilometre.name();
    public static final LoginProvider adsProvider = LoginProvider.google;
}
