/*
 * Gson fills the fields; getName gives the text the adapter shows for a slide or a top-followed
 * user.
 */
package com.peldano.StickerIslami.entity;

/**
 * A user, or a slide, as the API gives it (Gson).
 */
public class FollowedUser {

    private Integer id;
    private String name;
    private String image;

    public String getName() {
        return name;
    }
}
