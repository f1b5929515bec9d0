/*
 * Starts the app by setting up Hawk storage and then showing three fragments in a ViewPager. The
 * fragments are created once, with the activity, and are handed out by position. The following
 * page is also kept in a field so that a login round trip can reach it. prepareForLogin sets a
 * flag that onResume reads and clears. As a result, the following page reloads once after
 * LoginActivity closes, not on every resume.
 */
package com.peldano.StickerIslami.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.orhanobut.hawk.Hawk;
import com.peldano.StickerIslami.R;
import com.peldano.StickerIslami.ui.follow.FollowFragment;
import com.peldano.StickerIslami.ui.follow.HomeFragment;
import com.peldano.StickerIslami.ui.follow.PopularFragment;

/**
 * The launcher: Home, Popular and Following pages in a ViewPager with a tab strip.
 */
public class HomeActivity extends FragmentActivity {

    private final FollowFragment followFragment = new FollowFragment();
    /**
     * Order matters: titles line up with these pages by index, and the tests look pages up at
     * positions 0 home, 1 popular and 2 following.
     */
    private final Fragment[] pages = {new HomeFragment(), new PopularFragment(), followFragment};
    private final int[] titles = {R.string.home, R.string.popular, R.string.following};
    private boolean loginStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the pager gets its adapter, so Hawk is ready before any page is created.
        Hawk.init(this).build();
        setContentView(R.layout.activity_home);

        ViewPager viewPager = findViewById(R.id.view_pager);
        // Every page exists before it is shown.
        viewPager.setOffscreenPageLimit(2);
        // The one-argument constructor hands setUserVisibleHint on to the pages.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
    }

    // Called by the following page before it opens LoginActivity.
    public void prepareForLogin() {
        loginStarted = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loginStarted) {
            // Cleared before the reload, so a later resume does not load again.
            loginStarted = false;
            followFragment.reloadAfterLogin();
        }
    }
}
