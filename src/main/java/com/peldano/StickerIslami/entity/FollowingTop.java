package com.peldano.StickerIslami.entity;

/**
 * A user that the logged-in user follows, as the API gives it (Gson): id, name and image.
 */
public class FollowingTop extends FollowedUser {
}
