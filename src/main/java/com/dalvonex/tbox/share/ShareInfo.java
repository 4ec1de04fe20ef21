/*
 * Every share starts from DefaultContent, read when each ShareInfo is created. Callers can replace
 * only text, title and url. imageUrl, musicUrl and videoUrl have getters but no setters, so they
 * always keep the DefaultContent values.
 */
package com.dalvonex.tbox.share;

/**
 * What a share carries; a new one holds DefaultContent's text, title, link and media addresses.
 */
public class ShareInfo {
    private String text = DefaultContent.text;
    private String title = DefaultContent.title;
    private String url = DefaultContent.url;
    private String imageUrl = DefaultContent.imageUrl;
    private String musicUrl = DefaultContent.musicUrl;
    private String videoUrl = DefaultContent.videoUrl;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
