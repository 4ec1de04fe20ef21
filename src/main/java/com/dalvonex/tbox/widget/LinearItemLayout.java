/*
 * A horizontal row that inflates an icon, a main text and a secondary text into itself, fills them
 * from XML attributes at construction, and lets callers replace each one later through the
 * setters.
 */
package com.dalvonex.tbox.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vm.shadowsocks.R;

/**
 * 水平排版的控件
 */
public class LinearItemLayout extends LinearLayout {
    TextView mTextView;
    TextView mSecondaryTextView;
    ImageView mIcon;

    public LinearItemLayout(Context context) {
        super(context);
        // Every constructor runs init, so the child views exist before any setter can be called.
        init(context, null, 0);
    }

    public LinearItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LinearItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LinearItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passing this as the root attaches the inflated children here, so the findViewById calls
        // below find them.
        inflate(getContext(), R.layout.include_item_linear, this);
        mTextView = findViewById(R.id.txt_item);
        mIcon = findViewById(org.telegram.messenger.R.id.icon_item);
        mSecondaryTextView = findViewById(R.id.secondary_txt_item);

        // Attributes are read by raw position in the LinearItemLayout styleable, so indexes 0, 1,
        // 3 and 4 depend on the attribute order in its declaration.
        TypedArray a = context.obtainStyledAttributes(attrs, org.telegram.messenger.R.styleable.LinearItemLayout, defStyleAttr, 0);

        String text = a.getString(4);
        String secondaryText = a.getString(1);
        // A resource id of 0 means no icon attribute was set, and the layout's own image is then
        // kept.
        int iconId = a.getResourceId(0, 0);
        if (iconId != 0) {
            mIcon.setImageResource(iconId);
        }

        final int defaultTextColor = ContextCompat.getColor(context, R.color.primaryText);
        // Without a color attribute the main text uses the primaryText color.
        int textColor = a.getColor(3, defaultTextColor);
        mTextView.setTextColor(textColor);
        mTextView.setText(text);
        // Without a secondary text attribute the view is explicitly cleared to an empty string.
        if (!TextUtils.isEmpty(secondaryText)) {
            mSecondaryTextView.setText(secondaryText);
        } else {
            mSecondaryTextView.setText("");
        }



        // The TypedArray is returned to the pool after the last read, so it must not be used below
        // this line.
        a.recycle();
    }

    public void setSecondaryText(String secondaryText) {
        mSecondaryTextView.setText(secondaryText);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

}
