/*
 * Checks the home page. Slides and categories load into header rows above the first page of packs
 * ordered by creation. An ad row follows the eighth pack unless the user is subscribed. Scrolling
 * to the end appends page 1, while a pull to refresh drops a page request still pending. A failed
 * first load shows the error layout until try again succeeds, and a failed later page only shows a
 * toast with its HTTP code.
 */
package com.peldano.StickerIslami.ui.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.orhanobut.hawk.Hawk;
import com.peldano.StickerIslami.R;
import com.peldano.StickerIslami.Sticker;
import com.peldano.StickerIslami.settings.Preferences;
import com.peldano.StickerIslami.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class HomeFragmentTest extends ApiTest {

    @Before
    public void serveHome() {
        // Served before each test. A test that needs a different answer calls fail or serveLate
        // afterwards, replacing the entry for that path.
        serve("slide/all/", "[{\"id\":1,\"name\":\"New this week\"}]");
        serve("category/popular/", "[{\"id\":1,\"title\":\"Greetings\"}]");
        // Page 0 holds nine packs, so rows appear on both sides of the ad row; page 1 adds Pack
        // 10.
        serve("pack/all/0/created/", packs(1, 9));
        serve("pack/all/1/created/", packs(10, 1));
    }

    @Test
    public void homeShowsSlidesCategoriesPacksWithAnAdRowAndScrollingAppendsTheNextPage() {
        HomeActivity activity = start().get();
        RecyclerView list = list(activity, 0);
        // Two headers, nine packs and one ad row make 12 rows.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);

        assertEquals(Arrays.asList(2, 5, 1, 1, 1, 1, 1, 1, 1, 1, 6, 1), viewTypes(list));
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // read back from Hawk as Stickers, not as Gson maps
        Sticker sticker = home.packs.get(2).getStickers().get(1);
        // Pack 1's stickers are stored under the key "1", its id as text.
        assertEquals(2, ((List<?>) Hawk.get("1")).size());
        waitUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Pack 1", ((TextView) row.findViewById(R.id.text_view_name)).getText().toString());
        assertEquals("2 stickers", ((TextView) row.findViewById(R.id.text_view_stickers)).getText().toString());

        // Scrolling far past the end brings the last row on screen, which starts the request for
        // page 1.
        list.scrollBy(0, 100_000);
        waitUntil(() -> list.getAdapter().getItemCount() == 13);
        // Pack 10 lands at index 12, right after the 12 rows of page 0.
        assertEquals("Pack 10", home.packs.get(12).getName());
    }

    @Test
    public void pullToRefreshDropsTheNextPageStillLoadingForTheOldList() throws Exception {
        serveLate("pack/all/1/created/", packs(10, 1));
        HomeActivity activity = start().get();
        RecyclerView list = list(activity, 0);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // Starts the page-1 request, which this test answers a second late.
        list.scrollBy(0, 100_000);

        // Robolectric doesn't run the spinner animation that ends a pull, so call what it calls.
        SwipeRefreshLayout swipe = page(activity, 0).findViewById(R.id.swipe_refresh_layout_list);
        // Reads SwipeRefreshLayout's private listener field by reflection, so this depends on that
        // field's name in the library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Lets the delayed page-1 answer arrive after the refresh has already begun.
        afterLateAnswers();
        waitUntil(() -> !swipe.isRefreshing());
        // The same 12 rows as the first load: the late Pack 10 was not appended to the refreshed
        // list.
        assertEquals(Arrays.asList(2, 5, 1, 1, 1, 1, 1, 1, 1, 1, 6, 1), viewTypes(list));
    }

    @Test
    public void subscribedUserGetsNoAdRows() {
        new Preferences(RuntimeEnvironment.getApplication()).setString("SUBSCRIBED", "TRUE");
        RecyclerView list = list(start().get(), 0);
        // Two headers plus nine packs, with no ad row, make 11 rows.
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        assertFalse(viewTypes(list).contains(6));
    }

    @Test
    public void failedLoadShowsErrorAndTryAgainReloads() {
        fail("pack/all/0/created/");
        HomeActivity activity = start().get();
        View page = page(activity, 0);
        waitUntil(() -> page.findViewById(R.id.linear_layout_layout_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.recycler_view_list).getVisibility());

        serve("pack/all/0/created/", packs(1, 1));
        page.findViewById(R.id.button_try_again).performClick();
        // Slides, categories and the single pack make 3 rows.
        waitUntil(() -> list(activity, 0).getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, page.findViewById(R.id.linear_layout_layout_error).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.recycler_view_list).getVisibility());
    }

    @Test
    public void failedNextPageToastsItsCodeAndKeepsTheList() {
        fail("pack/all/1/created/");
        RecyclerView list = list(start().get(), 0);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        list.scrollBy(0, 100_000);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The 500 comes from fail and reaches the user through ApiClient.handleResponse's
        // load_failed text.
        assertEquals("Loading failed (HTTP 500)", ShadowToast.getTextOfLatestToast());
        // The 12 rows of page 0 stay unchanged after the failure.
        assertEquals(12, list.getAdapter().getItemCount());
    }
}
