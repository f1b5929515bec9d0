/*
 * Shows a paged list of sticker packs published by the users the logged-in user follows, headed by
 * a row of top followed users and, when ads are on, an ad row after every few packs.
 * loadFollowingTop starts every full reload: it clears the shared lists, optionally adds the
 * header item, then chains into refreshPacks for the first page. Scrolling to the end calls
 * loadMorePacks for each later page. The lists handed to StickerPackAdapter are changed in place
 * and then announced with notifyDataSetChanged. packIndex must track the position of the item just
 * appended, so it advances for every header, pack and ad row added.
 */
package com.peldano.StickerIslami.ui.follow;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldano.StickerIslami.R;
import com.peldano.StickerIslami.Sticker;
import com.peldano.StickerIslami.StickerPack;
import com.peldano.StickerIslami.adapters.StickerPackAdapter;
import com.peldano.StickerIslami.api.ApiClient;
import com.peldano.StickerIslami.api.apiRest;
import com.peldano.StickerIslami.entity.FollowedUser;
import com.peldano.StickerIslami.entity.FollowingTop;
import com.peldano.StickerIslami.entity.PackApi;
import com.peldano.StickerIslami.entity.StickerApi;
import com.peldano.StickerIslami.settings.AppConfig;
import com.peldano.StickerIslami.settings.Preferences;
import com.peldano.StickerIslami.ui.HomeActivity;
import com.peldano.StickerIslami.ui.LoginActivity;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowFragment extends Fragment {

    /**
     * Scroll metrics, overwritten on each downward onScrolled and read only inside that call.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;

    private ArrayList<StickerPack> packs = new ArrayList<>();
    private List<FollowedUser> followedUsers = new ArrayList<>();
    private List<FollowingTop> topFollowing = new ArrayList<>();

    private RecyclerView recyclerView;
    private LinearLayout errorLayout;
    private Button tryAgainButton;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView emptyImage;
    /**
     * page is the server page to request next; packIndex is the position in packs where the next
     * appended pack lands, so packs.get(packIndex) right after an add returns that pack.
     */
    private Integer page = 0, packIndex = 0;
    /**
     * Set false as soon as a scroll load starts so repeated scroll events don't queue duplicate
     * requests; only a successful page or a full reload sets it true again, so a failed page stops
     * scroll loading until then.
     */
    private boolean canLoadMore = true;
    // The scroll-started page request, cancelled when the list is rebuilt so it can't land in it.
    private Call<List<PackApi>> nextPageCall;
    private RelativeLayout loadMoreLayout;
    private LinearLayoutManager layoutManager;
    StickerPackAdapter packAdapter;
    /**
     * stickers is a scratch list refilled for each pack and cleared after it; stickerTags is a
     * one-element tag list passed to every Sticker; stickerUrls collects every sticker image URL
     * across pages.
     */
    private List<Sticker> stickers;
    private List<String> stickerTags, stickerUrls;

    private int userId;
    private boolean initialLoaded = false;
    private View rootView;
    private Button loginButton;
    private LinearLayout loginLayout;
    private RelativeLayout contentLayout;
    /**
     * adCounter counts packs since the last ad row and carries over between pages; adInterval
     * stays 8 unless ads are enabled in AppConfig.
     */
    private Integer adCounter = 0, adInterval = 8;
    private Boolean adsEnabled = false;

    // Returns the last path segment of a URL, without any query string
    private static String fileName(String str) {
        return str.replaceFirst(".*/([^/?]+).*", "$1");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_follow, container, false);

        // Rebuilt before initViews so the adapter created there receives these new lists.
        packs = new ArrayList<>();
        stickers = new ArrayList<>();
        stickerTags = new ArrayList<>();
        stickerUrls = new ArrayList<>();
        // Seeded with one entry; loadFollowingTop re-seeds it the same way every time it clears
        // it.
        stickerTags.add("");

        initViews();
        setupListeners();

        // A new view has an empty list, so it loads again: now if this page is already shown,
        // else when it is.
        initialLoaded = false;
        // Re-entering setUserVisibleHint now that recyclerView exists lets its null guard pass.
        if (getUserVisibleHint()) setUserVisibleHint(true);

        return rootView;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Before onCreateView there is no list to fill, so onCreateView calls this again.
        if (isVisibleToUser && recyclerView != null) {
            // Only the first time the view becomes visible triggers a load; later reloads come
            // from swipe, try again or reloadAfterLogin.
            if (!initialLoaded) {
                initialLoaded = true;
                page = 0;
                canLoadMore = true;

                Preferences preferences = new Preferences(getActivity().getApplicationContext());
                // Logged-out users load nothing; initViews has already shown the login layout
                // instead of the content.
                if (preferences.getString("LOGGED").equals("TRUE")) {
                    loadFollowingTop();
                }
            }
        }

    }

    private void initViews() {

        Preferences preferences = new Preferences(getActivity().getApplicationContext());
        if (!AppConfig.ADS_ENABLED.equals("FALSE")) {
            adsEnabled = true;
            adInterval = AppConfig.ADS_INTERVAL;
        }
        // Checked after the AppConfig flag so a subscription turns ads off whatever the app
        // setting says.
        if (preferences.getString("SUBSCRIBED").equals("TRUE")) adsEnabled = false;

        loginButton = rootView.findViewById(R.id.button_login);
        contentLayout = rootView.findViewById(R.id.relative_layout_content);
        loginLayout = rootView.findViewById(R.id.linear_layout_login);

        loadMoreLayout = rootView.findViewById(R.id.relative_layout_load_more);
        tryAgainButton = rootView.findViewById(R.id.button_try_again);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout_list);
        emptyImage = rootView.findViewById(R.id.image_view_empty_list);
        errorLayout = rootView.findViewById(R.id.linear_layout_layout_error);
        recyclerView = rootView.findViewById(R.id.recycler_view_list);

        // The adapter renders packs (including header and ad rows by view type) plus the two user
        // lists.
        packAdapter = new StickerPackAdapter(getActivity(), packs, followedUsers, topFollowing);
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(packAdapter);
        recyclerView.setLayoutManager(layoutManager);

        // userId is read here once per view; later requests use it, and reloadAfterLogin reads it
        // again.
        if (preferences.getString("LOGGED").equals("TRUE")) {
            userId = Integer.parseInt(preferences.getString("ID_USER"));
            contentLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }

    }

    private void setupListeners() {

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe and try-again reset paging and ad spacing the same way; the lists
                // themselves are cleared later in loadFollowingTop's callback.
                adCounter = 0;
                page = 0;
                canLoadMore = true;
                loadFollowingTop();
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adCounter = 0;
                page = 0;
                canLoadMore = true;
                loadFollowingTop();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((HomeActivity) getActivity()).prepareForLogin();
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                //check for scroll down
                if (dy > 0) {

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore) {
                        // Fires when the last visible row reaches the end: with 5 rows shown
                        // starting at position 15 of 20, 5 + 15 = 20 >= 20 starts the next page.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            canLoadMore = false;
                            loadMorePacks();
                        }
                    }
                }
            }
        });

    }

    public void loadMorePacks() {

        loadMoreLayout.setVisibility(View.VISIBLE);

        apiRest loadMoreApi = ApiClient.getClient().create(apiRest.class);
        Call<List<PackApi>> packsCall = loadMoreApi.packsByFollwing(page, userId);
        // Kept so loadFollowingTop can cancel this request before it rebuilds the list.
        nextPageCall = packsCall;
        packsCall.enqueue(new Callback<List<PackApi>>() {
            @Override
            public void onResponse(Call<List<PackApi>> call, Response<List<PackApi>> response) {

                // Once the fragment has left its activity there is nothing to show this in.
                if (getActivity() == null) return;

                ApiClient.handleResponse(getActivity(), response);
                if (response.isSuccessful()) {

                    for (int i = 0; i < response.body().size(); i++) {
                        PackApi p = response.body().get(i);

                        // The pack id becomes a string, and its file name comes from the image URL
                        // with spaces turned to underscores, e.g. "my pic.png" becomes
                        // "my_pic.png".
                        packs.add(new StickerPack(
                                "" + p.getId(), p.getName(), p.getPublisher(),
                                fileName(p.getImageUrl()).replace(" ", "_"),
                                p.getImageUrl(), p.getPublisherEmail(), p.getPublisherWebsite(), p.getPrivacyPolicyWebsite(), p.getLicenseAgreementWebsite(), p.getDownloads(),
                                p.getSize(), p.getCreated(), p.getUserName(), p.getUserImage(), p.getPremium(), p.getTrusted(), p.getReview()
                        ));

                        List<StickerApi> stApi = p.getStickers();
                        for (int x = 0; x < stApi.size(); x++) {
                            StickerApi st = stApi.get(x);
                            // Each sticker's file name swaps ".png" for ".webp", e.g. "a.png"
                            // becomes "a.webp", and every sticker shares the one stickerTags list.
                            stickers.add(new Sticker(st.getId(), st.getImage(), fileName(st.getImage()).replace(".png", ".webp"), stickerTags));
                            stickerUrls.add(st.getImage());
                        }
                        // The sticker list is stored in Hawk under the pack id, and the list set
                        // on the pack is what Hawk returns for that key; stickers is cleared right
                        // after so the next pack starts empty.
                        Hawk.put("" + p.getId(), stickers);

                        packs.get(packIndex).setStickers(Hawk.get("" + p.getId(), new ArrayList<>()));
                        packs.get(packIndex).packApi = p;

                        stickers.clear();
                        packIndex++;

                        // insert an ad item after every adInterval packs
                        if (adsEnabled) {
                            adCounter++;
                            // With adInterval 8 and a header at 0, packs fill positions 1 to 8,
                            // the ad row goes to 9 and the next pack to 10; packIndex is bumped so
                            // it keeps pointing past the ad.
                            if (adCounter == adInterval) {
                                adCounter = 0;
                                packs.add(new StickerPack().setViewType(6));
                                packIndex++;
                            }
                        }

                    }

                    packAdapter.notifyDataSetChanged();
                    // page and canLoadMore advance only on success, so an unsuccessful response
                    // retries the same page on a later reload.
                    page++;
                    canLoadMore = true;

                }

                loadMoreLayout.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<List<PackApi>> call, Throwable t) {
                // A failed page only hides the spinner; canLoadMore stays false.
                loadMoreLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Fetches the current page (0 after every reset) and appends it after the optional header,
     * then shows one of three states: the list, the empty image, or the error layout.
     */
    public void refreshPacks() {

        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        // The spinner stays on until either callback turns it off.
        swipeRefresh.setRefreshing(true);

        apiRest infoApi = ApiClient.getClient().create(apiRest.class);
        Call<List<PackApi>> packsCall = infoApi.packsByFollwing(page, userId);
        packsCall.enqueue(new Callback<List<PackApi>>() {
            @Override
            public void onResponse(Call<List<PackApi>> call, Response<List<PackApi>> response) {

                if (getActivity() == null) return;

                if (response.isSuccessful()) {
                    // An empty page hides the whole list, so a header added by loadFollowingTop is
                    // not shown either.
                    if (response.body().size() != 0) {

                        for (int i = 0; i < response.body().size(); i++) {

                            PackApi p = response.body().get(i);
                            packs.add(new StickerPack(
                                    "" + p.getId(), p.getName(), p.getPublisher(),
                                    fileName(p.getImageUrl()).replace(" ", "_"),
                                    p.getImageUrl(), p.getPublisherEmail(), p.getPublisherWebsite(), p.getPrivacyPolicyWebsite(), p.getLicenseAgreementWebsite(), p.getDownloads(),
                                    p.getSize(), p.getCreated(), p.getUserName(), p.getUserImage(), p.getPremium(), p.getTrusted(), p.getReview()
                            ));

                            List<StickerApi> stApi = p.getStickers();
                            for (int x = 0; x < stApi.size(); x++) {
                                StickerApi st = stApi.get(x);
                                stickers.add(new Sticker(st.getId(), st.getImage(), fileName(st.getImage()).replace(".png", ".webp"), stickerTags));
                                stickerUrls.add(st.getImage());
                            }
                            Hawk.put("" + p.getId(), stickers);

                            packs.get(packIndex).setStickers(Hawk.get("" + p.getId(), new ArrayList<>()));
                            packs.get(packIndex).packApi = p;

                            stickers.clear();
                            packIndex++;

                            // insert an ad item after every adInterval packs
                            if (adsEnabled) {
                                adCounter++;
                                if (adCounter == adInterval) {
                                    adCounter = 0;
                                    packs.add(new StickerPack().setViewType(6));
                                    packIndex++;
                                }
                            }

                        }

                        packAdapter.notifyDataSetChanged();
                        // After this the first scroll load asks for page 1; the callers set
                        // canLoadMore true before this request started.
                        page++;

                        //handle visibility
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);

                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    }

                    //handle visibility
                    errorLayout.setVisibility(View.GONE);

                } else {

                    //handle visibility
                    recyclerView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);

                }

                swipeRefresh.setRefreshing(false);

            }

            @Override
            public void onFailure(Call<List<PackApi>> call, Throwable t) {

                //handle visibility
                swipeRefresh.setRefreshing(false);
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * Re-reads the login state, switches between the login and content layouts, and when logged in
     * restarts from page 0 with the newly stored user id.
     */
    public void reloadAfterLogin() {
        try {
            Preferences preferences = new Preferences(getActivity().getApplicationContext());

            if (preferences.getString("LOGGED").equals("TRUE")) {

                contentLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                userId = Integer.parseInt(preferences.getString("ID_USER"));
                page = 0;
                adCounter = 0;
                canLoadMore = true;
                // Empties the list at once; loadFollowingTop's callback clears it again and resets
                // packIndex to match.
                packs.clear();
                loadFollowingTop();

            } else {
                contentLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
            // A NullPointerException anywhere above falls back to opening LoginActivity and
            // finishing getActivity().
            Intent intentLogin = new Intent(getContext(), LoginActivity.class);
            startActivity(intentLogin);
            getActivity().finish();
        }
    }

    public void loadFollowingTop() {

        // A pending scroll page is cancelled before the rebuild starts.
        if (nextPageCall != null) nextPageCall.cancel();
        apiRest followingTopApi = ApiClient.getClient().create(apiRest.class);
        // Asks for the top followed users of userId, which fill the header row.
        Call<List<FollowingTop>> followingTopCall = followingTopApi.getFollowingTop(userId);
        followingTopCall.enqueue(new Callback<List<FollowingTop>>() {
            @Override
            public void onResponse(Call<List<FollowingTop>> call, Response<List<FollowingTop>> response) {

                // Both callbacks reset the same state so refreshPacks always appends to an empty
                // list, or to one holding only the header.
                packIndex = 0;

                packs.clear();
                stickers.clear();
                stickerTags.clear();
                stickerUrls.clear();
                stickerTags.add("");

                followedUsers.clear();
                topFollowing.clear();

                if (response.isSuccessful() && response.body().size() > 0) {

                    // View type 3 marks the header slot at position 0, so the first pack from
                    // refreshPacks lands at packIndex 1.
                    StickerPack topSpace = new StickerPack().setViewType(3);
                    packs.add(topSpace);
                    packIndex++;

                    for (int i = 0; i < response.body().size(); i++) topFollowing.add(response.body().get(i));
                    packAdapter.notifyDataSetChanged();

                }

                // The pack request is chained after this response so the header item is already in
                // place when packs are appended.
                refreshPacks();

            }

            @Override
            public void onFailure(Call<List<FollowingTop>> call, Throwable t) {

                // Without the top list there is no header; packs still load from position 0.
                packIndex = 0;

                packs.clear();
                stickers.clear();
                stickerTags.clear();
                stickerUrls.clear();
                stickerTags.add("");

                followedUsers.clear();
                topFollowing.clear();

                refreshPacks();

            }
        });

    }

}
