/*
 * Starts the process: publishes the application context, then initializes the API managers, the
 * market socket, the wallet listener and the login reminders in a fixed order.
 */
package org.telegram.messenger;

import android.app.Application;
import android.content.Context;

import com.dalvonex.base.ApiHostManager;
import com.dalvonex.tbox.contact.api.GroupTagAPIManager;
import com.dalvonex.tbox.guide.api.GuideAPIManager;
import com.dalvonex.tbox.market.KLineApi.KLineApiManager;
import com.dalvonex.tbox.market.KLineWebSocketManager;
import com.dalvonex.tbox.market.infoApi.MarketInfoApiManager;
import com.dalvonex.tbox.redpacket.RedPacketManager;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.wallet.WalletManager;

public class ApplicationLoader extends Application {

    /**
     * volatile, so other threads see the context written in onCreate.
     */
    public static volatile Context applicationContext;
    /** Wrong pay-password entries in a row; PayPasswordDialog locks input after five. */
    public static int sInputPayPasswordCount;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because dp, getTypeface and the address-book reader all read it.
        applicationContext = getApplicationContext();
        // The API managers keep the application context; they need it before any request is built.
        ApiHostManager.getInstance().init(this);
        RedPacketAPIManager.get().init(this);
        RedPacketManager.get().init(this);
        GuideAPIManager.getInstance().init(this);
        GroupTagAPIManager.get().init(this);
        KLineApiManager.get().init(this);
        MarketInfoApiManager.getInstance().init(this);
        // the market push socket, on the market host setting read now (the screens subscribe their topics)
        KLineWebSocketManager.get().init();
        // the coin list fills from the coins answer: it listens before any screen asks for coins
        WalletManager.get();
        // the daily reminder to log in; AlarmTipReciver shows it only while no user is activated
        AlarmManagerTipUtil.setAlarmTipData(this);
        // shows the login tip again an hour after a logout
        NotificationsController.getInstance();
    }
}
