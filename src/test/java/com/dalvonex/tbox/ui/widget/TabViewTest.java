/*
 * Builds a TabView directly and drives its red dot through showRedDot, checking the badge's
 * visibility and text.
 */
package com.dalvonex.tbox.ui.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.R;

@RunWith(RobolectricTestRunner.class)
public class TabViewTest {

    @Test
    public void redDotShowsTheCountCappedAt99AndHidesWithoutACount() {
        TabView tab = new TabView(RuntimeEnvironment.getApplication());
        tab.setText("Chats");
        TextView dot = tab.findViewById(R.id.tvRedDot);
        assertEquals("Chats", ((CheckedTextView) tab.findViewById(R.id.tvTab)).getText().toString());
        assertEquals(View.GONE, dot.getVisibility());

        // A count of 150 is shown as the cap, "99". A count of 0 hides the dot even though true is
        // passed.
        tab.showRedDot(true, 150);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("99", dot.getText().toString());

        tab.showRedDot(true, 0);
        assertEquals(View.GONE, dot.getVisibility());
    }
}
