/*
 * Shows the wallet's available coins in a list and returns the tapped one to the caller. The
 * caller's current coin arrives in the intent under PARAM_SELECT_COIN and is handed to the
 * adapter. A tap puts the chosen coin under the same key with RESULT_OK and finishes. initView
 * must run before setData, which needs the recycler view and mSelectCoinData.
 */
package com.dalvonex.tbox.redpacket.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dalvonex.tbox.BaseActionBarActivity;
import com.dalvonex.tbox.redpacket.adapter.SelectCoinAdapter;
import com.dalvonex.tbox.ui.EmptyView;
import com.dalvonex.tbox.wallet.WalletManager;
import com.dalvonex.wallet.CoinData;

import java.util.List;

import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.DividerItemDecoration;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.ui.Components.RecyclerListView;

public class SelectCoinActivity extends BaseActionBarActivity {
    RecyclerListView mRecyclerView;
    SelectCoinAdapter mSelectCoinAdapter;
    CoinData mSelectCoinData;
    /**
     * The same key is used for the incoming current selection and for the outgoing result.
     */
    public static final String PARAM_SELECT_COIN = "select_coin";
    EmptyView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.selectCoin);
        setContentView(R.layout.activity_select_coin);
        initView();
        setData();
    }

    private void initView() {
        // This is null if the caller passed null; it is handed unchanged to the adapter.
        mSelectCoinData = getIntent().getParcelableExtra(PARAM_SELECT_COIN);
        mRecyclerView = findViewById(com.dalvonex.tbox.messenger.R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.divider_left_pading);
        itemDecoration.setDrawable(drawable);
        mRecyclerView.addItemDecoration(itemDecoration);

        mEmptyView = findViewById(R.id.emptyView);
        mEmptyView.setNoDataTip(R.string.selectCoinEmpty);
        mEmptyView.setStatus(1);
        mRecyclerView.setEmptyView(mEmptyView);
    }

    private void setData() {
        // The click handler indexes this same list by position, so the adapter's row order must
        // match it.
        final List<CoinData> coinDataList = WalletManager.get().getCoinDataListAvailable();
        mSelectCoinAdapter = new SelectCoinAdapter(coinDataList, mSelectCoinData);
        mRecyclerView.setAdapter(mSelectCoinAdapter);
        mRecyclerView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CoinData coinData = coinDataList.get(position);
                Intent i = new Intent();
                i.putExtra(PARAM_SELECT_COIN, coinData);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    /**
     * Does nothing for a null activity. The result always comes back through onActivityResult
     * under the given request code.
     */
    public static void start(final Activity activity, final int requestCode, CoinData coinData) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SelectCoinActivity.class);
        intent.putExtra(PARAM_SELECT_COIN, coinData);
        activity.startActivityForResult(intent, requestCode);
    }
}
