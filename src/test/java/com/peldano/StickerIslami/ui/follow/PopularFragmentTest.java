/*
 * Tests for the pager's page 1: it sends the downloads request only once it is selected, appends
 * the next page when scrolled to the end, and shows the empty image when the answer is an empty
 * array.
 */
package com.peldano.StickerIslami.ui.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.peldano.StickerIslami.R;
import com.peldano.StickerIslami.ui.HomeActivity;

import org.junit.Test;

public class PopularFragmentTest extends ApiTest {

    @Test
    public void popularLoadsByDownloadsWhenShownAndScrollingAppends() {
        serve("pack/all/0/downloads/", packs(1, 9));
        serve("pack/all/1/downloads/", packs(10, 1));
        HomeActivity activity = start().get();
        RecyclerView list = list(activity, 1);
        // No downloads request is sent before the page is selected, even though its list already
        // exists.
        assertFalse(requested.contains("/api/pack/all/0/downloads/"));

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(6, (int) viewTypes(list).get(8));

        list.scrollBy(0, 100_000);
        // Nine packs gave 10 items, so the single pack from page 1 brings the count to 11.
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void emptyPopularPageShowsTheEmptyImage() {
        serve("pack/all/0/downloads/", "[]");
        HomeActivity activity = start().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        View page = page(activity, 1);
        waitUntil(() -> page.findViewById(R.id.image_view_empty_list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.recycler_view_list).getVisibility());
    }
}
