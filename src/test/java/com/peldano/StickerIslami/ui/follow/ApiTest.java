/*
 * Base for the Robolectric page tests. Each test gets a fresh mock web server, and
 * AppConfig.API_URL is pointed at it before the app builds its client. A map from request path to
 * canned response decides each answer; the test fills it through serve, fail or serveLate, before
 * or during a run. Every request path is recorded, and any path missing from the map gets a 404.
 * The static helpers start HomeActivity, drive the paused main looper until the API's callbacks
 * land, and find a page's fragment, views and row view types by pager position.
 */
package com.peldano.StickerIslami.ui.follow;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peldano.StickerIslami.R;
import com.peldano.StickerIslami.settings.AppConfig;
import com.peldano.StickerIslami.settings.Preferences;
import com.peldano.StickerIslami.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Starts the app as a user does, against a local API server that answers each path as the test
 * sets it (404 for any other path).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTest {

    final MockWebServer server = new MockWebServer();
    /**
     * Concurrent, because the dispatcher reads it on the server's thread while the test thread may
     * put new answers, as the retry tests do.
     */
    final Map<String, MockResponse> responses = new ConcurrentHashMap<>();
    /**
     * A plain list, so every add is synchronized on it; dispatch runs on the server's thread.
     */
    final List<String> requested = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (requested) {
                    requested.add(request.getPath());
                }
                // The key is the full request path, such as /api/slide/all/, so serve and fail
                // prefix /api/ to match the base URL set below.
                return responses.getOrDefault(request.getPath(), new MockResponse().setResponseCode(404));
            }
        });
        server.start();
        // Set after start, once the server has a port. It must happen before start() launches the
        // activity, because each Retrofit client reads it when built.
        AppConfig.API_URL = server.url("/api/").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    void serve(String path, String json) {
        responses.put("/api/" + path, new MockResponse().setBody(json));
    }

    void fail(String path) {
        responses.put("/api/" + path, new MockResponse().setResponseCode(500));
    }

    // Answers a second late, so the user can act while the request is pending.
    void serveLate(String path, String json) {
        // Delays only the response headers, by one second, while the test thread keeps running.
        responses.put("/api/" + path, new MockResponse().setBody(json).setHeadersDelay(1, TimeUnit.SECONDS));
    }

    // Lets the late answers arrive, then runs the callbacks they posted.
    static void afterLateAnswers() throws InterruptedException {
        // 1.5 seconds covers the one-second header delay with some margin; idle then runs every
        // callback already posted to the main looper.
        Thread.sleep(1500);
        shadowOf(getMainLooper()).idle();
    }

    static void logIn(String userId) {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setString("LOGGED", "TRUE");
        preferences.setString("ID_USER", userId);
    }

    // A JSON page of count packs with ids from firstId, each with two stickers.
    static String packs(int firstId, int count) {
        StringBuilder json = new StringBuilder("[");
        for (int id = firstId; id < firstId + count; id++) {
            // A comma goes before every entry but the first. For example, packs(1, 2) gives Pack 1
            // and Pack 2 with downloads 1 and 2, each holding stickers 1 and 2.
            json.append(id == firstId ? "" : ",").append("{\"id\":").append(id).append(",\"name\":\"Pack ").append(id)
                    .append("\",\"imageUrl\":\"/img/tray ").append(id).append(".png\",\"downloads\":").append(id)
                    .append(",\"stickers\":[{\"id\":1,\"image\":\"/img/a.png\"},{\"id\":2,\"image\":\"/img/b.png\"}]}");
        }
        return json.append("]").toString();
    }

    // Starts the launcher and waits until the pager has made all three pages.
    static ActivityController<HomeActivity> start() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Position 2 is the last page the pager makes, so once its fragment exists all three are
        // attached.
        waitUntil(() -> fragment(controller.get(), 2) != null);
        return controller;
    }

    // Runs the paused main looper, where the API's callbacks arrive, until the condition holds.
    static void waitUntil(BooleanSupplier condition) {
        // A ten-second limit turns a load that never finishes into a failure instead of a hung
        // run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Advances the main looper's clock by 10 ms and runs whatever is due, letting
            // Retrofit's posted callbacks land between checks.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    // A page of the pager, under the tag FragmentPagerAdapter gives it: 0 home, 1 popular, 2 following.
    static Fragment fragment(HomeActivity activity, int position) {
        // The lookup works only while pages come from a FragmentPagerAdapter, which tags them this
        // way; it returns null before the page is attached.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    static View page(HomeActivity activity, int position) {
        return fragment(activity, position).getView();
    }

    static RecyclerView list(HomeActivity activity, int position) {
        return page(activity, position).findViewById(R.id.recycler_view_list);
    }

    static List<Integer> viewTypes(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        // Reads the types through the adapter, so rows not yet laid out on screen count too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        return types;
    }
}
