package com.ixrovel.dev.android.moon.astronomy;

/**
 * Enumeration of the zodiac signs.
 */
public enum ZodiacSign {
    /**
     * Signs in the usual zodiac order, starting at ARIES.
     */
    ARIES, TAURUS, GEMINI, CANCER, LEO, VIRGO, LIBRA, SCORPIO, // NOPMD
    SAGITTARIUS, CAPRICORN, AQUARIUS, PISCES
}
