/*
 * Carries one sticker's id, image URL, image file name and emoji list. The constructor sets all
 * four, and the class declares no accessors, so the fields keep the values given.
 */
package com.peldano.StickerIslami;

import java.util.List;

/**
 * One sticker of a pack. Kept in Hawk under its pack id, so it stays a plain Gson-friendly object.
 */
public class Sticker {

    private Integer id;
    private String imageUrl;
    private String imageFileName;
    private List<String> emojis;

    public Sticker(Integer id, String imageUrl, String imageFileName, List<String> emojis) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.imageFileName = imageFileName;
        // This stores the caller's list itself rather than a copy, so a later change to that list
        // also shows here.
        this.emojis = emojis;
    }
}
