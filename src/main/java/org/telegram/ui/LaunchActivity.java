package org.telegram.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvonex.tbox.discover.fragment.DiscoverFragment;
import com.dalvonex.tbox.guide.GuideFirstActivity;
import com.dalvonex.tbox.guide.SimulationPageActivity;
import com.dalvonex.tbox.guide.UserPhaseData;
import com.dalvonex.tbox.guide.api.GuideAPICallback;
import com.dalvonex.tbox.guide.api.GuideAPIManager;
import com.dalvonex.tbox.guide.api.entity.UserPhaseResult;
import com.dalvonex.tbox.login.LoginActivityEx;
import com.dalvonex.tbox.market.fragment.MarketsFragment;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.ui.widget.TabView;
import com.dalvonex.tbox.web.BrowserActivity;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * The launcher: the fragment stack above a bottom tab bar (the chats tab and the Discover tab). The bar shows
 * while the top fragment allows it. tbox:// links, which arrive through LaunchActivityTransparent, are routed here.
 */
public class LaunchActivity extends FragmentActivity implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Holds the fragment stack; its Runnable, set in onCreate, decides whether the tab bar is
     * visible.
     */
    private ActionBarLayout actionBarLayout;
    private LinearLayout tabBar;
    /**
     * Both arrays are indexed by tab, with 0 for chats and 1 for Discover, matching the titles
     * array and createTabFragment.
     */
    private final TabView[] tabViews = new TabView[2];
    private final BaseFragment[] tabFragments = new BaseFragment[2];
    /** Whether the chats tab's screen was made for an activated user. */
    private boolean chatsTabActivated;
    /** The server's guide phase of an account that logged in with none here: kept, or, held by neither, the guide. */
    private final GuideAPICallback phaseCallback = new GuideAPICallback() {
        @Override
        public void onGetUserPhaseFinish(UserPhaseResult result, String userId) {
            onPhase(userId, result.getPhase());
        }

        @Override
        public void onError(int code, String msg) {
            // Any error is treated as "no phase", so the guide is shown; the null userId is never
            // used on that branch.
            onPhase(null, UserPhaseData.PHASE_NO_SET);
        }

        /** Runs once the manager has gone through its callbacks: the guide joins them, which would fail mid-way. */
        private void onPhase(String userId, int phase) {
            AndroidUtilities.runOnUIThread(() -> {
                // The callback unregisters itself first, so each registration handles exactly one
                // answer.
                GuideAPIManager.getInstance().unregisterCallback(this);
                if (phase != UserPhaseData.PHASE_NO_SET) {
                    UserPhaseData.savePhase(userId, phase);
                } else {
                    // The guide becomes the only root in place of the stack; the tab roots are
                    // still passed as the array.
                    actionBarLayout.showRootFragment(new GuideFirstActivity(), tabFragments);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarLayout = new ActionBarLayout(this, new Runnable() {
            @Override
            public void run() {
                // An empty stack hides the bar, as does a top fragment that refuses it.
                BaseFragment top = actionBarLayout.getLastFragment();
                tabBar.setVisibility(top != null && top.canShowBottomTabLayout() ? View.VISIBLE : View.GONE);
            }
        });
        tabBar = new LinearLayout(this);
        tabBar.setBackgroundColor(Color.WHITE);
        int[] titles = {R.string.tabChat, R.string.discover};
        for (int i = 0; i < tabViews.length; i++) {
            // The loop index is copied into a final local so each click listener switches to its
            // own tab.
            final int index = i;
            tabViews[i] = new TabView(this);
            tabViews[i].setText(getString(titles[i]));
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab(index);
                }
            });
            // Zero width with weight 1 splits the bar evenly between the two tabs.
            tabBar.addView(tabViews[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // A weight of 1 with zero height gives the stack all the height the fixed 50dp bar leaves.
        root.addView(actionBarLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(tabBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(50)));
        setContentView(root);
        // The chats tab is shown before handleIntent runs, so a resolve or join link has a top
        // fragment to pass.
        switchTab(0);
        handleIntent(getIntent());
        // Both observers are removed again in onDestroy.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.appDidLogout);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.mainUserInfoChanged);
    }

    /**
     * appDidLogout (performLogout: a sign-out, or a screen asking a user who is not activated to log in) shows the
     * login screen; mainUserInfoChanged after a finished login shows the chats tab. Either way a chats tab made for
     * the other state is made anew.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        boolean activated = UserConfig.isClientActivated();
        // The chats tab is rebuilt only if it exists and was made for the other state. After a
        // login, for example, activated is true while chatsTabActivated is false, so the
        // simulation page is replaced by DialogsActivity.
        if (tabFragments[0] != null && chatsTabActivated != activated) {
            BaseFragment old = tabFragments[0];
            tabFragments[0] = null;
            // The old root is destroyed here only when it is no longer on the stack.
            if (!actionBarLayout.fragmentsStack.contains(old)) {
                old.onFragmentDestroy();
            }
            // This also selects the chats tab even when Discover was showing, and it records the
            // new chatsTabActivated.
            switchTab(0);
            // a login finished: for an account that has not been through the first-run guide here, the server is asked
            if (activated && UserPhaseData.getPhase(UserConfig.getCurrentUser().phone) == UserPhaseData.PHASE_NO_SET) {
                // The stored phase is looked up by the current user's phone. The callback is
                // registered before the request, so an answer cannot arrive unheard.
                GuideAPIManager.getInstance().registerCallback(phaseCallback);
                GuideAPIManager.getInstance().getUserPhase();
            }
        }
        // A second login screen is never pushed on top of one already shown.
        if (id == NotificationCenter.appDidLogout && !(actionBarLayout.getLastFragment() instanceof LoginActivityEx)) {
            actionBarLayout.presentFragment(new LoginActivityEx(), false);
        }
    }

    /**
     * Shows the tab's screen in place of the whole stack; each tab keeps its screen.
     */
    private void switchTab(int index) {
        // A tab's root is created once and reused until didReceivedNotification clears the chats
        // entry.
        if (tabFragments[index] == null) {
            tabFragments[index] = createTabFragment(index);
            if (index == 0) {
                // The state is recorded when the root is created; it is the value
                // didReceivedNotification compares against.
                chatsTabActivated = UserConfig.isClientActivated();
            }
        }
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setChecked(i == index);
        }
        // The selected root replaces the whole stack, so any screens pushed over the previous tab
        // are gone.
        actionBarLayout.showRootFragment(tabFragments[index], tabFragments);
        // The simulation page refreshes its message data on every switch to it, not only the
        // first.
        if (tabFragments[index] instanceof SimulationPageActivity) {
            ((SimulationPageActivity) tabFragments[index]).setRefreshMsgData();
        }
    }

    // The chats tab is DialogsActivity for an activated user and com.dalvonex.tbox.guide.SimulationPageActivity for
    // one who is not; the Discover tab is com.dalvonex.tbox.discover.fragment.DiscoverFragment.
    private BaseFragment createTabFragment(int index) {
        // Both wallet requests fire every time an activated chats root is created: at launch and
        // after each rebuild.
        if (index == 0 && UserConfig.isClientActivated()) {
            // a signed-in user's app starts (at launch or after a login): the wallet's coins and the candy campaign
            RedPacketAPIManager.get().getAllCoins();
            RedPacketAPIManager.get().getSignRedPktFissionEntr();
            return new DialogsActivity(null);
        }
        if (index == 0) {
            return new SimulationPageActivity();
        }
        // Any index other than 0 yields the Discover screen.
        return new DiscoverFragment();
    }

    public void showRedDot(int index, int count) {
        // Only 0 and 1 are valid indexes; anything else throws ArrayIndexOutOfBoundsException.
        tabViews[index].showRedDot(true, count);
    }

    private void handleIntent(Intent intent) {
        // Only ACTION_VIEW intents carry a link; a null intent or any other action gives null data
        // and is ignored.
        Uri data = intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getData() : null;
        // The scheme must be exactly "tbox" and a host must be present; everything else is
        // dropped.
        if (data == null || !"tbox".equals(data.getScheme()) || data.getHost() == null) {
            return;
        }
        // Hosts not listed fall through the switch and do nothing.
        switch (data.getHost()) {
            case "upush_dialogs":
                switchTab(0);
                break;
            case "resolve":
                MessagesController.getInstance().openByUserName(data.getQueryParameter("domain"), actionBarLayout.getLastFragment());
                break;
            case "join":
                MessagesController.getInstance().importChatInvite(data.getQueryParameter("invite"), actionBarLayout.getLastFragment());
                break;
            case "upush_url":
                // The URL comes from the "urlDetail" extra, not from the link itself.
                BrowserActivity.openUrl(this, intent.getStringExtra("urlDetail"));
                break;
            case "upush_markets":
                actionBarLayout.presentFragment(new MarketsFragment(), false);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this link instead of the launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the top fragment; nothing is sent when the stack is empty.
        BaseFragment top = actionBarLayout.getLastFragment();
        if (top != null) {
            top.onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The stack handles back first; only when it declines does the default behaviour finish
        // the activity.
        if (!actionBarLayout.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionBarLayout.onResume();
        // Resuming onto the simulation page refreshes its message data, as switchTab does.
        if (actionBarLayout.getLastFragment() instanceof SimulationPageActivity) {
            ((SimulationPageActivity) actionBarLayout.getLastFragment()).setRefreshMsgData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        actionBarLayout.onPause();
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.appDidLogout);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.mainUserInfoChanged);
        // Unregistering covers a phase request that is still pending when the activity goes away.
        GuideAPIManager.getInstance().unregisterCallback(phaseCallback);
        actionBarLayout.onDestroy(tabFragments);
        super.onDestroy();
    }
}
