/*
 * Shows the home list of sticker packs: an optional slides item, an optional popular-categories
 * item, then packs sorted by "created", with ad items between packs when ads are on. Loading runs
 * as a chain. loadSlides resets the shared lists and fetches slides, then loadPopularCategories
 * runs, then reloadPacks loads the first page; each of the first two steps starts the next whether
 * it succeeded or failed. Scrolling near the end calls loadPacks for the following page, and
 * hasMorePages keeps scrolling from starting a second request while one is pending. Refresh and
 * retry reset page and adCounter, and loadSlides resets packIndex.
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
import com.peldano.StickerIslami.entity.CategoryApi;
import com.peldano.StickerIslami.entity.FollowedUser;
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
 * Enqueued Retrofit callbacks run on the Android main thread, so every loader reads and writes the
 * same fields and views in turn.
 */
public class HomeFragment extends Fragment {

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
     * Built once per view in setupViews; every loader calls notifyDataSetChanged on it after
     * changing packs, slides or categories.
     */
    StickerPackAdapter stickerPackAdapter;
    /**
     * Adapter items in display order: a view type 2 slides item, a view type 5 categories item,
     * real packs and view type 6 ad items. onCreateView replaces it before setupViews builds the
     * adapter.
     */
    ArrayList<StickerPack> packs = new ArrayList<>();
    /**
     * Popular categories, each marked with view type 3; filled by loadPopularCategories and
     * cleared with everything else in loadSlides.
     */
    ArrayList<CategoryApi> categories = new ArrayList<>();

    /**
     * Slides returned by slideAll, cleared and refilled in place on each rebuild.
     */
    private List<FollowedUser> slides = new ArrayList<>();

    /**
     * Working list for one pack's stickers: filled while a pack is converted, stored under the
     * pack id, then cleared before the next pack.
     */
    List<Sticker> stickers;
    /**
     * Shared list handed to every Sticker; each rebuild resets it to one empty-string entry.
     */
    List<String> stickerPaths;
    /**
     * Gathers the image URL of every loaded sticker across pages until the next rebuild.
     */
    List<String> stickerUrls;

    /**
     * Next page number to request: it starts at 0, refresh and retry set it back to 0, and it goes
     * up by 1 after each successful pack page.
     */
    private Integer page = 0;
    /**
     * Position in packs of the next item to be added, so right after packs.add it points at the
     * new pack. Every add, including the header and ad items, must advance it, or setStickers
     * would land on the wrong item.
     */
    private Integer packIndex = 0;
    /**
     * Gate for scroll loading. It is cleared when a scroll request starts and set again only when
     * that request succeeds, so a pending or failed request stops further scroll loads until
     * refresh or retry.
     */
    private boolean hasMorePages = true;
    // The scroll-started page request, cancelled when the list is rebuilt so it can't land in it.
    private Call<List<PackApi>> nextPageCall;

    /**
     * Packs added since the last ad item. It carries over between pages and is reset only by
     * refresh and retry.
     */
    private Integer adCounter = 0;
    /**
     * Replaced by AppConfig.ADS_INTERVAL when ads are enabled.
     */
    private Integer adInterval = 8;
    private Boolean showAds = false;

    // Last path segment of a URL, without any query string.
    private static String lastSegment(String url) {
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    /**
     * Needs the views bound by setupViews. Both refresh and retry reset paging and the ad count,
     * then rebuild the whole list from loadSlides.
     */
    private void setupListeners()
    {
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener()
                {
                    @Override
                    public void onRefresh()
                    {   page=0;
                        adCounter=0;
                        hasMorePages=true;
                        loadSlides();
                    }
                }
        );

        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                page=0;
                adCounter=0;
                hasMorePages=true;
                loadSlides();
            }
        });
    }

    /**
     * Reads the ad settings, binds the views and wires up the adapter and the scroll-paging
     * listener. It uses rootView, so onCreateView must inflate first.
     */
    private void setupViews()
    {
        Preferences preferences = new Preferences(getActivity().getApplicationContext());

        // Ads are on unless ADS_ENABLED is exactly "FALSE". A stored SUBSCRIBED value of "TRUE"
        // then turns them off whatever the config says.
        if(!AppConfig.ADS_ENABLED.equals("FALSE")) {
            showAds = true;
            adInterval = AppConfig.ADS_INTERVAL;
        }

        if(preferences.getString("SUBSCRIBED").equals("TRUE")) {
            showAds = false;
        }

        loadMoreLayout = rootView.findViewById(R.id.relative_layout_load_more);
        retryButton = rootView.findViewById(R.id.button_try_again);

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout_list);
        emptyImage = rootView.findViewById(R.id.image_view_empty_list);

        errorLayout = rootView.findViewById(R.id.linear_layout_layout_error);
        recyclerView = rootView.findViewById(R.id.recycler_view_list);

        // Later updates clear and refill packs, slides and categories in place, then notify this
        // adapter.
        stickerPackAdapter = new StickerPackAdapter(getActivity(), packs, slides, categories, false);
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), RecyclerView.VERTICAL, false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(stickerPackAdapter);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Only downward scrolls are checked. Example: with 20 items, the first visible at
                // position 15 and 5 children shown, 15 + 5 = 20 >= 20, so the next page is
                // requested.
                if(dy > 0) //check for scroll down
                { visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (hasMorePages)
                    {
                        if((visibleItemCount + firstVisibleItem) >= totalItemCount)
                        {
                            // Cleared before the request is made, so scroll events during the
                            // request do not start another.
                            hasMorePages = false;
                            loadPacks();
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts the rebuild chain. The pending scroll request is cancelled first. Retrofit reports a
     * cancelled call through onFailure, which only hides the load-more row, so its packs never
     * reach the rebuilt list. The lists are cleared in the callback rather than here, so the old
     * items stay on screen until slides return.
     */
    private void loadSlides()
    {
        refreshLayout.setRefreshing(true);
        if (nextPageCall != null) nextPageCall.cancel();
        final apiRest api = ApiClient.getClient().create(apiRest.class);

        Call<List<FollowedUser>> call = api.slideAll();

        call.enqueue(new Callback<List<FollowedUser>>()
        {
            @Override
            public void onFailure(Call<List<FollowedUser>> call, Throwable t)
            {
                // A failure still rebuilds. Every list is reset exactly as on success, and the
                // chain goes on without a slides item.
                packIndex=0;
                packs.clear();
                stickers.clear();
                stickerPaths.clear();
                stickerPaths.add("");
                stickerUrls.clear();
                slides.clear();
                categories.clear();
                stickerPackAdapter.notifyDataSetChanged();
                loadPopularCategories();
            }

            @Override
            public void onResponse(Call<List<FollowedUser>> call, Response<List<FollowedUser>> response)
            {
                // packIndex goes back to 0 together with packs.clear(), so it stays equal to the
                // list size.
                packIndex=0;
                packs.clear();
                stickers.clear();
                stickerPaths.clear();
                stickerPaths.add("");
                stickerUrls.clear();
                slides.clear();
                categories.clear();
                stickerPackAdapter.notifyDataSetChanged();
                if (response.isSuccessful())
                {
                    // The slides item is added only when at least one slide came back. Its
                    // packIndex step keeps the later pack positions aligned.
                    if(response.body().size() != 0) {
                        for (int i = 0; i < response.body().size(); i++) {
                            slides.add(response.body().get(i));
                        }
                        packs.add(new StickerPack().setViewType(2));
                        packIndex++;
                    }
                }
                loadPopularCategories();
            }
        });
    }


    /**
     * Fresh packs and sticker lists are made for each new view before setupViews builds the
     * adapter on packs. The load chain then starts at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        packs = new ArrayList<>();
        stickers = new ArrayList<>();
        stickerPaths = new ArrayList<>();
        stickerUrls = new ArrayList<>();

        setupViews();
        setupListeners();

        loadSlides();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Second step of the chain. It always goes on to reloadPacks, even when the request fails, so
     * the packs still load.
     */
    public void loadPopularCategories()
    {
        final apiRest api = ApiClient.getClient().create(apiRest.class);

        Call<List<CategoryApi>> call = api.PopularCategories();

        call.enqueue(new Callback<List<CategoryApi>>()
        {
            @Override
            public void onFailure(Call<List<CategoryApi>> call, Throwable t)
            {
               reloadPacks();
            }

            @Override
            public void onResponse(Call<List<CategoryApi>> call, Response<List<CategoryApi>> response)
            {
                if (response.isSuccessful())
                {
                    if(response.body().size() != 0) {
                        for (int i = 0; i < response.body().size(); i++) {

                            categories.add(response.body().get(i).setViewType(3));
                        }
                        // One view type 5 item is added to packs for the whole set of categories,
                        // after the slides item if there is one.
                        packs.add(new StickerPack().setViewType(5));
                        packIndex++;
                    }
                }
                reloadPacks();
            }
        });
    }
    /**
     * Appends the page numbered page, sorted by "created", to the end of packs. Only the scroll
     * listener starts it. The call is kept in nextPageCall so loadSlides can cancel it.
     */
    public void loadPacks()
    {
        loadMoreLayout.setVisibility(View.VISIBLE);

        final apiRest api = ApiClient.getClient().create(apiRest.class);
        Call<List<PackApi>> call = api.packsAll(page, "created");
        nextPageCall = call;

        call.enqueue(new Callback<List<PackApi>>()
        {
            @Override
            public void onFailure(Call<List<PackApi>> call, Throwable t)
            {
                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<List<PackApi>> call, Response<List<PackApi>> response)
            {
                // Once the fragment has left its activity there is nothing to show this in.
                if (getActivity() == null) return;

                ApiClient.handleResponse(getActivity(), response);

                if (response.isSuccessful())
                {
                    for (int i = 0; i < response.body().size(); i++)
                    {
                        PackApi packApi = response.body().get(i);

                        // The pack's image file name is the last URL segment with spaces turned
                        // into underscores; for example ".../my pack.png" gives "my_pack.png".
                        packs.add(new StickerPack("" + packApi.getId(), packApi.getName(), packApi.getPublisher(), lastSegment(packApi.getImageUrl()).replace(" ", "_"), packApi.getImageUrl(), packApi.getPublisherEmail(), packApi.getPublisherWebsite(), packApi.getPrivacyPolicyWebsite(), packApi.getLicenseAgreementWebsite(), packApi.getDownloads(),
                                packApi.getSize(), packApi.getCreated(), packApi.getUserName(), packApi.getUserImage(), packApi.getPremium(), packApi.getTrusted(), packApi.getReview()));

                        List<StickerApi> stickerApis = packApi.getStickers();
                        for (int j = 0; j < stickerApis.size(); j++)
                        {
                            StickerApi stickerApi = stickerApis.get(j);
                            // The local file name swaps ".png" for ".webp", so ".../s1.png" gives
                            // "s1.webp". All stickers share the one stickerPaths list.
                            stickers.add(new Sticker(stickerApi.getId(), stickerApi.getImage(), lastSegment(stickerApi.getImage()).replace(".png", ".webp"), stickerPaths));
                            stickerUrls.add(stickerApi.getImage());
                        }

                        // The pack's stickers are stored with Hawk under the pack id as a string
                        // and read back into the pack at packIndex. stickers is cleared only after
                        // that, ready for the next pack.
                        Hawk.put("" + packApi.getId(), stickers);
                        packs.get(packIndex).setStickers(Hawk.get("" + packApi.getId(), new ArrayList<>()));
                        packs.get(packIndex).packApi = packApi;
                        stickers.clear();
                        packIndex++;

                        // An ad item goes in after every adInterval packs.
                        if(showAds) {
                            // Example with adInterval 8: adCounter reaches 8 on the eighth pack,
                            // drops back to 0, and an ad item follows that pack. Because the count
                            // carries over, pages of 5 packs put the first ad after the third pack
                            // of page 2.
                            adCounter++;
                            if (adCounter == adInterval) {
                                adCounter = 0;
                                packs.add(new StickerPack().setViewType(6));
                                packIndex++;
                            }
                        }
                    }
                    // page advances and scroll loading is turned back on only after a successful
                    // response. An empty page still advances page.
                    stickerPackAdapter.notifyDataSetChanged();
                    page++;
                    hasMorePages = true;
                }
                // Hides the load-more row on every response that gets past the activity check,
                // including an unsuccessful HTTP status.
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Last step of the chain. It appends the page numbered page after any header items and does
     * not clear packs itself, because loadSlides has already done that.
     */
    public void reloadPacks()
    {
        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        // The spinner stays on until this request ends.
        refreshLayout.setRefreshing(true);

        final apiRest api = ApiClient.getClient().create(apiRest.class);
        Call<List<PackApi>> call = api.packsAll(page, "created");

        call.enqueue(new Callback<List<PackApi>>()
        {
            @Override
            public void onFailure(Call<List<PackApi>> call, Throwable t)
            {
                // A network failure replaces the list with the error layout, whose retry button
                // restarts the chain from loadSlides.
                refreshLayout.setRefreshing(false);
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call<List<PackApi>> call, Response<List<PackApi>> response)
            {
                // Returns before touching any view, so a detached fragment leaves the spinner as
                // it is.
                if (getActivity() == null) return;

                if (response.isSuccessful())
                {
                    for (int i = 0; i < response.body().size(); i++)
                    {
                        PackApi packApi = response.body().get(i);

                        packs.add(new StickerPack("" + packApi.getId(), packApi.getName(), packApi.getPublisher(), lastSegment(packApi.getImageUrl()).replace(" ", "_"), packApi.getImageUrl(), packApi.getPublisherEmail(), packApi.getPublisherWebsite(), packApi.getPrivacyPolicyWebsite(), packApi.getLicenseAgreementWebsite(), packApi.getDownloads(),
                                packApi.getSize(), packApi.getCreated(), packApi.getUserName(), packApi.getUserImage(), packApi.getPremium(), packApi.getTrusted(), packApi.getReview()));

                        List<StickerApi> stickerApis = packApi.getStickers();
                        for (int j = 0; j < stickerApis.size(); j++)
                        {
                            StickerApi stickerApi = stickerApis.get(j);
                            stickers.add(new Sticker(stickerApi.getId(), stickerApi.getImage(), lastSegment(stickerApi.getImage()).replace(".png", ".webp"), stickerPaths));
                            stickerUrls.add(stickerApi.getImage());
                        }

                        Hawk.put("" + packApi.getId(), stickers);
                        packs.get(packIndex).setStickers(Hawk.get("" + packApi.getId(), new ArrayList<>()));
                        packs.get(packIndex).packApi = packApi;
                        stickers.clear();
                        packIndex++;

                        if(showAds) {
                            adCounter++;
                            if (adCounter == adInterval) {
                                adCounter = 0;
                                packs.add(new StickerPack().setViewType(6));
                                packIndex++;
                            }
                        }
                    }
                    stickerPackAdapter.notifyDataSetChanged();
                    // Scroll paging then relies on hasMorePages already being true, from its
                    // initial value or from refresh or retry.
                    page++;

                    recyclerView.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                } else {
                    // An unsuccessful HTTP status also shows the error layout; any header items
                    // already added stay in packs.
                    recyclerView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
