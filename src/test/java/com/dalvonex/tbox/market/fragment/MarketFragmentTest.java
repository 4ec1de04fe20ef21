/*
 * Checks the market screen for one pair, opened from the USDT list or presented directly. The
 * first test waits for the server's figures, k-line, depth, trades and coin description, and
 * pushes a new trade once the trade topic is subscribed. It then likes and unlikes the pair and
 * follows the favourites list. The second test gives a pair the server does not list, sees the
 * error toast and delivers a depth push by hand.
 */
package com.dalvonex.tbox.market.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.Screens.signIn;
import static org.telegram.ui.Screens.waitFor;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvonex.tbox.market.KLineApi.entry.DepthData;
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfo;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketDepthWebSocketRes;
import com.dalvonex.tbox.market.MarketScreens;
import com.guoziwei.klinelib.chart.KLineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;

import java.util.Arrays;

/**
 * A pair's market from the market list: its 24-hour figures, k-line, depth, trades and coin description from
 * the server and its pushes; like and unlike reach the server and the favourites list follows.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketFragmentTest extends MarketScreens {

    /**
     * Clicks the first LTC row found in any symbol list, so after a like it may be the favourites
     * row.
     */
    private MarketFragment openLtc() throws Exception {
        symbolRow("LTC").performClick();
        assertTrue(top() instanceof MarketFragment);
        return (MarketFragment) top();
    }

    /** Clicks the like star, once the symbol info has brought it. */
    private void clickStar(final BaseFragment market) throws Exception {
        // The menu gains its single star item only after the symbol info arrives.
        waitFor("the like star", () -> market.getActionBar().createMenu().getChildCount() == 1);
        market.getActionBar().createMenu().getChildAt(0).performClick();
    }

    @Test
    public void chartDepthTradesAndCoinInfoComeFromTheServerAndLikesReachIt() throws Exception {
        signIn("8613800034001", 34001);
        launch();
        openMarketsLink();
        waitFor("the USDT pairs", () -> symbolLists().contains(Arrays.asList("BTC", "ETH", "EOS", "LTC", "XRP")));
        final MarketFragment market = openLtc();
        final View screen = activity.getWindow().getDecorView();

        // 24 hours of the seed trades: 57.5 -> 59.1, one-minute candles of all twelve trades
        waitFor("the LTC figures", () -> "59.10".equals(text(screen, R.id.trade_price_text))
                && market.getActionBar().createMenu().getChildCount() == 1);
        // The rise comes from the first and last prices: (59.10 − 57.50) / 57.50 ≈ 0.0278, shown
        // as +2.78%.
        assertText("+2.78%", screen, R.id.the_rise_and_fall_text);
        assertText("57.50", screen, R.id.low_price_text);
        final KLineView chart = find(screen, KLineView.class).get(0);
        // Twelve one-minute candles, one for each seed trade.
        waitFor("the k-line", () -> chart.getData().size() == 12);
        final RecyclerView depth = screen.findViewById(R.id.depth_list);
        waitFor("the depth", () -> depth.getAdapter().getItemCount() == 5);

        screen.findViewById(R.id.tab_trade).performClick();
        final RecyclerView trades = screen.findViewById(R.id.trade_list);
        waitFor("the trades", () -> trades.getAdapter().getItemCount() == 12);

        // a trade recorded now is pushed to the trades, the figures and the chart
        waitForTopic("market.ltcusdt.trade.detail");
        // A sell of amount 2 at price 60, recorded only once the subscription exists, so the push
        // reaches the app.
        server.market.recordTrade("ltcusdt", 60, 2, "sell");
        waitFor("the pushed trade", () -> trades.getAdapter().getItemCount() == 13
                && "60.00".equals(text(screen, R.id.trade_price_text)));
        // The pushed trade is the newest row and shows the sell label.
        assertEquals("卖出", ((TextView) trades.getChildAt(0).findViewById(R.id.trade_item_direction)).getText().toString());
        // The last candle's close follows the pushed price.
        assertEquals(60, chart.getData().get(chart.getData().size() - 1).getClose(), 0);

        screen.findViewById(R.id.tab_desc).performClick();
        waitFor("the coin info", () -> "Litecoin".equals(text(screen, R.id.desc_name)));
        assertText("2011-10-07", screen, R.id.issued_time);

        clickStar(market);
        waitFor("the like", () -> "添加自选成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server records likes per user id, which is signIn's second argument.
        assertTrue(server.market.likes.get("34001").contains("ltcusdt"));
        activity.onBackPressed();
        // Back on the market list, the favourites list now holds exactly [LTC].
        waitFor("the favourites", () -> symbolLists().contains(Arrays.asList("LTC")));

        clickStar(openLtc());
        waitFor("the unlike", () -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        // Unliking empties this user's likes, and the favourites list loses its LTC row.
        assertTrue(server.market.likes.get("34001").isEmpty());
        activity.onBackPressed();
        waitFor("the favourites", () -> !symbolLists().contains(Arrays.asList("LTC")));
    }

    @Test
    public void aPairTheServerDoesNotListShowsItsAnswer() throws Exception {
        // No sign-in here; only the market data is under test.
        launch();
        SymbolInfo doge = new SymbolInfo();
        doge.symbol = "dogeusdt";
        doge.symbol_name = "DOGE/USDT";
        doge.base_currency = "doge";
        doge.quote_currency = "usdt";
        doge.price_precision = "4";
        doge.amount_precision = "2";
        Bundle args = new Bundle();
        args.putSerializable(MarketFragment.PARAM_SYMBOL, doge);
        // The pair arrives as the symbol argument, so the screen asks the server for a pair it
        // does not list.
        MarketFragment market = present(new MarketFragment(args));
        waitFor("the error", () -> ShadowToast.showedToast("no such symbol: dogeusdt"));

        // a pushed book with fewer asks than bids shows a row for each ask
        MarketDepthWebSocketRes push = new MarketDepthWebSocketRes();
        push.ch = "market.dogeusdt.depth.step0";
        push.tick = new DepthData();
        push.tick.bids = Arrays.asList(Arrays.asList(0.31, 100.0), Arrays.asList(0.3, 50.0), Arrays.asList(0.29, 10.0));
        push.tick.asks = Arrays.asList(Arrays.asList(0.32, 20.0), Arrays.asList(0.33, 5.0));
        // The push is delivered by calling the handler directly, without the server.
        market.onRecvMarketDepthWebsocketData(push);
        RecyclerView depth = activity.getWindow().getDecorView().findViewById(R.id.depth_list);
        // With three bids and two asks, the list has two rows.
        assertEquals(2, depth.getAdapter().getItemCount());
    }
}
