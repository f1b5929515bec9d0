/*
 * Shows a paged, scrollable list of sticker packs, with ad items between packs when ads are on.
 * reloadPacks fetches the page held in page and rebuilds packs from it, while loadMore, started by
 * scrolling near the end, appends the next page. Both turn each PackApi into a StickerPack and its
 * stickers the same way and advance the shared counters packIndex, page and adCounter. Refresh,
 * retry and the first visible showing reset page and hasMorePages before reloadPacks. Only refresh
 * and retry also reset adCounter.
 */
package com.peldano.StickerIslami.ui.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.peldano.StickerIslami.entity.PackApi;
import com.peldano.StickerIslami.entity.StickerApi;
import com.peldano.StickerIslami.settings.AppConfig;
import com.peldano.StickerIslami.settings.Preferences;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Packs sorted by "downloads". The first page is requested only when the page is shown
 * (setUserVisibleHint with true) and has its view, and the list is cleared only once a reload
 * returns packs.
 */
public class PopularFragment extends Fragment {

    private View rootView;
    private LinearLayout errorLayout;
    private Button retryButton;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ImageView emptyImage;
    private RelativeLayout loadMoreLayout;

    /**
     * Scratch values the scroll listener fills on each downward scroll to decide whether the end
     * of the list is in view.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;

    /**
     * Built in setupViews over packs alone, and notified after every change to it.
     */
    StickerPackAdapter stickerPackAdapter;
    /**
     * Adapter items: packs and view type 6 ad items. onCreateView replaces it before setupViews
     * builds the adapter.
     */
    ArrayList<StickerPack> packs = new ArrayList<>();
    /**
     * Working list for one pack's stickers, cleared after each pack is stored.
     */
    List<Sticker> stickers;
    /**
     * Shared list handed to every Sticker; it holds one empty-string entry after onCreateView and
     * after each rebuild.
     */
    List<String> stickerPaths;
    /**
     * Gathers the image URL of every loaded sticker until a reload clears it.
     */
    List<String> stickerUrls;

    /**
     * Next page number to request. It is reset to 0 before each reload and goes up by 1 after each
     * successful page that is kept.
     */
    private Integer page = 0;
    /**
     * Position in packs of the next item to be added; every add, ads included, must advance it so
     * setStickers hits the new pack.
     */
    private Integer packIndex = 0;
    /**
     * Cleared when a scroll request starts and set again only when that request succeeds, so
     * scrolling cannot start two requests at once.
     */
    private boolean hasMorePages = true;
    /**
     * Set on the first load of each view; onCreateView clears it. Refresh and retry reload
     * directly without touching it.
     */
    private boolean loaded = false;
    // The scroll-started page request, cancelled by a reload so it can't land in the new list.
    private Call<List<PackApi>> nextPageCall;

    /**
     * Packs added since the last ad item. It carries over between pages and is reset by refresh
     * and retry, but not by the first load.
     */
    private Integer adCounter = 0;
    private Integer adInterval = 8;
    private Boolean showAds = false;

    // Last path segment of a URL, without any query string.
    private static String lastSegment(String url) {
        // Example: for "a/b/" the final segment is empty, so the match backs up to the previous
        // "/" and gives "b".
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    /**
     * Both listeners reset adCounter, page and hasMorePages, then call reloadPacks, which cancels
     * any pending scroll request.
     */
    private void setupListeners() {
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        adCounter = 0;
                        page = 0;
                        hasMorePages = true;
                        reloadPacks();
                    }
                }
        );

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adCounter = 0;
                page = 0;
                hasMorePages = true;
                reloadPacks();
            }
        });
    }

    /**
     * Reads the ad settings, binds the views and wires up the adapter and the scroll-paging
     * listener. It uses rootView, so onCreateView must inflate first.
     */
    private void setupViews() {
        Preferences preferences = new Preferences(getActivity().getApplicationContext());

        // Ads are on unless ADS_ENABLED is exactly "FALSE". A stored SUBSCRIBED value of "TRUE"
        // turns them off again.
        if (!AppConfig.ADS_ENABLED.equals("FALSE")) {
            showAds = true;
            adInterval = AppConfig.ADS_INTERVAL;
        }

        if (preferences.getString("SUBSCRIBED").equals("TRUE")) {
            showAds = false;
        }

        loadMoreLayout = rootView.findViewById(R.id.relative_layout_load_more);
        retryButton = rootView.findViewById(R.id.button_try_again);

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout_list);
        emptyImage = rootView.findViewById(R.id.image_view_empty_list);

        errorLayout = rootView.findViewById(R.id.linear_layout_layout_error);
        recyclerView = rootView.findViewById(R.id.recycler_view_list);

        stickerPackAdapter = new StickerPackAdapter(getActivity(), packs);
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), RecyclerView.VERTICAL, false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(stickerPackAdapter);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked. Example: with 20 items, the first visible at
                // 15 and 5 shown, 15 + 5 = 20 >= 20, so loadMore runs.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (hasMorePages) {
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            // Cleared before the request so further scroll events cannot start a
                            // second one.
                            hasMorePages = false;
                            loadMore();
                        }
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_popular, container, false);

        packs = new ArrayList<>();
        stickers = new ArrayList<>();
        stickerPaths = new ArrayList<>();
        stickerUrls = new ArrayList<>();

        // Gives stickerPaths the same single-entry state that reloadPacks restores.
        stickerPaths.add("");

        setupViews();
        setupListeners();

        // A new view has an empty list, so the first page loads again: now if this page is
        // already shown, else when it is.
        loaded = false;
        if (getUserVisibleHint()) setUserVisibleHint(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // Loads the first page once per view, the first time this is called with true. Before
    // onCreateView there is no list to fill, so onCreateView calls this again.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // recyclerView is still null before setupViews, so a visible hint that arrives before the
        // view exists does nothing.
        if (isVisibleToUser && recyclerView != null) {
            if (!loaded) {
                // Set before the request so repeated visible hints never start a second load, even
                // if this one fails. Refresh or retry then reload.
                loaded = true;
                page = 0;
                hasMorePages = true;
                reloadPacks();
            }
        }
    }

    /**
     * Appends the next page by "downloads" to the end of packs. It is kept in nextPageCall so
     * reloadPacks can cancel it.
     */
    public void loadMore() {
        loadMoreLayout.setVisibility(View.VISIBLE);

        final apiRest api = ApiClient.getClient().create(apiRest.class);
        Call<List<PackApi>> call = api.packsAll(page, "downloads");
        nextPageCall = call;

        call.enqueue(new Callback<List<PackApi>>() {
            @Override
            public void onFailure(Call<List<PackApi>> call, Throwable t) {
                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<List<PackApi>> call, Response<List<PackApi>> response) {
                // Once the fragment has left its activity there is nothing to show this in.
                if (getActivity() == null) return;

                ApiClient.handleResponse(getActivity(), response);

                if (response.isSuccessful()) {
                    for (int i = 0; i < response.body().size(); i++) {
                        PackApi packApi = response.body().get(i);

                        // The pack's image file name is the last URL segment with spaces made
                        // underscores, e.g. ".../my pack.png" gives "my_pack.png".
                        packs.add(new StickerPack("" + packApi.getId(), packApi.getName(), packApi.getPublisher(), lastSegment(packApi.getImageUrl()).replace(" ", "_"), packApi.getImageUrl(), packApi.getPublisherEmail(), packApi.getPublisherWebsite(), packApi.getPrivacyPolicyWebsite(), packApi.getLicenseAgreementWebsite(), packApi.getDownloads(),
                                packApi.getSize(), packApi.getCreated(), packApi.getUserName(), packApi.getUserImage(), packApi.getPremium(), packApi.getTrusted(), packApi.getReview()));

                        List<StickerApi> stickerApis = packApi.getStickers();
                        for (int j = 0; j < stickerApis.size(); j++) {
                            StickerApi stickerApi = stickerApis.get(j);
                            // The local file name swaps ".png" for ".webp", so ".../s1.png" gives
                            // "s1.webp".
                            stickers.add(new Sticker(stickerApi.getId(), stickerApi.getImage(), lastSegment(stickerApi.getImage()).replace(".png", ".webp"), stickerPaths));
                            stickerUrls.add(stickerApi.getImage());
                        }

                        // Stored with Hawk under the pack id as a string and read back into the
                        // pack at packIndex. stickers is cleared only after that, ready for the
                        // next pack.
                        Hawk.put("" + packApi.getId(), stickers);
                        packs.get(packIndex).setStickers(Hawk.get("" + packApi.getId(), new ArrayList<>()));
                        packs.get(packIndex).packApi = packApi;
                        stickers.clear();
                        packIndex++;

                        // An ad item goes in after every adInterval packs.
                        if (showAds) {
                            // Example with adInterval 8: the eighth pack brings adCounter to 8, it
                            // resets to 0, and an ad item follows; the count continues across
                            // pages.
                            adCounter++;
                            if (adCounter == adInterval) {
                                adCounter = 0;
                                packs.add(new StickerPack().setViewType(6));
                                packIndex++;
                            }
                        }
                    }
                    stickerPackAdapter.notifyDataSetChanged();
                    page++;
                    // Scroll loading is turned back on only after a success; a failure leaves it
                    // off until a reload resets it.
                    hasMorePages = true;
                }
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the page numbered page, which is 0 after every reset, and rebuilds packs from it.
     * The scroll request is cancelled first. Retrofit hands a cancelled call to onFailure, which
     * only hides the load-more row, so stale packs never land in the new list.
     */
    public void reloadPacks() {
        if (nextPageCall != null) nextPageCall.cancel();
        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        // The spinner stays on until this request ends.
        refreshLayout.setRefreshing(true);

        final apiRest api = ApiClient.getClient().create(apiRest.class);
        Call<List<PackApi>> call = api.packsAll(page, "downloads");

        call.enqueue(new Callback<List<PackApi>>() {
            @Override
            public void onFailure(Call<List<PackApi>> call, Throwable t) {
                // A network failure hides the list but leaves its items in packs; the retry button
                // reloads.
                refreshLayout.setRefreshing(false);
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call<List<PackApi>> call, Response<List<PackApi>> response) {
                if (getActivity() == null) return;

                if (response.isSuccessful()) {
                    // An empty page leaves the old items and counters as they were and shows the
                    // empty image in place of the list.
                    if (response.body().size() != 0) {
                        // All state is reset right before refilling, keeping packIndex equal to
                        // packs.size().
                        packIndex = 0;
                        packs.clear();
                        stickers.clear();
                        stickerPaths.clear();
                        stickerUrls.clear();
                        stickerPaths.add("");
                        stickerPackAdapter.notifyDataSetChanged();

                        for (int i = 0; i < response.body().size(); i++) {
                            PackApi packApi = response.body().get(i);

                            packs.add(new StickerPack("" + packApi.getId(), packApi.getName(), packApi.getPublisher(), lastSegment(packApi.getImageUrl()).replace(" ", "_"), packApi.getImageUrl(), packApi.getPublisherEmail(), packApi.getPublisherWebsite(), packApi.getPrivacyPolicyWebsite(), packApi.getLicenseAgreementWebsite(), packApi.getDownloads(),
                                    packApi.getSize(), packApi.getCreated(), packApi.getUserName(), packApi.getUserImage(), packApi.getPremium(), packApi.getTrusted(), packApi.getReview()));

                            List<StickerApi> stickerApis = packApi.getStickers();
                            for (int j = 0; j < stickerApis.size(); j++) {
                                StickerApi stickerApi = stickerApis.get(j);
                                stickers.add(new Sticker(stickerApi.getId(), stickerApi.getImage(), lastSegment(stickerApi.getImage()).replace(".png", ".webp"), stickerPaths));
                                stickerUrls.add(stickerApi.getImage());
                            }

                            Hawk.put("" + packApi.getId(), stickers);
                            packs.get(packIndex).setStickers(Hawk.get("" + packApi.getId(), new ArrayList<>()));
                            packs.get(packIndex).packApi = packApi;
                            stickers.clear();
                            packIndex++;

                            if (showAds) {
                                adCounter++;
                                if (adCounter == adInterval) {
                                    adCounter = 0;
                                    packs.add(new StickerPack().setViewType(6));
                                    packIndex++;
                                }
                            }
                        }
                        stickerPackAdapter.notifyDataSetChanged();
                        // After a reset page goes from 0 to 1, so the next scroll load asks for
                        // page 1.
                        page++;

                        recyclerView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    }
                    // The error layout is hidden for both a page with packs and an empty page.
                    errorLayout.setVisibility(View.GONE);
                } else {
                    // An unsuccessful HTTP status shows the error layout while the old items stay
                    // in packs.
                    recyclerView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
