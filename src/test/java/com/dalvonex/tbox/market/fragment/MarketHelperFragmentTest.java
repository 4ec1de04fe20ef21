/*
 * Checks the market screen's price assistant against the stub server. openHelper likes two pairs
 * on the server for a user, signs that user in, follows the markets link, opens the assistant from
 * the action bar and waits until the favourites show. Each row's notice switch is read and clicked
 * through its tv_gains view, and every click is checked both on the row's label and in the
 * server's notices set for that user. The limit test fills that set before the screen opens, so
 * the server refuses one more.
 */
package com.dalvonex.tbox.market.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.signIn;
import static org.telegram.ui.Screens.waitFor;

import com.dalvonex.tbox.market.MarketScreens;
import com.dalvonex.tbox.market.infoApi.entry.RefreshLikeListEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.messenger.R;

import java.util.Arrays;

/**
 * The price assistant from the market screen: the server's helper text over the favourites, and their price
 * notices turned on and off on the server, up to its limit of five.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketHelperFragmentTest extends MarketScreens {

    /**
     * The user id picks both the server account and the phone, which is the fixed prefix followed
     * by the id. ethusdt is liked after btcusdt, so the wait expects ETH before BTC, the last
     * liked first.
     */
    private void openHelper(int user) throws Exception {
        server.market.like(String.valueOf(user), "btcusdt", true);
        server.market.like(String.valueOf(user), "ethusdt", true);
        signIn("86138000" + user, user);
        launch();
        openMarketsLink();
        // Menu item 1 opens the assistant; item 0 opens the coin search.
        top().getActionBar().createMenu().getChildAt(1).performClick();
        assertTrue(top() instanceof MarketHelperFragment);
        waitFor("the favourites", () -> symbolLists().contains(Arrays.asList("ETH", "BTC")));
    }

    /**
     * The switch's label reads Notify me while the notice is off and Turn off while it is on.
     */
    private String noticeSwitch(String base) {
        return text(symbolRow(base), R.id.tv_gains);
    }

    @Test
    public void noticesGoOnAndOffOnTheServer() throws Exception {
        openHelper(37001);
        assertText("Let the price assistant watch your favourites", activity.getWindow().getDecorView(), R.id.tv_title);
        assertEquals("Notify me", noticeSwitch("BTC"));

        symbolRow("BTC").findViewById(R.id.tv_gains).performClick();
        waitFor("the notice on", () -> "Turn off".equals(noticeSwitch("BTC")));
        assertEquals(Arrays.asList("btcusdt"), Arrays.asList(server.market.notices.get("37001").toArray()));

        symbolRow("BTC").findViewById(R.id.tv_gains).performClick();
        waitFor("the notice off", () -> "Notify me".equals(noticeSwitch("BTC")));
        assertTrue(server.market.notices.get("37001").isEmpty());

        // a pair without trades, liked from its market, takes the first row: no price of the row's last pair, its own switch
        server.market.like("37001", "ltcbtc", true);
        // Posting the event reloads the favourites, which puts the pair just liked on the server
        // at the head of the list.
        EventBus.getDefault().post(new RefreshLikeListEvent(true));
        waitFor("the new favourite", () -> symbolLists().contains(Arrays.asList("LTC", "ETH")));
        assertEquals("", text(symbolRow("LTC"), R.id.tv_price_precision));
        symbolRow("LTC").findViewById(R.id.tv_gains).performClick();
        waitFor("its notice on", () -> "Turn off".equals(noticeSwitch("LTC")));
    }

    @Test
    public void aNoticeOverTheLimitIsRefused() throws Exception {
        // Five notices set straight on the server, for pairs outside the favourites, fill the
        // limit, so turning on ETH would make six.
        for (String symbol : Arrays.asList("ethbtc", "eosbtc", "ltcbtc", "eoseth", "xrpeth")) {
            server.market.notice("37002", symbol, true);
        }
        openHelper(37002);
        symbolRow("ETH").findViewById(R.id.tv_gains).performClick();
        waitFor("the limit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("You have reached the maximum number of price notices",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused row keeps its off label, and the server still holds exactly the five.
        assertEquals("Notify me", noticeSwitch("ETH"));
        assertEquals(5, server.market.notices.get("37002").size());
    }
}
