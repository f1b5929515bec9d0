/*
 * Mirrors one pack of the API's JSON, filled by Gson matching field names to keys. A key absent
 * from the response leaves its field null; the tests' pack JSON leaves publisher and size unset
 * this way. Every getter returns its field unchanged. Nested sticker entries decode into
 * StickerApi objects.
 */
package com.peldano.StickerIslami.entity;

import java.util.List;

/**
 * A pack as the API gives it (Gson).
 */
public class PackApi {

    /**
     * An Integer, so an id missing from the JSON stays null instead of becoming 0.
     */
    private Integer id;
    private String name;
    private String publisher;
    private String imageUrl;
    private String publisherEmail;
    private String publisherWebsite;
    private String privacyPolicyWebsite;
    private String licenseAgreementWebsite;
    /**
     * Also an Integer, so a missing count stays null; it is not defaulted to 0.
     */
    private Integer downloads;
    private String size;
    private String created;
    private String userName;
    private String userImage;
    private String premium;
    private String trusted;
    private String review;
    /**
     * Null, not empty, when the JSON has no stickers key. In the tests, each pack brings two
     * entries.
     */
    private List<StickerApi> stickers;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPublisherEmail() {
        return publisherEmail;
    }

    public String getPublisherWebsite() {
        return publisherWebsite;
    }

    public String getPrivacyPolicyWebsite() {
        return privacyPolicyWebsite;
    }

    public String getLicenseAgreementWebsite() {
        return licenseAgreementWebsite;
    }

    public Integer getDownloads() {
        return downloads;
    }

    public String getSize() {
        return size;
    }

    public String getCreated() {
        return created;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getPremium() {
        return premium;
    }

    public String getTrusted() {
        return trusted;
    }

    public String getReview() {
        return review;
    }

    public List<StickerApi> getStickers() {
        return stickers;
    }
}
