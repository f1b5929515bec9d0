/*
 * Binds a list of StickerPack rows to a RecyclerView, choosing the layout and content from each
 * row's view type. The header rows for slides, top-followed users and categories take their names
 * from side lists given to the constructors, not from the row itself. An unset side list stays
 * empty, and its header then shows only a title. Pack rows show name, publisher, sticker count and
 * downloads. Every row type uses the same ViewHolder with the same four text views, so both
 * layouts must contain all four ids.
 */
package com.peldano.StickerIslami.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldano.StickerIslami.R;
import com.peldano.StickerIslami.StickerPack;
import com.peldano.StickerIslami.entity.CategoryApi;
import com.peldano.StickerIslami.entity.FollowedUser;
import com.peldano.StickerIslami.entity.FollowingTop;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws each StickerPack by its view type: 2 a row of the slides, 3 a row of the top-followed
 * users, 5 a row of the categories, 6 an ad row (a placeholder, no ad service), any other a pack.
 */
public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackAdapter.ViewHolder> {

    private final Activity activity;
    /**
     * This is the caller's list, not a copy. Item count and view types are read from it on every
     * call, so the caller must notify the adapter after changing it.
     */
    private final List<StickerPack> packs;
    private List<FollowedUser> slides = new ArrayList<>();
    private List<CategoryApi> categories = new ArrayList<>();
    private List<FollowingTop> topFollowing = new ArrayList<>();

    public StickerPackAdapter(Activity activity, List<StickerPack> packs) {
        this.activity = activity;
        this.packs = packs;
    }

    // The flag is taken as the caller gives it; it changes nothing here.
    public StickerPackAdapter(Activity activity, List<StickerPack> packs, List<FollowedUser> slides, List<CategoryApi> categories, boolean flag) {
        this(activity, packs);
        this.slides = slides;
        this.categories = categories;
    }

    public StickerPackAdapter(Activity activity, List<StickerPack> packs, List<FollowedUser> followedUsers, List<FollowingTop> topFollowing) {
        this(activity, packs);
        this.topFollowing = topFollowing;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the row's stored type unchanged. RecyclerView pools holders per type, so a
        // holder inflated for one type is only rebound to rows of that type.
        return packs.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 2, 3, 5 and 6 share item_row; every other value, including 1, gets item_pack.
        boolean row = viewType == 2 || viewType == 3 || viewType == 5 || viewType == 6;
        return new ViewHolder(activity.getLayoutInflater().inflate(row ? R.layout.item_row : R.layout.item_pack, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StickerPack pack = packs.get(position);
        // Built fresh for each bind. The ad row passes it empty, so its second line is blank.
        List<String> names = new ArrayList<>();
        switch (pack.getViewType()) {
            case 2:
                for (FollowedUser slide : slides) names.add(slide.getName());
                holder.bind(activity.getString(R.string.slides), names);
                break;
            case 3:
                for (FollowingTop user : topFollowing) names.add(user.getName());
                holder.bind(activity.getString(R.string.top_following), names);
                break;
            case 5:
                for (CategoryApi category : categories) names.add(category.getTitle());
                holder.bind(activity.getString(R.string.popular_categories), names);
                break;
            case 6:
                // Holders are pooled per view type, so this background only ever lands on holders
                // that bind ad rows.
                holder.itemView.setBackgroundResource(R.color.ad_background);
                holder.bind(activity.getString(R.string.ad), names);
                break;
            default:
                holder.name.setText(pack.getName());
                holder.publisher.setText(pack.getPublisher());
                // Formats the count into the resource string; in the tests, a pack with two
                // stickers reads "2 stickers".
                holder.stickers.setText(activity.getString(R.string.stickers_count, pack.getStickers().size()));
                holder.downloads.setText(activity.getString(R.string.downloads_count, pack.getDownloads()));
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder. In a header or ad row, name carries the title and publisher
         * carries the joined item names.
         */
        final TextView name, publisher, stickers, downloads;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.text_view_name);
            publisher = view.findViewById(R.id.text_view_publisher);
            stickers = view.findViewById(R.id.text_view_stickers);
            downloads = view.findViewById(R.id.text_view_downloads);
        }

        // A header or ad row: its title, then its items on one line.
        void bind(String title, List<String> items) {
            name.setText(title);
            // Joins with a spaced middle dot, so ["A", "B"] becomes "A  ·  B"; an empty list gives
            // an empty string.
            publisher.setText(String.join("  ·  ", items));
        }
    }
}
