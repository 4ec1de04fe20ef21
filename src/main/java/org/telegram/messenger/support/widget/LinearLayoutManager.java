/*
 * Subclasses the support library's linear layout manager, passing the context on unchanged.
 */
package org.telegram.messenger.support.widget;

import android.content.Context;

public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }
}
