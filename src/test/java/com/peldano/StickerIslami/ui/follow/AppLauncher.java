/*
 * Runs HomeActivity under Robolectric with native graphics on a 400 by 720 dp screen, against the
 * API server that AppConfig names. It visits the home page, then the popular page, then the
 * following page, logging in through LoginActivity first when the login.id system property is set.
 * For each page, it waits for loading to settle, writes a PNG of the whole window under target/,
 * and prints which state layout is showing along with the text of each on-screen row.
 */
package com.peldano.StickerIslami.ui.follow;

import static com.peldano.StickerIslami.ui.follow.ApiTest.page;
import static com.peldano.StickerIslami.ui.follow.ApiTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.peldano.StickerIslami.R;
import com.peldano.StickerIslami.ui.HomeActivity;
import com.peldano.StickerIslami.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README, start.sh), not a test: HomeActivity under Robolectric against the API
 * server that AppConfig names (the stubs/ one). Shows each page in turn, logging in on Following
 * with -Dlogin.id when given, and for each saves a screenshot under target/ and prints its rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        ActivityController<HomeActivity> home = ApiTest.start();
        ViewPager pager = home.get().findViewById(R.id.view_pager);
        show(home.get(), 0, "home");
        pager.setCurrentItem(1);
        show(home.get(), 1, "popular");
        pager.setCurrentItem(2);
        // An empty value means no id was given, so the following page is shown as a logged-out
        // user sees it.
        String id = System.getProperty("login.id", "");
        if (!id.isEmpty()) {
            page(home.get(), 2).findViewById(R.id.button_login).performClick();
            // Builds LoginActivity from the very intent that the login button started.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
            ((EditText) login.findViewById(R.id.edit_text_user_id)).setText(id);
            login.findViewById(R.id.button_login).performClick();
            // Pausing and resuming runs HomeActivity.onResume, which reloads the following page
            // because prepareForLogin was called before the login screen opened.
            home.pause().resume();
        }
        show(home.get(), 2, "following");
    }

    // Waits until the page has loaded, then saves its screenshot and prints its rows.
    private static void show(HomeActivity activity, int position, String name) throws Exception {
        View page = page(activity, position);
        RecyclerView list = page.findViewById(R.id.recycler_view_list);
        long shown = System.currentTimeMillis() + 1000;
        // Waits at least one second even when nothing is refreshing, giving a page's first load
        // time to begin before the refreshing check can pass.
        waitUntil(() -> System.currentTimeMillis() > shown && !((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh_layout_list)).isRefreshing());
        View screen = activity.getWindow().getDecorView();
        // Draws the whole decor view, tabs included, into a buffer of its laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (screenshot: target/" + name + ".png)");
        // Null-checked because a page may lack the login layout. The error and empty views are
        // looked up without a check, so every page must contain them.
        View login = page.findViewById(R.id.linear_layout_login);
        if (login != null && login.getVisibility() == View.VISIBLE) {
            System.out.println("  [login layout]");
        } else if (page.findViewById(R.id.linear_layout_layout_error).getVisibility() == View.VISIBLE) {
            System.out.println("  [error layout]");
        } else if (page.findViewById(R.id.image_view_empty_list).getVisibility() == View.VISIBLE) {
            System.out.println("  [empty image]");
        }
        // Prints only rows attached to the list. Each row must be a ViewGroup whose children are
        // all TextViews, or the casts throw.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder("  ");
            ViewGroup item = (ViewGroup) list.getChildAt(i);
            for (int j = 0; j < item.getChildCount(); j++) row.append(((TextView) item.getChildAt(j)).getText()).append(" | ");
            System.out.println(row);
        }
    }
}
