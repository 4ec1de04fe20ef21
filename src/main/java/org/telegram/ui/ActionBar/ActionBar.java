/*
 * Builds the fixed-height bar that heads each fragment and routes taps from its parts to one
 * listener. The title is added in the constructor, while the back button and the menu are created
 * lazily on first request, each only once. Menu items and the back button report through the
 * listener with their ids, the back button using -1. Search state lives in the menu's items: the
 * bar asks the menu for an open search field, and the menu calls back
 * onSearchFieldVisibilityChanged to hide or show the title.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

/**
 * The bar above each fragment: a back button (item id -1), a centred title and the menu on the right. An open
 * search field takes the place of the title and the other items.
 */
public class ActionBar extends FrameLayout {

    public static class ActionBarMenuOnItemClick {
        public void onItemClick(int id) {
        }
    }

    ImageView backButtonImageView;
    TextView titleTextView;
    ActionBarMenu menu;
    ActionBarMenuOnItemClick actionBarMenuOnItemClick;

    public ActionBar(Context context) {
        super(context);
        setBackgroundColor(Theme.getColor(Theme.key_actionBarDefault));
        setCastShadows(true);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setGravity(Gravity.CENTER);
        // The 56dp side margins keep the centred title clear of the 48dp back button on the left
        // and leave the same room on the right.
        addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 56, 0, 56, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored and the bar always measures 48dp high, while the
        // width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void setBackButtonImage(int resId) {
        // Only the first call builds and adds the button; later calls just swap its image, so the
        // bar never holds two back buttons.
        if (backButtonImageView == null) {
            backButtonImageView = new ImageView(getContext());
            backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
            backButtonImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a search is open the back button only closes it, and the listener
                    // hears -1 only when no search field is open.
                    if (isSearchFieldVisible()) {
                        closeSearchField();
                    } else if (actionBarMenuOnItemClick != null) {
                        actionBarMenuOnItemClick.onItemClick(-1);
                    }
                }
            });
            addView(backButtonImageView, LayoutHelper.createFrame(48, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 0));
        }
        backButtonImageView.setImageResource(resId);
    }

    public View getBackButton() {
        return backButtonImageView;
    }

    public ActionBarMenu createMenu() {
        // Repeated calls return the same menu, so items added earlier stay in place.
        if (menu == null) {
            menu = new ActionBarMenu(getContext(), this);
            addView(menu, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP, 0, 0, 0, 0));
        }
        return menu;
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    public void setCastShadows(boolean value) {
        setElevation(value ? AndroidUtilities.dp(2) : 0);
    }

    public boolean isSearchFieldVisible() {
        // Without a menu there can be no open search field, so this is false until createMenu has
        // run.
        return menu != null && menu.openSearchItem() != null;
    }

    public void closeSearchField() {
        closeSearchField(true);
    }

    public void closeSearchField(boolean closeKeyboard) {
        // Does nothing when there is no menu or no open item; an item with searchOnly set also
        // ignores the close.
        ActionBarMenuItem item = menu != null ? menu.openSearchItem() : null;
        if (item != null) {
            item.closeSearch(closeKeyboard);
        }
    }

    /**
     * While a search field is open the title and the other menu items give it their place.
     */
    void onSearchFieldVisibilityChanged(boolean visible) {
        titleTextView.setVisibility(visible ? GONE : VISIBLE);
    }

    void onItemClick(int id) {
        if (actionBarMenuOnItemClick != null) {
            actionBarMenuOnItemClick.onItemClick(id);
        }
    }
}
