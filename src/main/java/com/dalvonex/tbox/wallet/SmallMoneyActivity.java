/*
 * Lists per-coin balances fetched from the server and opens a coin's detail screen when a row is
 * tapped. onCreate registers a callback with the shared API manager, sets up the list with an
 * empty view and requests balances. The callback builds a SmallMoneyAdapter from the response. A
 * tapped row is matched to WalletManager's CoinData by coin name, and that CoinData is what the
 * detail screen receives.
 */
package com.dalvonex.tbox.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dalvonex.tbox.BaseActivity;
import com.dalvonex.tbox.redpacket.api.RedPacketAPICallback;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.redpacket.api.entity.GetBalanceResult;
import com.dalvonex.tbox.ui.EmptyView;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.wallet.CoinData;

import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.DividerItemDecoration;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.ui.Components.RecyclerListView;

/**
 * 小金额转换界面
 */

public class SmallMoneyActivity extends BaseActivity
{
    RedPacketAPIManager mRedPacketAPIManager = RedPacketAPIManager.get();
    RecyclerListView mRecyclerView;
    EmptyView mEmptyView;
    SmallMoneyAdapter mSmallMoneyAdapter;

    RedPacketAPICallback mRedPacketAPICallback = new RedPacketAPICallback()
    {
        @Override
        public void onGetBalanceFinish(GetBalanceResult result)
        {
            // The empty view is set to status 1 on every response, success or failure, before the
            // data is checked.
            mEmptyView.setStatus(1);

            // Success needs code 0 and non-null data. Any other response keeps the previous
            // adapter, if there is one, and shows the server message.
            if (result.getCode() == 0 && result.getData() != null)
            {
                mSmallMoneyAdapter = new SmallMoneyAdapter(result.getData());
                mRecyclerView.setAdapter(mSmallMoneyAdapter);
            }
            else
            {
                ToastUtils.show(SmallMoneyActivity.this, result.getMsg());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered before setData sends the request, and removed in onDestroy.
        mRedPacketAPIManager.registerCallback(mRedPacketAPICallback);

        setContentView(R.layout.activity_small_money);
        setTitle(getString(R.string.smallMoney));

        initView();
        setData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mRedPacketAPIManager.unregisterCallback(mRedPacketAPICallback);
    }

    private void initView()
    {
        mRecyclerView = findViewById(com.dalvonex.tbox.messenger.R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_left_pading));
        mRecyclerView.addItemDecoration(divider);
        mEmptyView = findViewById(R.id.emptyView);
        mRecyclerView.setEmptyView(mEmptyView);
        mRecyclerView.setOnItemClickListener(new RecyclerListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // The position indexes the adapter's balance list directly.
                GetBalanceResult.Balance balance = mSmallMoneyAdapter.getItem(position);
                if (balance != null)
                {
                    // A coin whose name is not in WalletManager's list does nothing on tap.
                    CoinData data = WalletManager.get().getCoinDataByName(balance.getBitcoinName());
                    if (data != null)
                    {
                        Intent intent = new Intent(SmallMoneyActivity.this, WalletCoinDetailActivity.class);
                        // The whole CoinData goes as the "data" extra, which putExtra only accepts
                        // for parcelable or serializable types.
                        intent.putExtra("data", data);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void setData()
    {
        // Each creation sends one request, and the list stays empty until the callback answers.
        mRedPacketAPIManager.getBalance();
    }
}
