/*
 * Tests the Discover tab through the MarketScreens base, which supplies the activity, the
 * replacement server, screen lookups and a wait on a WebSocket topic. The signed-in test checks
 * the quotes computed from the server's seed trades, the ad ticker, a trade pushed over the
 * socket, and where the tile and entries lead. The guest test checks that a tile sends a user who
 * is not signed in to the login.
 */
package com.dalvonex.tbox.discover.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.Screens.signIn;
import static org.telegram.ui.Screens.waitFor;

import android.view.View;
import android.widget.TextView;

import com.dalvonex.tbox.login.LoginActivityEx;
import com.dalvonex.tbox.market.MarketScreens;
import com.dalvonex.tbox.market.fragment.MarketFragment;
import com.dalvonex.tbox.market.fragment.MarketsFragment;
import com.dalvonex.tbox.web.BrowserFragment;
import com.dalvonex.tbox.widget.VerticalTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;

import java.util.Arrays;

/**
 * The Discover tab shows the BTC/ETH/EOS quotes the server computes from its trades, updates them from the
 * market WebSocket, shows the ad ticker and opens its entries.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest extends MarketScreens {

    @Test
    public void quotesComeFromTheServerAndFollowItsTrades() throws Exception {
        // Signing in before launch makes the app start signed in.
        signIn("8613800032001", 32001);
        launch();
        final BaseFragment discover = openDiscover();
        assertTrue(discover instanceof DiscoverFragment);
        final View view = activity.getWindow().getDecorView();

        // 24 hours of the seed trades: BTC 6450.5 -> 6520, ETH 468.2 -> 455.8
        waitFor("the three quotes", () -> "6520.00".equals(text(view, R.id.tvEUPrice))
                && "455.80".equals(text(view, R.id.tvHUPrice)) && !"--".equals(text(view, R.id.tvSUPrice)));
        // (6520 − 6450.5) / 6450.5 = 1.077%, shown rounded as +1.08%.
        assertText("+1.08%", view, R.id.tvEUQuotation);
        // The expected 44988.00 equals 6520 × 6.9.
        assertText("≈44988.00CNY", view, R.id.tvEUCny);
        // (455.8 − 468.2) / 468.2 = −2.648%, shown rounded as −2.65%.
        assertText("-2.65%", view, R.id.tvHUQuotation);

        // the ad ticker shows the server's adverts in turn
        waitFor("the ad ticker", () -> view.findViewById(R.id.ll_adver).getVisibility() == View.VISIBLE);
        VerticalTextView ticker = view.findViewById(R.id.tvVerText);
        // The ticker rotates through the adverts, so either one may be current.
        assertTrue(Arrays.asList("TBox market assistant is open", "New pairs: LTC and XRP")
                .contains(((TextView) ticker.getCurrentView()).getText().toString()));

        // a trade recorded now reaches the EOS tile through the WebSocket
        waitForTopic("market.eosusdt.detail");
        // The app has subscribed to the topic by now, so the trade's push has a listener, and its
        // 5.61 becomes the EOS price.
        server.market.recordTrade("eosusdt", 5.61, 100, "buy");
        waitFor("the pushed EOS quote", () -> "5.61".equals(text(view, R.id.tvSUPrice)));

        // the tile opens the pair once its symbol info has come (before that it asks to wait)
        waitFor("the pair's market", () -> {
            if (!(top() instanceof MarketFragment)) {
                // The tile is tapped on each poll until the market screen is on top, and once it
                // is, no further tap is made.
                view.findViewById(R.id.llEtc).performClick();
            }
            return top() instanceof MarketFragment;
        });
        // The llEtc tile leads to the BTC/USDT pair.
        assertEquals("BTC/USDT", top().getActionBar().getTitleTextView().getText().toString());
        activity.onBackPressed();

        view.findViewById(R.id.itemNews).performClick();
        assertTrue(top() instanceof BrowserFragment);
        assertEquals("News", top().getActionBar().getTitleTextView().getText().toString());
        activity.onBackPressed();

        view.findViewById(R.id.itemMarket).performClick();
        assertTrue(top() instanceof MarketsFragment);
    }

    @Test
    public void aGuestTappingATileIsAskedToLogIn() throws Exception {
        launch();
        openDiscover();
        // This test never signs in.
        activity.findViewById(R.id.llEth).performClick();
        // idle runs the pending main-looper work, so the login screen is on top before the check.
        idle();
        assertTrue(top() instanceof LoginActivityEx);
    }
}
