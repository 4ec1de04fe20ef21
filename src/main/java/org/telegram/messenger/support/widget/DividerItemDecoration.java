/*
 * Subclasses the support library's divider decoration with only its constructor, adding no
 * behavior of its own.
 */
package org.telegram.messenger.support.widget;

import android.content.Context;

public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
