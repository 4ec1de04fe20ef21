package com.dalvonex.tbox.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.find;
import static org.telegram.ui.Screens.launch;
import static org.telegram.ui.Screens.route;
import static org.telegram.ui.Screens.stack;

import android.content.Intent;
import android.net.Uri;

import com.dalvonex.tbox.ui.widget.TabView;
import com.dalvonex.tbox.web.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

/**
 * A tapped push notification starts MipushActivity with the message in "body" (as Umeng push does); each
 * actionType becomes a tbox:// link that reaches LaunchActivity. Where upush_markets lands is MarketsFragmentTest's
 * to check; here its link is.
 */
@RunWith(RobolectricTestRunner.class)
public class MipushActivityTest {

    /**
     * Runs the full create-to-resume lifecycle, then takes the next activity started on the
     * application, which is the forwarded link. If MipushActivity started nothing, this is null.
     */
    private static Intent tapped(String body) {
        Robolectric.buildActivity(MipushActivity.class, new Intent().putExtra("body", body)).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachActionTypeLandsOnItsScreen() {
        ActivityController<LaunchActivity> launcher = launch();
        LaunchActivity activity = launcher.get();

        Intent web = tapped("{\"extra\":{\"actionType\":\"web\",\"param\":\"http://chat-app.example/news\"}}");
        // The "web" action gets its own link, and the message's param travels along with it.
        assertEquals(Uri.parse("tbox://upush_url"), web.getData());
        // The link goes to the LaunchActivity that is already running. It answers by starting
        // BrowserActivity with the message's param as its "url" extra.
        launcher.newIntent(route(web));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://chat-app.example/news", browser.getStringExtra("url"));

        for (String chat : new String[] {"groupChat", "p2pChat"}) {
            // The tab at index 1 is clicked before each chat link, so both chat actions start from
            // the same tab.
            find(activity.getWindow().getDecorView(), TabView.class).get(1).performClick();
            Intent dialogs = tapped("{\"extra\":{\"actionType\":\"" + chat + "\"}}");
            assertEquals(Uri.parse("tbox://upush_dialogs"), dialogs.getData());
            launcher.newIntent(route(dialogs));
            // After newIntent, the top of the fragment stack is the screen the link opened, and
            // its action bar title identifies it.
            BaseFragment chats = stack(activity).getLastFragment();
            assertEquals("Chats", chats.getActionBar().getTitleTextView().getText().toString());
        }

        assertEquals(Uri.parse("tbox://upush_markets"), tapped("{\"extra\":{\"actionType\":\"market\"}}").getData());
        // a message without extras opens the chats
        assertEquals(Uri.parse("tbox://upush_dialogs"), tapped("{}").getData());
    }
}
