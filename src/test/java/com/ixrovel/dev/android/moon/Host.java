package com.ixrovel.dev.android.moon;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixrovel.dev.android.moon.sync.AccountHelper;
import com.ixrovel.dev.android.moon.sync.SyncAdapter;
import com.ixrovel.dev.android.moon.sync.SyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the start and the tests: runs the main looper while the app's background
 * threads post to it, launches activities as the system does and runs requested syncs through
 * SyncService's adapter. Also clears the app's process-wide singletons, which outlive a test.
 */
public final class Host {

    public static final String AUTHORITY = "com.ixrovel.dev.android.moon.moon";

    private Host() {
    }

    /**
     * Runs the main looper until the condition holds (at most 20 s).
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            sleep(20);
        }
    }

    /**
     * Runs the main looper for the given time.
     */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the activity the intent names, as the system does, and lets it settle.
     */
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            @SuppressWarnings("unchecked")
            T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
            settle(300);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The editor of the app's settings, once MoonApp's background start has stored the zone it
     * found, so that the zone a test writes is not overwritten by it.
     */
    public static SharedPreferences.Editor settings() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        until(() -> preferences.contains("date-timezone-id"));
        return preferences.edit();
    }

    /**
     * Waits for the app to request a sync, then runs it through SyncService's adapter on a thread
     * of its own, as the sync framework does. Returns null when no sync was requested.
     */
    public static SyncResult runRequestedSync() {
        Account account = AccountHelper.getAccount(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 10000;
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTHORITY);
        while ((status == null || status.syncRequests == 0) && System.currentTimeMillis() < end) {
            sleep(50);
            status = ShadowContentResolver.getStatus(account, AUTHORITY);
        }
        if (status == null || status.syncRequests == 0) {
            return null;
        }
        status.syncRequests = 0;
        return runSync(account, status.syncExtras == null ? new Bundle() : status.syncExtras);
    }

    public static SyncResult runSync(final Account account, final Bundle extras) {
        Robolectric.buildService(SyncService.class).create();
        final SyncAdapter adapter = (SyncAdapter) staticField(SyncService.class, "syncAdapter");
        final SyncResult result = new SyncResult();
        Thread sync = new Thread(() -> adapter.onPerformSync(account, extras, AUTHORITY, null, result));
        sync.start();
        until(() -> !sync.isAlive());
        return result;
    }

    /**
     * Clears the app's singletons, so each test starts with its own database and settings.
     */
    public static void reset() {
        for (String name : new String[]{"database.SkyDatabaseHelper.instance", "rest.EventRepositoryProvider.instance",
                "rest.ConfigurationRepositoryProvider.instance", "service.AppEventTypeRepository.instance",
                "service.SingletonEventPreferenceBuilder.instance", "service.AnalyticsTracker.instance",
                "sync.SyncService.syncAdapter"}) {
            int dot = name.lastIndexOf('.');
            try {
                Field field = Class.forName("com.ixrovel.dev.android.moon." + name.substring(0, dot))
                        .getDeclaredField(name.substring(dot + 1));
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The stand-in REST server (stubs/server) on a free port, its request log in the given file.
     */
    public static final class Server implements AutoCloseable {
        public final String url;
        private final Process process;

        public Server(File log) throws IOException {
            process = new ProcessBuilder("python3", "stubs/server/server.py", "0").redirectError(log).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            url = line.substring(line.indexOf("http"));
        }

        /**
         * Points the app's REST clients at this server.
         */
        public void use() {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("rest-base-url", url).commit();
        }

        @Override
        public void close() {
            process.destroy();
        }
    }

    public static Object staticField(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
