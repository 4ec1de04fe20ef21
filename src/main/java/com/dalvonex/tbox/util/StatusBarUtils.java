/*
 * Adjusts the status bar area of an activity and moves views down so they sit below it.
 * getStatusBarHeight reads a platform dimension by reflection and keeps the pixel value in a
 * static field. addMarginTop and addPaddingTop both call it to shift a view by that height.
 * setTranslucentStatus lets content draw beneath the status bar. setStatusBarColor paints the
 * first child of the content frame, so it is usually called alongside one of the two shift
 * methods.
 */
package com.dalvonex.tbox.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

public class StatusBarUtils {
    /**
     * Pixel height shared by every caller, with -1 meaning not read yet. If the lookup throws, it
     * stays -1, so each later call tries the lookup again.
     */
    private static int statusBarHeight = -1;

    private StatusBarUtils() {}

    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight != -1) return statusBarHeight;

        try {
            // The dimension id comes from a field on a nested class of the platform's internal
            // resources. It is then resolved against the given context's resources to get pixels.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field value is turned into an int resource id through its string form.
            int resId = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns -1 if any reflection step failed.
        return statusBarHeight;
    }

    /**
     * 状态栏全透明（只在KITKAT及以上有用）
     * @param activity Activity
     */
    public static void setTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 更改状态栏颜色
     * @param activity Activity
     * @param resId 颜色资源文件id
     */
    public static void setStatusBarColor(Activity activity, int resId) {
        try {
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            // Targets the root of the layout passed to setContentView; when no layout is set yet,
            // nothing is painted. Failures such as a missing content frame are printed and
            // ignored.
            View rootView = contentView.getChildAt(0);

            if (rootView != null) {
                rootView.setBackgroundResource(resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 给 View 的 margin-top 添加一个状态栏高度, 让其处于状态栏底部
     *
     * @param view View 控件
     */
    public static void addMarginTop(View view) {
        if (view == null) return;

        // Only these three layout-param types carry a top margin here. Any other type is left as
        // it is but is still set back below. Example: topMargin 8 with a height of 24 becomes 32.
        int offset = getStatusBarHeight(view.getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
            relativeParams.topMargin += offset;
        } else if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
            linearParams.topMargin += offset;
        } else if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
            frameParams.topMargin += offset;
        }

        // Setting the params back makes the view request a new layout with the changed margin.
        view.setLayoutParams(params);
    }

    /**
     * 给 View 顶部添加一个状态栏高度的 padding-top, 让其显示内容被状态栏往下推
     * @param view View
     */
    public static void addPaddingTop(View view) {
        if (view == null) return;

        // Padding is read first so that only the top side changes. Example: top padding 10, fixed
        // height 48 and a status bar of 24 give top padding 34 and height 72.
        int statusBarHeight = getStatusBarHeight(view.getContext());
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();

        // 给 View 自身加一个状态栏的高度
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A fixed height grows by the same amount as the top padding, so the area left for content
        // keeps its size; wrap_content and match_parent stay. This is not idempotent either.
        if (params.height >= 0) {
            params.height += statusBarHeight;
        }
        view.setLayoutParams(params);

        // 并将当前布局往下移一个状态栏的高度
        view.setPadding(left, top + statusBarHeight, right, bottom);
    }
}
