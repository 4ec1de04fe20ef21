/*
 * Follows the way into trading, and tests the trade form's edge cases, with the stub server. The
 * first test opens a pair from the discover screen, answers the red-packet pay-password check from
 * the market screen, accepts the terms and feeds back ResetPayPasswordActivity's result. It then
 * checks that the form takes its prices and book from the server. The second test presents the
 * form for a pair the server has no book for and feeds it depth pushes built by depth, calling
 * onRecvMarketDepthWebsocketData directly.
 */
package com.dalvonex.tbox.market.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.signIn;
import static org.telegram.ui.Screens.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalvonex.tbox.market.KLineApi.entry.DepthData;
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfo;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketDepthWebSocketRes;
import com.dalvonex.tbox.market.MarketScreens;
import com.dalvonex.tbox.market.fragment.MarketFragment;
import com.dalvonex.tbox.market.fragment.TransactionNoticeFragment;
import com.dalvonex.tbox.market.transactions.widget.BubbleSeekBar;
import com.dalvonex.tbox.redpacket.activity.ResetPayPasswordActivity;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * From a pair's market, the pay-password check without a pay password shows the trading terms; accepted, they
 * lead to setting the pay password, and its result to the trade form with the server's price and order book.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTransactionsFragmentTest extends MarketScreens {

    @Test
    public void theTermsLeadToThePayPasswordAndThenToTheTradeForm() throws Exception {
        signIn("8613800038001", 38001);
        launch();
        final View screen = activity.getWindow().getDecorView();
        openDiscover();
        // The BTC quote showing means the market data has arrived, so the tile can be tried.
        waitFor("the BTC quote", () -> "6520.00".equals(text(screen, R.id.tvEUPrice)));
        // the tile opens the pair once its symbol info has come (before that it asks to wait)
        waitFor("the pair's market", () -> {
            if (!(top() instanceof MarketFragment)) {
                screen.findViewById(R.id.llEtc).performClick();
            }
            return top() instanceof MarketFragment;
        });

        // the pay-password check of the red-packet screens, which the market screen answers
        RedPacketAPIManager.get().checkPayPassword();
        waitFor("the terms", () -> activity.getFragmentManager().findFragmentByTag(TransactionNoticeFragment.TAG) != null);
        Dialog terms = ((TransactionNoticeFragment) activity.getFragmentManager().findFragmentByTag(TransactionNoticeFragment.TAG)).getDialog();
        terms.findViewById(R.id.tv_create).performClick();
        // Creating without the terms checkbox is refused with a toast.
        assertEquals("请先同意使用条款", ShadowToast.getTextOfLatestToast());
        ((CheckBox) terms.findViewById(R.id.ck_select)).setChecked(true);
        terms.findViewById(R.id.tv_create).performClick();

        ShadowActivity.IntentForResult setPassword = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ResetPayPasswordActivity.class.getName(), setPassword.intent.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so false proves the extra was set to false rather
        // than left out.
        assertFalse(setPassword.intent.getBooleanExtra("resetPassword", true));
        // Feeding RESULT_OK back as the started activity's result is what moves the market screen
        // on to the trade form.
        shadowOf(activity).receiveResult(setPassword.intent, Activity.RESULT_OK, null);
        assertTrue(top() instanceof MarketTransactionsFragment);

        // the buy tab takes the best ask of the server's book as its price
        final RecyclerView book = screen.findViewById(R.id.depth_list);
        // 6520.00 is the current price. On the buy tab the price field takes the best ask,
        // 6530.00, and the book shows five rows.
        waitFor("the trade form", () -> "6520.00".equals(text(screen, R.id.tv_current_price))
                && "6530.00".equals(text(screen, R.id.et_coin_price)) && book.getChildCount() == 5);
        assertText("Buy BTC", screen, R.id.btn_buying_sale);
        assertText("Available 12.95336700 USDT", screen, R.id.tv_available_coin);

        screen.findViewById(R.id.tab_sale).performClick();
        // The sell tab puts 6510.00 in the price field, ten below the current price just as the
        // buy price was ten above.
        assertText("6510.00", screen, R.id.et_coin_price);
        assertText("Sell BTC", screen, R.id.btn_buying_sale);
    }

    /** A depth push of the pair: bids and asks as price, amount pairs. */
    private static MarketDepthWebSocketRes depth(String symbol, double[][] bids, double[][] asks) {
        // The channel has the form market.<symbol>.depth.step0. Each level becomes a two-element
        // list, so {0.0181, 10} turns into [0.0181, 10.0].
        MarketDepthWebSocketRes push = new MarketDepthWebSocketRes();
        push.ch = "market." + symbol + ".depth.step0";
        push.tick = new DepthData();
        push.tick.bids = new ArrayList<>();
        push.tick.asks = new ArrayList<>();
        for (double[] bid : bids) {
            push.tick.bids.add(Arrays.asList(bid[0], bid[1]));
        }
        for (double[] ask : asks) {
            push.tick.asks.add(Arrays.asList(ask[0], ask[1]));
        }
        return push;
    }

    @Test
    public void aPairWithoutABookTakesTheSliderTabsUnevenBooksAndAPastedAmount() throws Exception {
        launch();
        // The pair is built by hand with six price decimals and four amount decimals and passed as
        // a Serializable argument. The amount precision of 4 is what limits the pasted amount
        // below.
        SymbolInfo ltc = new SymbolInfo();
        ltc.symbol = "ltcbtc";
        ltc.symbol_name = "LTC/BTC";
        ltc.base_currency = "ltc";
        ltc.quote_currency = "btc";
        ltc.price_precision = "6";
        ltc.amount_precision = "4";
        Bundle args = new Bundle();
        args.putSerializable(MarketTransactionsFragment.PARAM_TRANS_SYMBOL, ltc);
        MarketTransactionsFragment form = present(new MarketTransactionsFragment(args));
        final View screen = activity.getWindow().getDecorView();
        // The server answers the depth request for this pair with a no depth message shown as a
        // toast. Waiting for it ensures the form has no book before the slider is tried.
        waitFor("the server's answer", () -> ShadowToast.showedToast("no depth"));

        // with no book and no price yet, the slider writes no amount and the sell tab opens empty
        BubbleSeekBar slider = screen.findViewById(R.id.demo_4_seek_bar);
        // A zero width would mean the bar was never laid out, and the touch at half its width
        // would not land on it.
        assertTrue(slider.getWidth() > 0);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. Only x
        // matters here: the middle of the bar.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, 1, 0));
        assertText("", screen, R.id.et_coin_num);
        screen.findViewById(R.id.tab_sale).performClick();
        assertText("Sell LTC", screen, R.id.btn_buying_sale);
        assertText("", screen, R.id.et_coin_price);

        // a book with fewer asks than bids shows a row for each ask; one without asks leaves the buy price to the user
        form.onRecvMarketDepthWebsocketData(depth("ltcbtc", new double[][]{{0.0181, 10}, {0.018, 5}, {0.0179, 1}},
                new double[][]{{0.0182, 4}, {0.0183, 2}}));
        RecyclerView book = screen.findViewById(R.id.depth_list);
        assertEquals(2, book.getAdapter().getItemCount());
        // The second push replaces the book with one bid and no asks. Switching back to buy must
        // still work with the empty side.
        form.onRecvMarketDepthWebsocketData(depth("ltcbtc", new double[][]{{0.0181, 10}}, new double[][]{}));
        screen.findViewById(R.id.tab_buying).performClick();
        assertText("Buy LTC", screen, R.id.btn_buying_sale);

        // an amount pasted over the field's text keeps its point and loses only the decimals past four
        EditText amount = screen.findViewById(R.id.et_coin_num);
        // The field first holds text with a point, and the replacement covers all of it, as a
        // paste would.
        amount.setText("1.5");
        amount.getText().replace(0, amount.length(), "2.123456");
        // The amount is truncated, not rounded: 2.123456 kept to four decimals is 2.1234, where
        // rounding would give 2.1235.
        assertEquals("2.1234", amount.getText().toString());
    }
}
