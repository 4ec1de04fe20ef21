/*
 * Robolectric tests that drive LaunchActivity through the helpers in Screens. Each test launches
 * it from the launcher intent, finds views by walking the window's decor view, and acts only
 * through clicks, back presses and new intents. After each action it checks which fragment is on
 * top of the ActionBarLayout stack. Identity checks with == show which fragment instances survive
 * tab switches and back presses.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvonex.tbox.ui.widget.TabView;
import com.dalvonex.tbox.web.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app starts from its launcher intent to LaunchActivity with its tab bar; tabs, red dots, the fragment
 * stack's back key and tbox:// links.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Collects the texts of all TextViews under the decor view in depth-first order, keeping only
     * those where isShown holds. isShown needs the view and every ancestor to be visible, so a
     * label on a hidden page is left out.
     */
    private static List<String> shownTexts(LaunchActivity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView view : Screens.find(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Returns every TabView in tree order, so index 0 is the bar's first tab; the tests expect
     * Chats there and Discover at index 1.
     */
    private static List<TabView> tabs(LaunchActivity activity) {
        return Screens.find(activity.getWindow().getDecorView(), TabView.class);
    }

    @Test
    public void startsOnTheChatsTabAndSwitchesTabsWithTheirRedDots() {
        // Checks that the manifest's application class ran, so the app's own start-up has happened
        // before the activity is built.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationLoader);
        LaunchActivity activity = Screens.launch().get();
        List<TabView> tabs = tabs(activity);
        assertEquals(2, tabs.size());
        assertTrue(tabs.get(0).isShown());
        assertTrue(shownTexts(activity).contains("Chats"));

        // Switching tabs replaces the fragment instead of pushing one, so the stack stays at size
        // one and the bottom bar may still be shown.
        tabs.get(1).performClick();
        BaseFragment discover = Screens.stack(activity).getLastFragment();
        assertEquals(1, Screens.stack(activity).fragmentsStack.size());
        assertTrue(discover.canShowBottomTabLayout());
        assertEquals("Discover", discover.getActionBar().getTitleTextView().getText().toString());

        // the chats tab's dot is the guest page's unread count, which the Discover tab's dot leaves alone
        int chatsDot = ((TextView) tabs.get(0).findViewById(R.id.tvRedDot)).getVisibility();
        // Tab index 1 with count 3: its dot must show and read 3, while tab 0's dot keeps the
        // visibility read before the call.
        activity.showRedDot(1, 3);
        TextView dot = tabs.get(1).findViewById(R.id.tvRedDot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("3", dot.getText().toString());
        assertEquals(chatsDot, ((TextView) tabs.get(0).findViewById(R.id.tvRedDot)).getVisibility());

        // Going back to Chats and then to Discover must give the same Discover instance, so tab
        // fragments are kept, not rebuilt.
        tabs.get(0).performClick();
        assertEquals("Chats", Screens.stack(activity).getLastFragment().getActionBar().getTitleTextView().getText().toString());
        tabs.get(1).performClick();
        assertTrue(Screens.stack(activity).getLastFragment() == discover);
    }

    @Test
    public void backFromAPresentedFragmentReturnsToTheTab() {
        LaunchActivity activity = Screens.launch().get();
        BaseFragment tab = Screens.stack(activity).getLastFragment();
        // A minimal page whose one menu item is made a search field, so back can be checked
        // against an open search before the page itself.
        BaseFragment page = new BaseFragment() {
            @Override
            public View createView(Context context) {
                actionBar.setTitle("Page");
                actionBar.createMenu().addItem(1, R.drawable.ic_ab_back).setIsSearchField(true);
                fragmentView = new FrameLayout(context);
                return fragmentView;
            }
        };
        // Presenting over a tab hides the tab bar: the TabView's parent goes GONE while the page
        // is on top.
        assertTrue(tab.presentFragment(page));
        assertEquals(View.GONE, ((View) tabs(activity).get(0).getParent()).getVisibility());
        assertTrue(page.getParentActivity() == activity);

        // An open search field closes first, then the page.
        page.getActionBar().createMenu().getChildAt(0).performClick();
        assertTrue(page.getActionBar().isSearchFieldVisible());
        activity.onBackPressed();
        assertFalse(page.getActionBar().isSearchFieldVisible());
        assertTrue(Screens.stack(activity).getLastFragment() == page);

        // The second back pops the page. The tab is on top again, the bar shows and the activity
        // keeps running.
        activity.onBackPressed();
        assertTrue(Screens.stack(activity).getLastFragment() == tab);
        assertEquals(View.VISIBLE, ((View) tabs(activity).get(0).getParent()).getVisibility());
        assertFalse(activity.isFinishing());

        // With only the tab fragment left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tboxLinksThroughTheTransparentActivityAreRouted() {
        ActivityController<LaunchActivity> controller = Screens.launch();
        LaunchActivity activity = controller.get();
        // Starts on Discover so that routing the dialogs link visibly switches back to Chats.
        tabs(activity).get(1).performClick();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tbox://upush_dialogs"));
        // The manifest must resolve the link to the transparent activity, which starts
        // LaunchActivity with it and finishes itself.
        assertEquals(LaunchActivityTransparent.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        LaunchActivityTransparent transparent = Robolectric.buildActivity(LaunchActivityTransparent.class, link).setup().get();
        Intent forwarded = shadowOf(transparent).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), forwarded.getComponent().getClassName());
        assertTrue(transparent.isFinishing());

        // Delivered to the running activity through onNewIntent, as the system does, rather than
        // to a new instance.
        controller.newIntent(forwarded);
        assertEquals("Chats", Screens.stack(activity).getLastFragment().getActionBar().getTitleTextView().getText().toString());

        // a pushed web page opens in the in-app browser
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tbox://upush_url"))
                .putExtra("urlDetail", "http://chat-app.example/news"));
        // The upush_url link goes to LaunchActivity directly, and its urlDetail extra must reach
        // the browser unchanged as its url extra.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://chat-app.example/news", browser.getStringExtra("url"));
    }
}
