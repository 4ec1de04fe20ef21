/*
 * An ImageView that shows only the placeholder drawable it is given and can clip itself to a
 * rounded rectangle. Its ImageReceiver is created together with the view and handed out by
 * getImageReceiver.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import org.telegram.messenger.ImageReceiver;
import org.telegram.tgnet.TLRPC;

/**
 * An avatar or photo image. The messaging server keeps no photo files, so a photo location or path shows the
 * placeholder drawable (an AvatarDrawable) in its place; the filter ("50_50") is the size the image would be
 * loaded at.
 */
public class BackupImageView extends ImageView {

    private final ImageReceiver imageReceiver = new ImageReceiver(this);
    private int roundRadius;

    public BackupImageView(Context context) {
        this(context, null);
    }

    public BackupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER_CROP fills the square and trims the overflow, so a drawable of another aspect
        // ratio is not distorted.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setImage(TLRPC.FileLocation location, String filter, Drawable thumb) {
        setImageDrawable(thumb);
    }

    public void setImage(String path, String filter, Drawable thumb) {
        setImageDrawable(thumb);
    }

    public void setRoundRadius(int value) {
        roundRadius = value;
        // Clipping is on only for a positive radius. The outline reads roundRadius each time it is
        // asked, so a later call with a new radius takes effect.
        setClipToOutline(value > 0);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), roundRadius);
            }
        });
    }

    public ImageReceiver getImageReceiver() {
        return imageReceiver;
    }
}
