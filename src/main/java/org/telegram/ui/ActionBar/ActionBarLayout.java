/*
 * Keeps an ordered stack of fragments whose last entry is the one on screen, and rebuilds the
 * screen whenever the top changes. Every change follows the same order: the old top is paused, the
 * stack is edited, fragments leaving it are destroyed, and showTop lays out the new top's action
 * bar above its view, resumes it and runs the onStackChanged callback. The resumed flag mirrors
 * the activity, so fragments are resumed and paused only while the activity is in the foreground.
 * create and destroy keep a fragment's created flag, parentLayout and cached view in step.
 */
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The fragment stack of LaunchActivity: shows the top fragment (its action bar above its view) and drives the
 * fragments' life cycle as they are presented, finished and removed.
 */
public class ActionBarLayout extends FrameLayout {

    public ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    Activity parentActivity;
    private boolean resumed;
    private final Runnable onStackChanged;

    public ActionBarLayout(Activity activity, Runnable onStackChanged) {
        super(activity);
        parentActivity = activity;
        this.onStackChanged = onStackChanged;
    }

    public BaseFragment getLastFragment() {
        return fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
    }

    private boolean create(BaseFragment fragment) {
        fragment.parentLayout = this;
        // A fragment already created, such as one kept by showRootFragment, is attached again
        // without a second onFragmentCreate.
        if (!fragment.created) {
            if (!fragment.onFragmentCreate()) {
                return false;
            }
            fragment.created = true;
        }
        return true;
    }

    private void destroy(BaseFragment fragment) {
        fragment.onFragmentDestroy();
        fragment.created = false;
        fragment.parentLayout = null;
        // a fragment created again builds a new view
        fragment.fragmentView = null;
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        // Rejects null, a fragment already on the stack, and one whose onFragmentCreate returns
        // false; in these cases the stack and screen are left as they were.
        if (fragment == null || fragmentsStack.contains(fragment) || !create(fragment)) {
            return false;
        }
        BaseFragment last = getLastFragment();
        pauseTop();
        fragmentsStack.add(fragment);
        // The old top is removed only after the new one is added, so the stack is never empty in
        // between; e.g. stack A, B with presentFragment(C, true) becomes A, B, C, then A, C, and C
        // is shown.
        if (removeLast && last != null) {
            fragmentsStack.remove(last);
            destroy(last);
        }
        showTop();
        return true;
    }

    /**
     * Makes the fragment the only one on the stack; the others are destroyed, except those kept (LaunchActivity
     * keeps its tab screens).
     */
    public void showRootFragment(BaseFragment fragment, BaseFragment... kept) {
        pauseTop();
        // Walks from the end so removing by index does not shift entries still to be visited.
        for (int i = fragmentsStack.size() - 1; i >= 0; i--) {
            BaseFragment old = fragmentsStack.remove(i);
            if (old != fragment && !java.util.Arrays.asList(kept).contains(old)) {
                destroy(old);
            }
        }
        // If onFragmentCreate fails the stack stays empty and showTop shows nothing.
        if (create(fragment)) {
            fragmentsStack.add(fragment);
        }
        showTop();
    }

    public void removeFragmentFromStack(BaseFragment fragment) {
        boolean wasTop = fragment == getLastFragment();
        if (wasTop) {
            pauseTop();
        }
        // A fragment not on the stack is not destroyed; one below the top is destroyed without
        // touching the screen.
        if (fragmentsStack.remove(fragment)) {
            destroy(fragment);
        }
        if (wasTop) {
            showTop();
        }
    }

    /**
     * The back key: closes an open search field, then the top fragment. False when only the root is left, so the
     * activity handles it.
     */
    public boolean onBackPressed() {
        BaseFragment top = getLastFragment();
        if (top == null) {
            return false;
        }
        if (top.actionBar != null && top.actionBar.isSearchFieldVisible()) {
            top.actionBar.closeSearchField();
            return true;
        }
        // With one fragment left the key goes to the activity, but only after an open search field
        // has had its chance.
        if (fragmentsStack.size() < 2) {
            return false;
        }
        if (top.onBackPressed()) {
            removeFragmentFromStack(top);
        }
        return true;
    }

    public void onResume() {
        resumed = true;
        if (getLastFragment() != null) {
            getLastFragment().onResume();
        }
    }

    public void onPause() {
        // pauseTop checks the resumed flag, so it must run before the flag is cleared.
        pauseTop();
        resumed = false;
    }

    /**
     * Destroys the fragments on the stack and those kept off it that were created.
     */
    public void onDestroy(BaseFragment... kept) {
        for (int i = fragmentsStack.size() - 1; i >= 0; i--) {
            destroy(fragmentsStack.remove(i));
        }
        for (BaseFragment fragment : kept) {
            // Only created fragments are destroyed, so kept screens that were never shown get no
            // onFragmentDestroy.
            if (fragment != null && fragment.created) {
                destroy(fragment);
            }
        }
        removeAllViews();
    }

    private void pauseTop() {
        if (resumed && getLastFragment() != null) {
            getLastFragment().onPause();
        }
    }

    private void showTop() {
        // The previous page is dropped first; its action bar and view stay cached in their
        // fragment.
        removeAllViews();
        BaseFragment top = getLastFragment();
        if (top != null) {
            // This also builds the action bar on first show, so top.actionBar is set before it is
            // added below.
            View view = top.getOrCreateView(parentActivity);
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            page.addView(detach(top.actionBar), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (view != null) {
                page.addView(detach(view), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            }
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (resumed) {
                top.onResume();
            }
        }
        if (onStackChanged != null) {
            onStackChanged.run();
        }
    }

    private static View detach(View view) {
        // A view can have only one parent, and a cached action bar or view may still sit in an
        // older page, which would make addView throw.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }
}
