package com.dalvonex.tbox.market.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.signIn;
import static org.telegram.ui.Screens.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.dalvonex.tbox.market.MarketScreens;
import com.dalvonex.tbox.market.fragment.MarketFragment;
import com.dalvonex.tbox.market.fragment.TransactionNoticeFragment;
import com.dalvonex.tbox.redpacket.activity.ResetPayPasswordActivity;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.R;

/**
 * J38: from a pair's market, the pay-password check without a pay password shows the trading terms; accepted, they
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
        assertEquals("请先同意使用条款", ShadowToast.getTextOfLatestToast());
        ((CheckBox) terms.findViewById(R.id.ck_select)).setChecked(true);
        terms.findViewById(R.id.tv_create).performClick();

        ShadowActivity.IntentForResult setPassword = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ResetPayPasswordActivity.class.getName(), setPassword.intent.getComponent().getClassName());
        assertFalse(setPassword.intent.getBooleanExtra("resetPassword", true));
        shadowOf(activity).receiveResult(setPassword.intent, Activity.RESULT_OK, null);
        assertTrue(top() instanceof MarketTransactionsFragment);

        // the buy tab takes the best ask of the server's book as its price
        final RecyclerView book = screen.findViewById(R.id.depth_list);
        waitFor("the trade form", () -> "6520.00".equals(text(screen, R.id.tv_current_price))
                && "6530.00".equals(text(screen, R.id.et_coin_price)) && book.getChildCount() == 5);
        assertText("Buy BTC", screen, R.id.btn_buying_sale);
        assertText("Available 12.95336700 USDT", screen, R.id.tv_available_coin);

        screen.findViewById(R.id.tab_sale).performClick();
        assertText("6510.00", screen, R.id.et_coin_price);
        assertText("Sell BTC", screen, R.id.btn_buying_sale);
    }
}
