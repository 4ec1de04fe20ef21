// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: an image, from the app's resources or from a URL.
package com.umeng.socialize.media;

import android.content.Context;
import android.net.Uri;

public class UMImage extends BaseMediaObject {
    private final Uri uri;

    public UMImage(Context context, int resId) {
        super(null);
        uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
    }

    public UMImage(Context context, String url) {
        super(url);
        uri = null;
    }

    /** The image of a resource, which can be handed to another app; null for a URL. */
    public Uri asUri() {
        return uri;
    }
}
