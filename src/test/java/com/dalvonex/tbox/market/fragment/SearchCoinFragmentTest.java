/*
 * Exercises coin search against the stub server: after sign-in and the markets link, the action
 * bar's first menu item opens SearchCoinFragment. tags reads the coin label of each child in a
 * FlowTagLayout, which turns the hot coins and the history into text lists. Clicking a hot coin
 * runs its search, choosing a found pair opens its market, and coming back to the search shows
 * that pair's coin as the only history entry.
 */
package com.dalvonex.tbox.market.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.Screens.signIn;
import static org.telegram.ui.Screens.waitFor;

import android.view.View;
import android.widget.TextView;

import com.dalvonex.tbox.market.MarketScreens;
import com.dalvonex.tbox.widget.FlowTagLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Coin search from the market screen: the server's hot coins, the pairs it finds, and the search history that
 * a chosen pair joins and that the next search shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchCoinFragmentTest extends MarketScreens {

    /**
     * The list follows child order, so comparing it checks both the coins and their order.
     */
    private List<String> tags(int id) {
        FlowTagLayout layout = activity.findViewById(id);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            tags.add(((TextView) layout.getChildAt(i).findViewById(R.id.tv_coin_type)).getText().toString());
        }
        return tags;
    }

    private void openSearch() {
        top().getActionBar().createMenu().getChildAt(0).performClick();
        assertTrue(top() instanceof SearchCoinFragment);
    }

    @Test
    public void hotCoinsSearchAndHistory() throws Exception {
        signIn("8613800036001", 36001);
        launch();
        openMarketsLink();
        openSearch();
        waitFor("the hot coins", () -> tags(R.id.tagLayoutHot).equals(Arrays.asList("BTC", "ETH", "EOS")));
        // With no search made yet, the history section stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tagLayoutHistory).getVisibility());

        // a hot coin fills the search field: the pairs of ETH
        ((FlowTagLayout) activity.findViewById(R.id.tagLayoutHot)).getChildAt(1).performClick();
        waitFor("the pairs of ETH", () -> symbolLists().contains(Arrays.asList("ETH", "ETH", "EOS", "XRP")));
        symbolRow("ETH").performClick();
        assertTrue(top() instanceof MarketFragment);
        assertEquals("ETH/USDT", top().getActionBar().getTitleTextView().getText().toString());

        // The first back leaves the pair's market for the search, and the second leaves the search
        // for the markets screen.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(top() instanceof MarketsFragment);
        openSearch();
        // ftLayoutHistory holds the tags, while tagLayoutHistory is the section whose visibility
        // is checked.
        assertEquals(Arrays.asList("ETH"), tags(R.id.ftLayoutHistory));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tagLayoutHistory).getVisibility());
    }
}
