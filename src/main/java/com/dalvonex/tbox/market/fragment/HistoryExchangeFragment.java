/*
 * createView inflates nothing and returns the inherited fragmentView field as it stands.
 */
package com.dalvonex.tbox.market.fragment;

import android.content.Context;
import android.view.View;

import org.telegram.ui.ActionBar.BaseFragment;

public class HistoryExchangeFragment extends BaseFragment {

    @Override
    public View createView(Context context) {
        return fragmentView;
    }
}
