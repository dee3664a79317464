/*
 * Holds the data for one short video: playback and cover addresses, caption, author name and
 * avatar, like and favorite counts with the user's flags, a follow flag and two product
 * identifiers. RecyclerItemNormalHolder reads it in onBind to fill an item, and in PostGZ to
 * choose the product identifier. It is a plain Serializable bean: fields change only through
 * setters, and nothing is validated.
 */
package com.mideto.jklj.NewShortVideo.entity;

import java.io.Serializable;

public class ShortVideoInfo implements Serializable {
    /**
     * Fixed at 1. Changing it makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String videoUrl;//视频地址
    private String textContent;//视频文字号
    private String videoCover;//视频封面
    private String UserName;//作者名
    private String UserPhotoUrl;//作者头像
    /**
     * onBind shows counts above 999 as "999+". For example, 1200 shows "999+" and exactly 999
     * shows "999".
     */
    private int DzNumber;//点赞书量
    private boolean isDz;//是否当前作者点赞
    /**
     * Sent to the server as MSVLID for likes and follows, and as BMEID for favorites.
     */
    private int VideoID;//货号
    private boolean isSC;//用户是否收藏
    private int ScNumber;//收藏数量
    private boolean isGZ;//用户是否关注
    /**
     * PostGZ sends this as SPUID when it is greater than 0, and otherwise falls back to SpuID.
     */
    private int SiID;//关联商品id
    /**
     * Used by PostGZ only when SiID is 0 or less, and then only if it is non-empty.
     */
    private String SpuID;//关联商品id

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserPhotoUrl() {
        return UserPhotoUrl;
    }

    public void setUserPhotoUrl(String userPhotoUrl) {
        UserPhotoUrl = userPhotoUrl;
    }

    public int getDzNumber() {
        return DzNumber;
    }

    public void setDzNumber(int dzNumber) {
        DzNumber = dzNumber;
    }

    public boolean getisDz() {
        return isDz;
    }

    public void setisDz(boolean isDz) {
        this.isDz = isDz;
    }

    public int getVideoID() {
        return VideoID;
    }

    public void setVideoID(int videoID) {
        VideoID = videoID;
    }

    public boolean getisSC() {
        return isSC;
    }

    public void setisSC(boolean isSC) {
        this.isSC = isSC;
    }

    public int getScNumber() {
        return ScNumber;
    }

    public void setScNumber(int scNumber) {
        ScNumber = scNumber;
    }

    public boolean getisGZ() {
        return isGZ;
    }

    public void setisGZ(boolean isGZ) {
        this.isGZ = isGZ;
    }

    public int getSiID() {
        return SiID;
    }

    public void setSiID(int siID) {
        SiID = siID;
    }

    public String getSpuID() {
        return SpuID;
    }

    public void setSpuID(String spuID) {
        SpuID = spuID;
    }

    /**
     * Returns the static constant, not a per-instance value.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
