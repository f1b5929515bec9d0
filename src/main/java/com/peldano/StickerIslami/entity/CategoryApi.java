/*
 * Gson fills id, title and image from the API. Only getTitle is read, by the adapter's category
 * header; setViewType returns this for chaining.
 */
package com.peldano.StickerIslami.entity;

/**
 * A category as the API gives it (Gson).
 */
public class CategoryApi {

    private Integer id;
    private String title;
    private String image;
    private int viewType;

    public CategoryApi setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    public String getTitle() {
        return title;
    }
}
