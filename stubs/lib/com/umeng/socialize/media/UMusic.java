// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: a piece of music at a URL.
package com.umeng.socialize.media;

public class UMusic extends BaseMediaObject {
    private String targetUrl;

    public UMusic(String url) {
        super(url);
    }

    /** The page that opens when the music is tapped; it is what is shared as the link. */
    public void setmTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    public String toUrl() {
        return targetUrl != null ? targetUrl : url;
    }
}
