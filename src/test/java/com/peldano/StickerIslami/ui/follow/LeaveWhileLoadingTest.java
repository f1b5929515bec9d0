/*
 * Robolectric tests that start HomeActivity, select pager pages 1 and 2 so each of the three pages
 * requests packs, and then destroy the activity while the answers registered with serveLate are
 * still held back. afterLateAnswers then runs after destruction, so each test passes only if those
 * late answers reach the pages without throwing.
 */
package com.peldano.StickerIslami.ui.follow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.peldano.StickerIslami.R;
import com.peldano.StickerIslami.ui.HomeActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * The user leaves the app while each page still waits for packs. The answers then come to pages
 * without an activity, which must not crash the app.
 */
public class LeaveWhileLoadingTest extends ApiTest {

    @Test
    public void leavingWhileTheFirstPagesLoad() throws Exception {
        logIn("4");
        serveLate("pack/all/0/created/", packs(1, 2));
        serveLate("pack/all/0/downloads/", packs(1, 2));
        serveLate("pack/following/0/4/", packs(1, 2));
        ActivityController<HomeActivity> home = showAllPages();
        // Destroying only after these paths appear in requested makes sure the requests were
        // already sent, so their answers can only come after the activity is gone.
        waitUntil(() -> requested.containsAll(Arrays.asList("/api/pack/all/0/created/", "/api/pack/following/0/4/")));

        home.pause().stop().destroy();
        afterLateAnswers();
    }

    @Test
    public void leavingWhileTheNextPagesLoad() throws Exception {
        logIn("4");
        serve("pack/all/0/created/", packs(1, 9));
        serve("pack/all/0/downloads/", packs(1, 9));
        serve("pack/following/0/4/", packs(1, 9));
        serveLate("pack/all/1/created/", packs(10, 1));
        serveLate("pack/all/1/downloads/", packs(10, 1));
        serveLate("pack/following/1/4/", packs(10, 1));
        ActivityController<HomeActivity> home = showAllPages();
        // Each list shows 10 items once its nine first-page packs load; scrolling far past the end
        // is what sends the page 1 request served late above.
        for (int position = 0; position < 3; position++) {
            RecyclerView list = list(home.get(), position);
            waitUntil(() -> list.getAdapter().getItemCount() == 10);
            list.scrollBy(0, 100_000);
        }
        waitUntil(() -> requested.containsAll(Arrays.asList("/api/pack/all/1/created/", "/api/pack/all/1/downloads/", "/api/pack/following/1/4/")));

        home.pause().stop().destroy();
        afterLateAnswers();
    }

    private static ActivityController<HomeActivity> showAllPages() {
        ActivityController<HomeActivity> home = start();
        ViewPager pager = home.get().findViewById(R.id.view_pager);
        // Selecting page 1 and then page 2 brings every page into view, so all three lists start
        // loading.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        return home;
    }
}
