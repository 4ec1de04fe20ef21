// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: collects the text, media and file
// of a share and hands them to Android's share chooser (ACTION_SEND), reporting start, then result or error, to the
// listener. Every platform goes through the chooser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private final List<BaseMediaObject> media = new ArrayList<>();
    private String text;
    private String subject;
    private File file;
    private SHARE_MEDIA platform = SHARE_MEDIA.MORE;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject medium) {
        media.add(medium);
        return this;
    }

    public ShareAction withMedias(UMImage... images) {
        media.addAll(Arrays.asList(images));
        return this;
    }

    public ShareAction withFile(File file) {
        this.file = file;
        return this;
    }

    public ShareAction withSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        try {
            activity.startActivity(Intent.createChooser(buildIntent(), subject));
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        // In this stub onResult follows as soon as the chooser opens, and onCancel is never
        // called, unlike the Umeng SDK, which reports the outcome that the target platform
        // returns.
        if (listener != null) {
            listener.onResult(platform);
        }
    }

    /** Text, titles, descriptions and links become the text; resource images and the file become streams. */
    private Intent buildIntent() {
        List<String> lines = new ArrayList<>();
        ArrayList<Uri> streams = new ArrayList<>();
        String title = subject;
        addLine(lines, text);
        for (BaseMediaObject medium : media) {
            if (title == null) {
                title = medium.getTitle();
            }
            addLine(lines, medium.getTitle());
            addLine(lines, medium.getDescription());
            addLine(lines, medium.toUrl());
            if (medium instanceof UMImage && ((UMImage) medium).asUri() != null) {
                streams.add(((UMImage) medium).asUri());
            }
        }
        if (file != null) {
            streams.add(Uri.fromFile(file));
        }
        Intent intent = new Intent(streams.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setType(streams.isEmpty() ? "text/plain" : file != null ? "*/*" : "image/*");
        if (!lines.isEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", lines));
        }
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (streams.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
        } else if (streams.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static void addLine(List<String> lines, String line) {
        if (!TextUtils.isEmpty(line)) {
            lines.add(line);
        }
    }
}
