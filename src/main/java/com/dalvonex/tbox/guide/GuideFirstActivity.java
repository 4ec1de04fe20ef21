/*
 * Runs a full-screen first-run guide where the user picks one of two knowledge levels, or skips,
 * before reaching the chat list. Confirming writes the chosen level to the "mainconfig"
 * preferences and then follows the same exit as skipping: it leaves full-screen, replaces this
 * fragment with DialogsActivity, posts mainUserInfoChanged, reports a phase through
 * GuideAPIManager, uploads launch statistics for the current user's phone and adds the bot and
 * default groups. The GuideAPIManager callback is registered in createView and removed from inside
 * itself once the phase answer arrives.
 */
package com.dalvonex.tbox.guide;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvonex.tbox.contact.api.UrlConstants;
import com.dalvonex.tbox.contact.api.entity.Result;
import com.dalvonex.tbox.guide.api.GuideAPICallback;
import com.dalvonex.tbox.guide.api.GuideAPIManager;
import com.dalvonex.tbox.statistics.api.StatisticsTagAPIManager;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.DialogsActivity;

public class GuideFirstActivity extends BaseFragment implements View.OnClickListener {

    /**
     * Values stored under "knownledgelevel"; getCurSelLevel maps the selected button to one of
     * them.
     */
    public static final int LEVEL_GOD = 1;
    public static final int LEVEL_NEW = 0;
    public static final int LEVEL_UNKNOWN = -1;
    private Button mRBNew;
    private Button mRBGod;
    private Button mBtnGotoTbox;
    private TextView mTvNext;
    static final String REQUEST_URL = UrlConstants.HOST + "user/label/hots";

    GuideAPIManager mGuideAPIManager = GuideAPIManager.getInstance();
    GuideAPICallback mGuideAPICallback = new GuideAPICallback() {

        @Override
        public void onSetUserPhaseFinish(Result result, String mobileStr, int phase) {
            if (result != null) {
                // A null result skips saving but still falls through to unregistering below.
                UserPhaseData.savePhase(mobileStr,phase);
            }
            // The phase is reported as the guide closes, so the callback outlives the fragment until this answer.
            final GuideAPICallback callback = this;
            // Removal is posted to the UI thread rather than done inside this callback invocation.
            AndroidUtilities.runOnUIThread(() -> mGuideAPIManager.unregisterCallback(callback));
        }

        @Override
        public void onError(int errorCode, String errorMsg) {

        }
    };

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(context, R.layout.layout_guide_first, null);

        mTvNext = (TextView) fragmentView.findViewById(R.id.tv_next);
        mTvNext.setOnClickListener(this);

        mRBNew = (Button) fragmentView.findViewById(R.id.rb_new);
        mRBGod = (Button) fragmentView.findViewById(R.id.rb_god);
        mRBNew.setOnClickListener(this);
        mRBGod.setOnClickListener(this);
        // With New preselected and setCurSelectBtn keeping exactly one button selected,
        // getCurSelLevel returns LEVEL_NEW or LEVEL_GOD from this screen.
        mRBNew.setSelected(true);
        mBtnGotoTbox = (Button) fragmentView.findViewById(R.id.btn_goto_tbox);
        mBtnGotoTbox.setOnClickListener(this);
        // Both exit paths in onClick clear this flag before presenting DialogsActivity, so the
        // chat list is not left full-screen.
        getParentActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must be registered before setUserPhase is called in onClick, or the phase answer is not
        // delivered here.
        mGuideAPIManager.registerCallback(mGuideAPICallback);
        return fragmentView;
    }

    @Override
    protected ActionBar createActionBar(Context context) {
        ActionBar actionBar = super.createActionBar(context);
        // The guide layout supplies its own controls, so the inherited bar is hidden.
        actionBar.setVisibility(View.GONE);
        return actionBar;
    }


    @Override
    public void onClick(View v) {
        if (v == mBtnGotoTbox) {
            // commit() writes synchronously, so the level is stored before navigation starts; the
            // value here is 0 for new or 1 for experienced.
            ApplicationLoader.applicationContext.getSharedPreferences("mainconfig",
                    Activity.MODE_PRIVATE).edit().putInt("knownledgelevel", getCurSelLevel()).commit();

            getParentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The second argument removes this guide from the stack, so back does not return to
            // it.
            presentFragment(new DialogsActivity(null), true);
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.mainUserInfoChanged);
            TLRPC.User user = UserConfig.getCurrentUser();
            // LEVEL_NEW maps to phase 0. Any other level, including LEVEL_UNKNOWN, maps to phase 2.
            setUserPhaseRequest(getCurSelLevel() == LEVEL_NEW ? UserPhaseData.PHASE_ZERO : UserPhaseData.PHASE_TWO);
            if (user != null) {
                StatisticsTagAPIManager.newInstance(getParentActivity()).uploadUserHandlerInfo(StatisticsTagAPIManager.AT_LAUNCH,user.phone);
            }
            DialogsActivity.addBot();
            DialogsActivity.addDefaultGroupsToDialogs();

        } else if (mRBNew == v) {
            setCurSelectBtn(v);
        } else if (mRBGod == v) {
            setCurSelectBtn(v);
        } else if (v == mTvNext) {
            // Skip path: the same steps as confirming, but no level is stored and the phase is
            // always 2.
            getParentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            presentFragment(new DialogsActivity(null), true);
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.mainUserInfoChanged);
            TLRPC.User user = UserConfig.getCurrentUser();
            setUserPhaseRequest(UserPhaseData.PHASE_TWO);
            if (user != null) {
                StatisticsTagAPIManager.newInstance(getParentActivity()).uploadUserHandlerInfo(StatisticsTagAPIManager.AT_LAUNCH,user.phone);
            }
            DialogsActivity.addBot();
            DialogsActivity.addDefaultGroupsToDialogs();
        }
    }

    private void setUserPhaseRequest(int phase) {
        // Only the phase is sent; the manager supplies the mobile string back in
        // onSetUserPhaseFinish, which keys the saved value.
        mGuideAPIManager.setUserPhase(phase);
    }

    /**
     * Returns LEVEL_UNKNOWN only if neither button is selected.
     */
    private int getCurSelLevel() {
        if (mRBNew.isSelected()) {
            return LEVEL_NEW;
        }

        if (mRBGod.isSelected()) {
            return LEVEL_GOD;
        }
        return LEVEL_UNKNOWN;
    }


    private void setCurSelectBtn(View view) {
        // Clicking the already-selected button changes nothing; otherwise both are cleared and
        // only the clicked one is selected.
        if (view.isSelected()) {
            return;
        }
        mRBNew.setSelected(false);
        mRBGod.setSelected(false);
        view.setSelected(true);
    }
}
