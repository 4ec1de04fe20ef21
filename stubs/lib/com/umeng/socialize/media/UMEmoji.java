// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: an animated image at a URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMEmoji extends UMImage {
    public UMEmoji(Context context, String url) {
        super(context, url);
    }
}
