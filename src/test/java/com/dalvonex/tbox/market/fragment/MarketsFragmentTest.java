/*
 * Drives the markets screen after a launch. The favourites and the USDT tab come from the server's
 * lists, and a trade recorded on the server is pushed into the XRP row. The add button opens the
 * pair chooser, which is presented a second time to show it rebuilds its pages, and a chosen pair
 * opens its market titled base/quote. The last test makes the first list requests fail, finds the
 * shown error with listError, lifts one outage and taps the error to reload.
 */
package com.dalvonex.tbox.market.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.Screens.signIn;
import static org.telegram.ui.Screens.waitFor;

import android.view.View;
import android.widget.TextView;

import com.dalvonex.tbox.market.MarketScreens;
import com.dalvonex.tbox.ui.EmptyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;

import java.util.Arrays;

/**
 * The market lists (favourites, USDT, BTC, ETH) with live prices, opened by a tbox://upush_markets link;
 * choosing a trading pair from its add-favourites button.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketsFragmentTest extends MarketScreens {

    private void openMarkets() throws Exception {
        launch();
        openMarketsLink();
    }

    @Test
    public void favouritesAndQuoteTabsShowTheServersPairsWithLivePrices() throws Exception {
        server.market.like("33001", "btcusdt", true);
        server.market.like("33001", "eosusdt", true);
        signIn("8613800033001", 33001);
        openMarkets();
        // favourites, the last liked first
        waitFor("the favourites", () -> symbolLists().contains(Arrays.asList("EOS", "BTC")));

        shownText(activity.getWindow().getDecorView(), "USDT").performClick();
        waitFor("the USDT pairs", () -> symbolLists().contains(Arrays.asList("BTC", "ETH", "EOS", "LTC", "XRP")));
        // The yuan price is the server's, formatted with a space after the sign.
        assertEquals("¥ 3.05", text(symbolRow("XRP"), R.id.tv_rmb_price));

        // Waits until the screen has subscribed to the pair's detail topic, so the trade recorded
        // next reaches it as a push.
        waitForTopic("market.xrpusdt.detail");
        server.market.recordTrade("xrpusdt", 0.5, 1000, "buy");
        // A trade at 0.5 replaces the row's shown price with the traded price.
        waitFor("the pushed XRP price", () -> "0.5".equals(text(symbolRow("XRP"), R.id.tv_price_precision)));
    }

    @Test
    public void aPairChosenFromTheAddButtonOpensItsMarket() throws Exception {
        server.market.like("35001", "btcusdt", true);
        signIn("8613800035001", 35001);
        openMarkets();
        final View add = activity.findViewById(R.id.btn_add_selection);
        waitFor("the add button", () -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        assertTrue(top() instanceof MarketsSelectionFragment);
        // the same screen shown again builds its pages again
        MarketsSelectionFragment selection = (MarketsSelectionFragment) top();
        waitFor("the USDT pairs", () -> symbolLists().contains(Arrays.asList("BTC", "ETH", "EOS", "LTC", "XRP")));
        // Going back pops the chooser. Presenting the same instance afterwards makes it create its
        // views again, and the second wait checks that the pages fill anew.
        activity.onBackPressed();
        present(selection);

        waitFor("the USDT pairs", () -> symbolLists().contains(Arrays.asList("BTC", "ETH", "EOS", "LTC", "XRP")));
        symbolRow("ETH").performClick();
        assertTrue(top() instanceof MarketFragment);
        assertEquals("ETH/USDT", top().getActionBar().getTitleTextView().getText().toString());
    }

    /** The shown list error, which reloads when tapped; null when none shows. */
    private View listError() {
        // Every EmptyView under the window is checked. One counts only if it is shown and its
        // first TextView carries the retry text; the emptiness check keeps get(0) from failing on
        // a view without text.
        for (EmptyView error : find(activity.getWindow().getDecorView(), EmptyView.class)) {
            if (error.isShown() && !find(error, TextView.class).isEmpty()
                    && "Loading failed, tap to retry".contentEquals(find(error, TextView.class).get(0).getText())) {
                return error;
            }
        }
        return null;
    }

    @Test
    public void firstListsThatFailShowTheTabsAndReload() throws Exception {
        // Both the favourites request and the currency list request fail from the first load, so
        // no tab gets data.
        server.outages.add("user/symbol/likes");
        server.outages.add("user/symbol/currencys");
        try {
            openMarkets();
            waitFor("the USDT tab's error", () -> listError() != null);
            // the pair chooser, whose first list fails too, shows its tabs and loads once reloaded
            present(new MarketsSelectionFragment());
            waitFor("the chooser's error", () -> listError() != null);
            // Only the currency list comes back, and the favourites still fail. The USDT pairs
            // appearing after the tap therefore shows that the chooser's reload depends on the
            // currency list.
            server.outages.remove("user/symbol/currencys");
            listError().performClick();
            waitFor("the USDT pairs", () -> symbolLists().contains(Arrays.asList("BTC", "ETH", "EOS", "LTC", "XRP")));
        } finally {
            server.outages.remove("user/symbol/likes");
            server.outages.remove("user/symbol/currencys");
        }
    }
}
