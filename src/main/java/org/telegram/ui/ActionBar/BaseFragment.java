/*
 * Carries a screen's state between its layout and its own code: the cached view and action bar,
 * the layout it is on, its arguments and the one dialog it shows. The layout sets parentLayout and
 * created, asks getOrCreateView for the view and clears it on destroy, while presentFragment and
 * finishFragment hand stack changes back to the layout. Everything that needs the activity goes
 * through parentLayout, so while the fragment is off a layout these calls do nothing or return
 * null or false.
 */
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

/**
 * A screen shown inside the ActionBarLayout of LaunchActivity: createView builds its view, the layout drives
 * onFragmentCreate, onResume, onPause and onFragmentDestroy.
 */
public class BaseFragment {

    /**
     * Shared counter behind classGuid; each new fragment takes the next value, the first one
     * getting 1.
     */
    private static int lastClassGuid;

    protected View fragmentView;
    protected ActionBarLayout parentLayout;
    protected ActionBar actionBar;
    protected Bundle arguments;
    protected int classGuid;
    protected Dialog visibleDialog;
    boolean created;

    public BaseFragment() {
        classGuid = ++lastClassGuid;
    }

    public BaseFragment(Bundle args) {
        this();
        arguments = args;
    }

    public View createView(Context context) {
        return null;
    }

    public boolean onFragmentCreate() {
        return true;
    }

    public void onFragmentDestroy() {
        // Overrides must call this to dismiss a dialog still on screen when the fragment goes
        // away.
        if (visibleDialog != null && visibleDialog.isShowing()) {
            visibleDialog.dismiss();
        }
        visibleDialog = null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Back key while this fragment is on top; false keeps it on screen.
     */
    public boolean onBackPressed() {
        return true;
    }

    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }

    /**
     * True for the tab screens, while LaunchActivity shows its bottom tab bar.
     */
    public boolean canShowBottomTabLayout() {
        return false;
    }

    protected ActionBar createActionBar(Context context) {
        return new ActionBar(context);
    }

    /**
     * Builds the view (and the action bar) the first time the layout shows this fragment.
     */
    View getOrCreateView(Context context) {
        if (fragmentView == null) {
            // The action bar is built before createView, so createView can already set its title
            // and menu.
            actionBar = createActionBar(context);
            fragmentView = createView(context);
        }
        return fragmentView;
    }

    public boolean presentFragment(BaseFragment fragment) {
        return parentLayout != null && parentLayout.presentFragment(fragment, false);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast);
    }

    public void finishFragment() {
        if (parentLayout != null) {
            parentLayout.removeFragmentFromStack(this);
        }
    }

    public void removeSelfFromStack() {
        finishFragment();
    }

    public Activity getParentActivity() {
        return parentLayout != null ? parentLayout.parentActivity : null;
    }

    /** An alert of the message under the app's name, while the screen is shown. */
    public void showAlert(String message) {
        if (getParentActivity() != null) {
            showDialog(new AlertDialog.Builder(getParentActivity())
                    .setTitle(LocaleController.getString("AppName", R.string.AppName))
                    .setMessage(message)
                    .setPositiveButton(LocaleController.getString("OK", R.string.OK), null).create());
        }
    }

    public Dialog showDialog(Dialog dialog) {
        Activity activity = getParentActivity();
        // Returns null without showing when the fragment has no activity or the activity is
        // finishing.
        if (dialog == null || activity == null || activity.isFinishing()) {
            return null;
        }
        // Only one dialog is kept: a shown one is dismissed before the new one takes its place.
        if (visibleDialog != null && visibleDialog.isShowing()) {
            visibleDialog.dismiss();
        }
        visibleDialog = dialog;
        visibleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // A replaced dialog's dismiss can arrive after the new one is stored; this check
                // keeps it from clearing the new reference.
                if (visibleDialog == d) {
                    visibleDialog = null;
                }
            }
        });
        visibleDialog.show();
        return visibleDialog;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }
}
