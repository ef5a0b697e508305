/*
 * Tests the statistics path. Waterfall results are stored as rows of analytics_item in
 * fadskit_analytics.db and sent to the stats URL once a row's count reaches the limits. Confirmed
 * rows are marked with status 3 and removed on the next flush. The first test runs through a
 * started SDK; the others build the component directly with chosen stat_limit_count and
 * stat_min_limit_count, save results through its event sender, and call clearState to flush. Rows
 * are read straight from the SQLite file and sent items from the harness's stats file, each turned
 * into sorted one-line strings so assertions compare plain lists.
 */
package com.almedex.fadskit.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.almedex.fadskit.injection.FadsKitComponent;
import com.almedex.fadskit.injection.FadsKitComponentImpl;
import com.almedex.fadskit.injection.HttpClientHolder;
import com.almedex.fadskit.sdk.api.FadsKitWrapper;
import com.almedex.fadskit.testing.HostHarness;

import com.sun.net.httpserver.HttpServer;

import okhttp3.Dispatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

/** Statistics: waterfall results stored in the Room table, sent to the stats URL, confirmed rows removed. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /** Simulated time; each wait ends as soon as its condition holds. */
    private static final Duration WAIT = Duration.ofMinutes(5);

    @Test
    public void waterfallResultsOfAStartedSdkReachTheStatsUrl() throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        // A limit of 1 makes the first success row due for sending at once.
        config.getJSONObject("ads").getJSONObject("settings").put("stat_limit_count", 1);
        HostHarness h = HostHarness.start(config);
        try {
            h.startSdk();
            FadsKitWrapper.FAdsKitInterstitialEnable(true);

            assertTrue(HostHarness.runUntil(
                    () -> sent(h).contains("interstitial waterfall_success oid=102 count=1"), WAIT));
        } finally {
            h.stop();
        }
    }

    @Test
    public void rowsAddUpAreSentByTheLimitsConfirmedAndRemovedOnTheNextFlush() throws Exception {
        HostHarness h = HostHarness.start(HostHarness.sampleConfig());
        try {
            // With limit 3 and minimum 2, a row that reaches 3 triggers a send of every row
            // holding at least 2.
            FadsKitComponent c = start(h, 3, 2, h.statsUrl());
            save(h, c, "rewarded", "waterfall_failed", 1);
            save(h, c, "rewarded", "waterfall_failed", 2);
            save(h, c, "banner", "waterfall_success", 3);
            save(h, c, "interstitial", "waterfall_success", 4);
            save(h, c, "interstitial", "waterfall_success", 5);
            // the third result fills the interstitial row (stat_limit_count 3): rows of stat_min_limit_count 2 go
            save(h, c, "interstitial", "waterfall_success", 6);

            // After the send, the interstitial row (3) and the rewarded row (2) are at status 3,
            // while the banner row (1) is below the minimum and stays at status 1.
            assertTrue(HostHarness.runUntil(() -> rows(h).equals(List.of(
                    "banner waterfall_success oid=101 count=1 status=1",
                    "interstitial waterfall_success oid=102 count=3 status=3",
                    "rewarded waterfall_failed oid=103 count=2 status=3")), WAIT));
            assertEquals(List.of("interstitial waterfall_success oid=102 count=3",
                    "rewarded waterfall_failed oid=103 count=2"), sent(h));

            // clearState flushes, removing the confirmed rows and leaving only the banner row.
            c.getEventSender().clearState();
            assertTrue(HostHarness.runUntil(
                    () -> rows(h).equals(List.of("banner waterfall_success oid=101 count=1 status=1")), WAIT));
        } finally {
            h.stop();
        }
    }

    @Test
    public void failedUploadLeavesTheRowsToBeSentAgain() throws Exception {
        HostHarness h = HostHarness.start(HostHarness.sampleConfig());
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back below to build the stats
        // URL.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // The first reply is not JSON and later ones report success 0; neither confirms the
            // rows, so they stay at status 2.
            byte[] reply = (hits.incrementAndGet() == 1 ? "not json" : "{\"success\":0}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        failing.start();
        try {
            FadsKitComponent c = start(h, 1, 1, "http://127.0.0.1:" + failing.getAddress().getPort() + "/stats");
            c.getEventSender().saveWaterfallEvent("interstitial", "waterfall_success", null);
            String unconfirmed = "interstitial waterfall_success oid=102 count=1 status=2";
            // Waits until the server has been hit once and OkHttp has no call in flight, so the
            // row status read next is settled.
            assertTrue(HostHarness.runUntil(() -> hits.get() == 1 && uploadsDone(), WAIT));
            assertEquals(List.of(unconfirmed), rows(h));
            // a flush sends the unconfirmed rows again; a reply of success 0 leaves them unconfirmed
            c.getEventSender().clearState();
            assertTrue(HostHarness.runUntil(() -> hits.get() == 2 && uploadsDone(), WAIT));
            assertEquals(List.of(unconfirmed), rows(h));

            // Pointing back at the harness's stats URL lets the next flush be confirmed, moving
            // the row to status 3 and into the stats file.
            c.getMetricsCollector().setStatsUrl(h.statsUrl());
            c.getEventSender().clearState();
            assertTrue(HostHarness.runUntil(
                    () -> rows(h).equals(List.of("interstitial waterfall_success oid=102 count=1 status=3")), WAIT));
            assertEquals(List.of("interstitial waterfall_success oid=102 count=1"), sent(h));
        } finally {
            failing.stop(0);
            h.stop();
        }
    }

    /** The SDK's graph on the host activity, with the served config parsed and the stats URL set. */
    private static FadsKitComponent start(HostHarness h, int limit, int minLimit, String statsUrl) throws Exception {
        JSONObject config = HostHarness.sampleConfig();
        config.getJSONObject("ads").getJSONObject("settings")
                .put("stat_limit_count", limit).put("stat_min_limit_count", minLimit);
        // Builds the component directly on the host activity without the wrapper's start, so only
        // rows saved by the test are expected.
        FadsKitComponent c = new FadsKitComponentImpl(h.host, h.host.getApplication());
        // Parses the edited config with the tracker's own settings; the limits and waterfall ids
        // used below come from it.
        c.getAnalyticsTracker().initialize(config, c.getAnalyticsTracker().getSettings(), null, null, null,
                r -> Unit.INSTANCE);
        c.getMetricsCollector().setStatsUrl(statsUrl);
        return c;
    }

    /** A waterfall result as the waterfalls store it, once earlier ones are done; waits until the table holds it. */
    private static void save(HostHarness h, FadsKitComponent c, String waterfall, String type, int total)
            throws Exception {
        // both background threads meeting here means what was posted before has finished
        CyclicBarrier both = new CyclicBarrier(3);
        // Two tasks go to postSerial so that both background threads are held at once.
        for (int i = 0; i < 2; i++) {
            c.getTaskExecutor().postSerial(() -> {
                try {
                    both.await();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return Unit.INSTANCE;
            });
        }
        // The barrier's count of 3 is the two posted tasks plus this thread; the wait throws if
        // they have not met within 30 s.
        both.await(30, TimeUnit.SECONDS);
        c.getEventSender().saveWaterfallEvent(waterfall, type, null);
        // total is the sum of count over all rows, so either a new row or a count added to an
        // existing row raises it by one.
        assertTrue(HostHarness.runUntil(() -> results(h) == total, WAIT));
    }

    private static boolean uploadsDone() {
        Dispatcher d = HttpClientHolder.Companion.getClient().dispatcher();
        // True only when the shared client's dispatcher has neither running nor queued calls.
        return d.runningCallsCount() == 0 && d.queuedCallsCount() == 0;
    }

    /** The items the back end received, one line each. */
    private static List<String> sent(HostHarness h) {
        // Each line of the stats file is one JSON item; sorting makes the result independent of
        // upload order.
        List<String> out = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(h.statsFile)) {
                JSONObject item = new JSONObject(line);
                out.add(item.getString("waterfall") + " " + item.getString("type") + " oid=" + item.getInt("oid")
                        + " count=" + item.getInt("count"));
            }
        } catch (Exception e) {
            // An unreadable file, or a line that is not JSON, fails the test.
            throw new AssertionError(e);
        }
        Collections.sort(out);
        return out;
    }

    private static List<String> rows(HostHarness h) {
        // One string per row, in the same shape as sent() plus the send status, sorted in SQL by
        // the string itself.
        return query(h.host, "SELECT waterfall || ' ' || type || ' oid=' || oid || ' count=' || count || ' status=' || sendStatus"
                + " FROM analytics_item ORDER BY 1");
    }

    private static int results(HostHarness h) {
        List<String> sum = query(h.host, "SELECT total(count) FROM analytics_item");
        // SQLite's total() returns a float, 0.0 on an empty table, so the string is parsed as a
        // double and truncated; an empty list, from a missing file or table, counts as 0.
        return sum.isEmpty() ? 0 : (int) Double.parseDouble(sum.get(0));
    }

    private static List<String> query(Context context, String sql) {
        List<String> out = new ArrayList<>();
        File file = context.getDatabasePath("fadskit_analytics.db");
        // The database file may not exist before the first save, in which case an empty list
        // stands for no rows.
        if (!file.exists()) return out;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) out.add(cursor.getString(0));
        } catch (RuntimeException tableNotYetCreated) {
            // A query made before the table exists throws, so any partial rows are dropped and the
            // result reads as empty.
            out.clear();
        }
        return out;
    }
}
