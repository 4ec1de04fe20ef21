/*
 * Lines up icon and text items inside the action bar and finds which of them has its search field
 * open. Items reach the bar through parentActionBar, and setSearchFieldVisibility hides this menu
 * together with the title while a field is shown. The search-only mode builds one item that is
 * opened at once and marked so it cannot be closed.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.widget.LinearLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.EditTextBoldCursor;

/**
 * The items on the right of an action bar. showOnlySearchView turns the bar into a search field that stays open.
 */
public class ActionBarMenu extends LinearLayout {

    public static class ActionBarMenuSearchListener extends ActionBarMenuItem.ActionBarMenuItemSearchListener {
    }

    final ActionBar parentActionBar;
    private ActionBarMenuItem onlySearchItem;

    ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        setOrientation(HORIZONTAL);
        parentActionBar = actionBar;
    }

    public ActionBarMenuItem addItem(int id, int icon) {
        // Icon items are 48dp wide unless addItemWithWidth is given another width in pixels.
        return addItemWithWidth(id, icon, AndroidUtilities.dp(48));
    }

    public ActionBarMenuItem addItemWithWidth(int id, int icon, int width) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, id);
        item.setIconView(icon);
        addView(item, new LayoutParams(width, LayoutParams.MATCH_PARENT));
        return item;
    }

    public ActionBarMenuItem addItem(int id, String text) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, id);
        item.setTextView(text);
        addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return item;
    }

    public ActionBarMenu showOnlySearchView(int hintResId) {
        onlySearchItem = new ActionBarMenuItem(getContext(), this, 0);
        // Order matters: setIsSearchField builds the field that the hint and openSearch need, and
        // searchOnly is set only after opening, since closeSearch ignores a search-only item.
        onlySearchItem.setIsSearchField(true);
        onlySearchItem.getSearchField().setHint(hintResId);
        onlySearchItem.openSearch();
        onlySearchItem.searchOnly = true;
        return this;
    }

    public void setActionBarSearchListener(ActionBarMenuSearchListener listener) {
        if (onlySearchItem != null) {
            onlySearchItem.setActionBarMenuItemSearchListener(listener);
            // The field was opened before this listener existed, so it missed the expand and hears
            // it here; without showOnlySearchView the listener is not stored.
            listener.onSearchExpand();
        }
    }

    public EditTextBoldCursor getSearchField() {
        return onlySearchItem != null ? onlySearchItem.getSearchField() : null;
    }

    public void fastSearchText(String text) {
        EditTextBoldCursor field = getSearchField();
        if (field != null) {
            // text must not be null; as the field is visible, setting it also reaches the
            // listener's onTextChanged.
            field.setText(text);
            field.setSelection(text.length());
        }
    }

    ActionBarMenuItem openSearchItem() {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is added by the addItem methods, which is why the cast holds.
            ActionBarMenuItem item = (ActionBarMenuItem) getChildAt(i);
            if (item.isSearchOpen()) {
                return item;
            }
        }
        return null;
    }

    void setSearchFieldVisibility(boolean visible) {
        setVisibility(visible ? GONE : VISIBLE);
        parentActionBar.onSearchFieldVisibilityChanged(visible);
    }
}
