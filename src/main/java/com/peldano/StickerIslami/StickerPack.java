/*
 * Holds one entry of a pack list. A real pack fills its text and count fields through the long
 * constructor. Header and ad rows are made with the empty constructor and marked by setViewType,
 * which returns this so that creating and marking fit in one expression. StickerPackAdapter reads
 * only getViewType, getName, getPublisher, getStickers and getDownloads. The sticker list starts
 * empty and is replaced as a whole by setStickers.
 */
package com.peldano.StickerIslami;

import com.peldano.StickerIslami.entity.PackApi;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a pack list: a pack, or a header or ad row told apart by its view type.
 */
public class StickerPack {

    private String identifier;
    private String name;
    private String publisher;
    private String trayImageFile;
    private String trayImageUrl;
    private String publisherEmail;
    private String publisherWebsite;
    private String privacyPolicyWebsite;
    private String licenseAgreementWebsite;
    private Integer downloads;
    private String size;
    private String created;
    private String userName;
    private String userImage;
    private String premium;
    private String trusted;
    private String review;
    /**
     * Starts as an empty list, so getStickers().size() gives 0 instead of throwing for rows that
     * never get stickers; the adapter calls it for every pack row.
     */
    private List<Sticker> stickers = new ArrayList<>();
    /**
     * 1 draws as a pack. The adapter treats 2, 3, 5 and 6 as header or ad rows, so an object made
     * by either constructor draws as a pack until it is marked otherwise.
     */
    private int viewType = 1;

    /**
     * Public and never set by either constructor here, so it stays null unless a caller assigns
     * it.
     */
    public PackApi packApi;

    public StickerPack() {
    }

    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String trayImageUrl, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite, Integer downloads,
                       String size, String created, String userName, String userImage, String premium, String trusted, String review) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.trayImageUrl = trayImageUrl;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.downloads = downloads;
        this.size = size;
        this.created = created;
        this.userName = userName;
        this.userImage = userImage;
        this.premium = premium;
        this.trusted = trusted;
        this.review = review;
    }

    public StickerPack setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    public int getViewType() {
        return viewType;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public Integer getDownloads() {
        return downloads;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * Keeps the given list itself. A null list makes the adapter's size() call throw when this row
     * binds as a pack.
     */
    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }
}
