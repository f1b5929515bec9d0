/*
 * Checks the following page in both login states, against answers prepared for user 4. When logged
 * out, the page must show the login layout and open LoginActivity. That screen must refuse an
 * empty id, and once HomeActivity resumes after the id is saved, the page must load a
 * top-following header followed by the packs. When logged in, a failed first page must show the
 * error layout, and try again must load nine packs with an ad row among them.
 */
package com.peldano.StickerIslami.ui.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.peldano.StickerIslami.R;
import com.peldano.StickerIslami.settings.Preferences;
import com.peldano.StickerIslami.ui.HomeActivity;
import com.peldano.StickerIslami.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class FollowFragmentTest extends ApiTest {

    @Test
    public void loggedOutFollowingShowsLoginAndLoginRefusesAnEmptyIdThenReloadsTheFeed() {
        // Both answers are keyed by user 4, so they match only after the login below saves that
        // id.
        serve("user/following/top/4/", "[{\"id\":2,\"name\":\"Bilal\"}]");
        serve("pack/following/0/4/", packs(1, 2));
        ActivityController<HomeActivity> home = start();
        ((ViewPager) home.get().findViewById(R.id.view_pager)).setCurrentItem(2);
        View page = page(home.get(), 2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.linear_layout_login).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.relative_layout_content).getVisibility());

        page.findViewById(R.id.button_login).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        EditText id = login.findViewById(R.id.edit_text_user_id);
        // Pressed with the field empty, the digit check fails, so the field gets an error and the
        // activity keeps running.
        login.findViewById(R.id.button_login).performClick();
        assertNotNull(id.getError());
        assertFalse(login.isFinishing());
        id.setText("4");
        login.findViewById(R.id.button_login).performClick();
        assertTrue(login.isFinishing());
        assertEquals("4", new Preferences(login).getString("ID_USER"));

        // Returning to HomeActivity runs its onResume, the step that triggers the reload.
        home.pause().resume();
        RecyclerView list = list(home.get(), 2);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // One top-following header (type 3) followed by the two packs (type 1) makes 3 rows.
        assertEquals(Arrays.asList(3, 1, 1), viewTypes(list));
        assertEquals(View.VISIBLE, page.findViewById(R.id.relative_layout_content).getVisibility());
    }

    @Test
    public void loggedInFollowingLoadsWhenShownAndAFailureShowsTheErrorLayout() {
        logIn("4");
        fail("pack/following/0/4/");
        HomeActivity activity = start().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        View page = page(activity, 2);
        waitUntil(() -> page.findViewById(R.id.linear_layout_layout_error).getVisibility() == View.VISIBLE);

        serve("pack/following/0/4/", packs(1, 9));
        page.findViewById(R.id.button_try_again).performClick();
        RecyclerView list = list(activity, 2);
        // Nine packs plus one ad row make 10 rows; the ad sits at index 8, right after the eighth
        // pack.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(6, (int) viewTypes(list).get(8));
    }
}
