/*
 * Holds one menu entry, showing an icon or a text label, and for search items a lazily built
 * search field. A tap either reports the item's id to the action bar or, for a search item, opens
 * the field. The field is added to the action bar rather than to the item, and its visibility is
 * the single record of whether the search is open; openSearch and closeSearch change it together
 * with the menu and title, then tell the listener. searchOnly makes closing a no-op.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;

/**
 * An icon or text item of the action bar menu. A search item opens its search field over the action bar when
 * tapped; the back button or closeSearchField closes it again.
 */
public class ActionBarMenuItem extends FrameLayout {

    public static class ActionBarMenuItemSearchListener {
        public void onSearchExpand() {
        }

        public void onSearchCollapse() {
        }

        public void onTextChanged(EditText editText) {
        }

        public void onSearchPressed(EditText editText) {
        }
    }

    private final ActionBarMenu parentMenu;
    private ImageView iconView;
    private TextView textView;
    private EditTextBoldCursor searchField;
    private ActionBarMenuItemSearchListener listener;
    private boolean isSearchField;
    boolean searchOnly;

    ActionBarMenuItem(Context context, ActionBarMenu menu, final int id) {
        super(context);
        parentMenu = menu;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search item never reports its id; the tap only opens its field.
                if (isSearchField) {
                    openSearch();
                } else {
                    parentMenu.parentActionBar.onItemClick(id);
                }
            }
        });
    }

    void setIconView(int resId) {
        iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        addView(iconView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        setIcon(resId);
    }

    void setTextView(CharSequence text) {
        textView = new TextView(getContext());
        textView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        setText(text);
    }

    public void setIcon(int resId) {
        // A zero resource id, or an item built with text instead of an icon, leaves the icon
        // unchanged.
        if (iconView != null && resId != 0) {
            iconView.setImageResource(resId);
        }
    }

    public void setText(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public ActionBarMenuItem setIsSearchField(boolean value) {
        isSearchField = value;
        if (value) {
            // Builds the field now, so openSearch finds it ready.
            getSearchField();
        }
        return this;
    }

    public ActionBarMenuItem setActionBarMenuItemSearchListener(ActionBarMenuItemSearchListener listener) {
        this.listener = listener;
        return this;
    }

    public EditTextBoldCursor getSearchField() {
        if (searchField == null) {
            searchField = new EditTextBoldCursor(getContext());
            searchField.setSingleLine(true);
            searchField.setBackground(null);
            searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            searchField.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
            searchField.setHintTextColor(Theme.getColor(Theme.key_actionBarDefaultSearchPlaceholder));
            searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchField.setVisibility(GONE);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text set while the field is hidden is not reported; closeSearch clears the
                    // text before hiding, so the listener hears the empty text just before
                    // onSearchCollapse.
                    if (listener != null && searchField.getVisibility() == VISIBLE) {
                        listener.onTextChanged(searchField);
                    }
                }
            });
            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                    // Any editor action counts as a search press and is consumed by returning
                    // true.
                    if (listener != null) {
                        listener.onSearchPressed(searchField);
                    }
                    AndroidUtilities.hideKeyboard(searchField);
                    return true;
                }
            });
            // The field fills the bar after a 56dp left margin, beside the back button, and stays
            // GONE until openSearch.
            parentMenu.parentActionBar.addView(searchField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 56, 0, 0, 0));
        }
        return searchField;
    }

    boolean isSearchOpen() {
        return searchField != null && searchField.getVisibility() == VISIBLE;
    }

    void openSearch() {
        if (isSearchOpen()) {
            return;
        }
        // Requires the field built by setIsSearchField or getSearchField. The menu and title are
        // hidden before focus and keyboard, and the listener hears the expand last.
        searchField.setVisibility(VISIBLE);
        parentMenu.setSearchFieldVisibility(true);
        searchField.requestFocus();
        AndroidUtilities.showKeyboard(searchField);
        if (listener != null) {
            listener.onSearchExpand();
        }
    }

    void closeSearch(boolean closeKeyboard) {
        // Closing an already closed or search-only field does nothing, so the listener hears each
        // collapse only once.
        if (!isSearchOpen() || searchOnly) {
            return;
        }
        searchField.setText("");
        searchField.setVisibility(GONE);
        parentMenu.setSearchFieldVisibility(false);
        if (closeKeyboard) {
            AndroidUtilities.hideKeyboard(searchField);
        }
        if (listener != null) {
            listener.onSearchCollapse();
        }
    }
}
