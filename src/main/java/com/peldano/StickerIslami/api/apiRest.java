/*
 * Declares the API endpoints as Retrofit calls, each decoded by Gson into a list of entity
 * objects. Path arguments fill the placeholders of relative URLs resolved against the base URL.
 * For example, packsAll(0, "created") requests pack/all/0/created/, the path the home tests
 * answer.
 */
package com.peldano.StickerIslami.api;

import com.peldano.StickerIslami.entity.CategoryApi;
import com.peldano.StickerIslami.entity.FollowedUser;
import com.peldano.StickerIslami.entity.FollowingTop;
import com.peldano.StickerIslami.entity.PackApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface apiRest {

    @GET("slide/all/")
    Call<List<FollowedUser>> slideAll();

    @GET("category/popular/")
    Call<List<CategoryApi>> PopularCategories();

    @GET("pack/all/{page}/{order}/")
    Call<List<PackApi>> packsAll(@Path("page") Integer page, @Path("order") String order);

    @GET("pack/following/{page}/{user}/")
    Call<List<PackApi>> packsByFollwing(@Path("page") Integer page, @Path("user") Integer user);

    @GET("user/following/top/{user}/")
    Call<List<FollowingTop>> getFollowingTop(@Path("user") Integer user);
}
