/*
 * One sticker entry of a pack's JSON. Gson sets id and image; the tests send ids 1 and 2, each
 * with an image path.
 */
package com.peldano.StickerIslami.entity;

/**
 * A sticker of a pack as the API gives it (Gson).
 */
public class StickerApi {

    private Integer id;
    private String image;

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
