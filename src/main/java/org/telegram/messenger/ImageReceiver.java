/*
 * Shows or hides the parent view that an image is drawn in, and can ask it to redraw.
 */
package org.telegram.messenger;

import android.view.View;

/** What draws the image of an image view; hidden, the view keeps its place but shows nothing. */
public class ImageReceiver {

    private final View parentView;

    public ImageReceiver(View parentView) {
        this.parentView = parentView;
    }

    public void setVisible(boolean value, boolean invalidate) {
        parentView.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        // Leave invalidate false when a redraw is already on its way.
        if (invalidate) {
            parentView.invalidate();
        }
    }
}
