/*
 * Three-tab bar (buy, sell, delegate) inflated from a layout into this FrameLayout. Clicking a tab
 * clears the selected state of every tab, marks the clicked tab's label and indicator as selected
 * and visible, and reports position 1, 2 or 3 to the listener. currentPosition holds the last
 * reported tab, so clicks on it are ignored. With no listener set, clicks and setTabViewSelected
 * change nothing, so setOnTabClickListener has to be called first.
 */
package com.dalvonex.tbox.market.transactions.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.telegram.messenger.R;

public class MarketTransTabBar extends FrameLayout implements View.OnClickListener {

    private RelativeLayout tab_buying;
    private TextView tv_buying;
    private View v_indicator_buying;
    private RelativeLayout tab_sale;
    private TextView tv_sale;
    private View v_indicator_sale;
    private RelativeLayout tab_delegation;
    private TextView tv_delegation;
    private View v_indicator_delegation;

    /**
     * Starts at 0, which matches no tab, so the first click on any tab is reported, even on the
     * buy tab that is already shown as selected.
     */
    private int currentPosition = 0;

    private OnTabClickListener onTabClickListener;

    public MarketTransTabBar(Context context) {
        super(context);
        init();
    }

    public MarketTransTabBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 设置监听
     */
    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * 初始化布局方法
     */
    private void init() {
        View v = View.inflate(getContext(), R.layout.market_trans_tab_bar, null);
        tab_buying = v.findViewById(R.id.tab_buying);
        tv_buying = v.findViewById(R.id.tv_buying);
        v_indicator_buying = v.findViewById(R.id.v_indicator_buying);

        tab_sale = v.findViewById(R.id.tab_sale);
        tv_sale = v.findViewById(R.id.tv_sale);
        v_indicator_sale = v.findViewById(R.id.v_indicator_sale);

        tab_delegation = v.findViewById(R.id.tab_delegation);
        tv_delegation = v.findViewById(R.id.tv_delegation);
        v_indicator_delegation = v.findViewById(R.id.v_indicator_delegation);

        //预选中为买入
        tv_buying.setSelected(true);
        // Only the look is preselected: currentPosition stays 0, and the indicator's visibility is
        // left as the layout sets it.
        v_indicator_buying.setSelected(true);

        addView(v);
        initListener();
    }

    /**
     * 初始化点击事件监听
     */
    private void initListener() {
        tab_buying.setOnClickListener(this);
        tab_sale.setOnClickListener(this);
        tab_delegation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Without a listener the click returns before any state changes, so the look and
        // currentPosition stay as they were.
        if (onTabClickListener == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.tab_buying:
                // Clicking the tab that is already current neither redraws it nor reports it
                // again.
                if (currentPosition != 1) {
                    currentPosition = 1;
                    // Every tab is cleared first, so afterwards only the clicked tab is selected.
                    setAllTabNoSelected();
                    tv_buying.setSelected(true);
                    v_indicator_buying.setSelected(true);
                    v_indicator_buying.setVisibility(VISIBLE);

                    // The listener is called after the look has been updated and currentPosition
                    // has been set.
                    onTabClickListener.onClick(currentPosition);
                }
                break;
            case R.id.tab_sale:
                if (currentPosition != 2) {
                    currentPosition = 2;
                    setAllTabNoSelected();
                    tv_sale.setSelected(true);
                    v_indicator_sale.setSelected(true);
                    v_indicator_sale.setVisibility(VISIBLE);

                    onTabClickListener.onClick(currentPosition);
                }
                break;

            case R.id.tab_delegation:
                if (currentPosition != 3) {
                    currentPosition = 3;
                    setAllTabNoSelected();
                    tv_delegation.setSelected(true);
                    v_indicator_delegation.setSelected(true);
                    v_indicator_delegation.setVisibility(VISIBLE);

                    onTabClickListener.onClick(currentPosition);
                }
                break;
        }
    }

    /**
     * 通过模拟点击选中指定的标签 (1 买入, 2 卖出, 3 委托)
     */
    public void setTabViewSelected(int position) {
        // performClick goes through onClick. A position equal to currentPosition does nothing, and
        // values other than 1 to 3 are ignored.
        if (onTabClickListener == null) {
            return;
        }

        switch (position) {
            case 1:
                tab_buying.performClick();
                break;
            case 2:
                tab_sale.performClick();
                break;
            case 3:
                tab_delegation.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * 恢复所有显示为未选中状态
     */
    private void setAllTabNoSelected() {
        tv_buying.setSelected(false);
        v_indicator_buying.setSelected(false);
        tv_sale.setSelected(false);
        v_indicator_sale.setSelected(false);
        tv_delegation.setSelected(false);
        v_indicator_delegation.setSelected(false);

        // INVISIBLE keeps the space of each indicator in the layout, so the tabs don't move when
        // the selection changes.
        v_indicator_buying.setVisibility(INVISIBLE);
        v_indicator_sale.setVisibility(INVISIBLE);
        v_indicator_delegation.setVisibility(INVISIBLE);
    }


    /**
     * 点击事件接口
     */
    public interface OnTabClickListener {
        /**
         * Receives 1 for buy, 2 for sell or 3 for delegate, and only when the tab changes.
         */
        void onClick(int position);
    }
}
