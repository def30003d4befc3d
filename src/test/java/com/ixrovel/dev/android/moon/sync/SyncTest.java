/*
 * Runs the sync adapter against a local test server and checks what it stores and broadcasts. One
 * server is shared by all tests; it logs request lines to a temp file so a test can compare
 * requests before and after a point. Progress is read back from the synchronization broadcasts as
 * a list of steps. Other tests point the base URL at a closed port, or at a server that fails its
 * first answers, to check error counting, retrying and that stored data is kept. The last tests
 * cover the uncaught-error handler chain and the trigger receiver.
 */
package com.ixrovel.dev.android.moon.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ixrovel.dev.android.moon.Host;
import com.ixrovel.dev.android.moon.rest.EventRepositoryProvider;
import com.ixrovel.dev.android.moon.rest.dto.Event;
import com.ixrovel.dev.android.moon.rest.dto.EventType;
import com.ixrovel.dev.android.moon.service.AppEventTypeRepository;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Shared by every test: created before the first test and closed after the last.
     */
    private static Host.Server server;
    private static File serverLog;

    private Application app;
    private Account account;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server appends the requests it serves to this file, which the incremental-sync test
        // reads.
        serverLog = File.createTempFile("server", ".log");
        serverLog.deleteOnExit();
        server = new Host.Server(serverLog);
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        account = AccountHelper.getAccount(app);
        // Points the app at the shared server. Tests that need another endpoint override the base
        // URL after this.
        server.use();
        // the app's start requests a sync from a background task: let it land first
        Host.until(() -> ShadowContentResolver.getStatus(account, Host.AUTHORITY) != null
                && ShadowContentResolver.getStatus(account, Host.AUTHORITY).syncRequests > 0);
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void requestedSyncStoresServerDataAndConfiguration() {
        // Runs the sync that start-up requested, with that request's extras.
        SyncResult result = Host.runRequestedSync();

        assertEquals(0, result.stats.numIoExceptions);
        // A full sync runs types, then events, then configuration, bracketed by PREPARING and
        // COMPLETED.
        assertEquals(Arrays.asList(SyncStep.PREPARING, SyncStep.OP_REMOTE_EVENT_TYPE_SYNC, SyncStep.OP_REMOTE_EVENT_SYNC,
                SyncStep.OP_REMOTE_CONFIGURATION_SYNC, SyncStep.COMPLETED), steps());
        // The shared server's data yields 24 types and 34 events.
        assertEquals(24, AppEventTypeRepository.getInstance(app).getAllEventTypes().size());
        Event eclipse = EventRepositoryProvider.getInstance(app).findEventById(4);
        // Event times are stored as absolute instants, so the comparison uses UTC milliseconds.
        assertEquals(utc(2026, Calendar.FEBRUARY, 17, 12, 12), eclipse.getWhen().getTimeInMillis());
        assertEquals("Solar Eclipse", eclipse.getEventType().getTitle());
        // A null start with a far-future end returns every stored event.
        assertEquals(34, EventRepositoryProvider.getInstance(app).getEventsBetween(null, farFuture()).size());
        // configuration: ads provider, sync interval, periodic sync in seconds
        assertEquals("google", prefs().getString("app-ads-provider", null));
        assertEquals(86400000L, prefs().getLong("app-sync-interval-ms", 0));
        // The periodic sync is registered in seconds: 86400000 ms / 1000 = 86400.
        assertEquals(86400L, ContentResolver.getPeriodicSyncs(account, Host.AUTHORITY).get(0).period);
        // SubscriptionTask took the server's default subscriptions, EventFilterTask stored the filter
        assertEquals("0", prefs().getString("notification_type_id_20", null));
        assertEquals("0", prefs().getString("notification_type_id_21", null));
        // The ignored-events filter is stored as a list with a size key.
        assertTrue(prefs().contains("ignored-user-events_size"));
        // The last sync time was stamped within the past minute.
        assertTrue(prefs().getLong("synchronization_last_time", 0) > System.currentTimeMillis() - 60000);
        // Binding the authenticator service returns a binder.
        assertNotNull(Robolectric.buildService(AuthenticatorService.class).create().get().onBind(new Intent()));
    }

    @Test
    public void secondSyncAsksOnlyForWhatChanged() throws Exception {
        // The first sync fills the store. The log length after it marks where the second sync's
        // requests begin.
        Host.runSync(account, new Bundle());
        int logged = Files.readAllLines(serverLog.toPath()).size();
        Host.runSync(account, new Bundle());

        List<String> requests = Files.readAllLines(serverLog.toPath());
        requests = requests.subList(logged, requests.size());
        // the latest changed_at of the stored types and of the stored events
        assertTrue(requests.toString(), requests.get(0).contains("/event-types?page=1&count=1000&modifiedSince=2026-03-15T09:30:00"));
        assertTrue(requests.toString(), requests.get(1).contains("/events?page=1&count=1000&modifiedSince=2026-03-15T09:30:00"));
        // The delta leaves the event count unchanged, so the second sync adds no duplicates.
        assertEquals(34, EventRepositoryProvider.getInstance(app).getEventsBetween(null, farFuture()).size());
    }

    @Test
    public void serverDownReportsErrorAndKeepsStoredData() throws Exception {
        // Port 0 picks a free port. The socket closes before the sync, so nothing listens there
        // and every request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            prefs().edit().putString("rest-base-url", "http://127.0.0.1:" + socket.getLocalPort()).commit();
        }
        EventType type = new EventType();
        type.setId(20);
        AppEventTypeRepository.getInstance(app).saveEventTypes(Collections.singletonList(type));
        Event event = new Event();
        event.setId(4);
        event.setWhen(Calendar.getInstance());
        event.setEventType(type);
        // Pre-stored data that must survive the failed sync.
        EventRepositoryProvider.getInstance(app).saveEvents(Collections.singletonList(event));

        SyncResult result = Host.runSync(account, new Bundle());

        // Each of the three remote steps counts one IO exception and emits ERROR, and the run
        // still ends with COMPLETED.
        assertEquals(3, result.stats.numIoExceptions);
        List<SyncStep> steps = steps();
        assertEquals(3, Collections.frequency(steps, SyncStep.ERROR));
        assertEquals(SyncStep.COMPLETED, steps.get(steps.size() - 1));
        // The stored type and event are left as they were.
        assertEquals(1, AppEventTypeRepository.getInstance(app).getAllEventTypes().size());
        assertNotNull(EventRepositoryProvider.getInstance(app).findEventById(4));
    }

    @Test
    public void aServerErrorIsAskedAgain() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // The first three calls answer 503 with an empty body; the fourth answers 200 with a
            // configuration.
            boolean busyNow = calls.getAndIncrement() < 3;
            byte[] body = (busyNow ? "{}" : "{\"sync_interval\": 3600000, \"ads_provider\": \"google\"}").getBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(busyNow ? 503 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        busy.start();
        try {
            prefs().edit().putString("rest-base-url", "http://127.0.0.1:" + busy.getAddress().getPort()).commit();
            Bundle extras = new Bundle();
            // A config-only sync makes one logical request, so four calls mean three retries after
            // the 503s.
            extras.putBoolean(SyncRunner.EXTRA_SYNC_CONFIG_DATA_ONLY, true);
            SyncResult result = Host.runSync(account, extras);

            // Retries that end in success count no IO exception.
            assertEquals(0, result.stats.numIoExceptions);
            assertEquals(4, calls.get());
            // The interval comes from the fourth, successful answer.
            assertEquals(3600000L, prefs().getLong("app-sync-interval-ms", 0));
        } finally {
            busy.stop(0);
        }
    }

    @Test
    public void anUncaughtErrorStillReachesTheHandlerSetBefore() throws Exception {
        // Saved so the JVM-wide handler can be restored after the test.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handed = new ArrayList<>();
        // Installed before the sync, so any handler the sync sets must pass errors on to this one.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handed.add(error));
        try {
            Host.runSync(account, new Bundle());
            // Thrown on a new thread so the error goes through the default handler chain.
            Thread failing = new Thread(() -> {
                throw new IllegalStateException("broken");
            });
            failing.start();
            failing.join();
            assertEquals("broken", handed.get(0).getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void triggerReceiverRequestsConfigOnlyOrFullSync() {
        // Resets the counter so that only the receiver's requests are counted.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, Host.AUTHORITY);
        status.syncRequests = 0;
        // The user-data-only extra makes the receiver request a manual, config-only sync.
        app.sendBroadcast(new Intent(app, TriggerSyncReceiver.class).putExtra(SyncRunner.EXTRA_USER_DATA_SYNC_ONLY, true));
        // Lets the broadcast be delivered before its effect is checked.
        Host.settle(0);
        assertTrue(status.syncExtras.getBoolean(SyncRunner.EXTRA_SYNC_CONFIG_DATA_ONLY));
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
        Host.runSync(account, status.syncExtras);
        // A config-only run skips the type and event steps.
        assertEquals(Arrays.asList(SyncStep.PREPARING, SyncStep.OP_REMOTE_CONFIGURATION_SYNC, SyncStep.COMPLETED), steps());

        status.syncRequests = 0;
        // With no extras, the receiver requests one full sync.
        app.sendBroadcast(new Intent(app, TriggerSyncReceiver.class));
        Host.settle(0);
        assertEquals(1, status.syncRequests);
        assertFalse(status.syncExtras.containsKey(SyncRunner.EXTRA_SYNC_CONFIG_DATA_ONLY));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Collects the progress step of each synchronization broadcast, in the order they were sent.
     */
    private List<SyncStep> steps() {
        List<SyncStep> steps = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.ixrovel.dev.android.moon.synchronization".equals(intent.getAction())) {
                steps.add((SyncStep) intent.getSerializableExtra("com.ixrovel.dev.android.moon.synchronization-progress"));
            }
        }
        return steps;
    }

    /**
     * The month is zero-based as in Calendar, and clear() zeroes seconds and milliseconds.
     */
    private static long utc(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * Upper bound for queries that should return every stored event.
     */
    private static Calendar farFuture() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(utc(2100, 0, 1, 0, 0));
        return calendar;
    }
}
