/*
 * Lets the user pick which coins appear in the wallet and returns RESULT_OK to an activity that
 * opened it through start. onCreate registers a callback with the shared API manager and builds
 * the list. It then binds WalletManager's coin list at once, or requests all coins and shows a
 * loading view until the callback answers. Confirming in the menu copies each row's checked state
 * from the adapter into the shared CoinData objects before finishing.
 */
package com.dalvonex.tbox.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dalvonex.tbox.BaseActivity;
import com.dalvonex.tbox.redpacket.api.RedPacketAPICallback;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.redpacket.api.entity.GetCoinsResult;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.wallet.CoinData;

import java.util.List;

import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.DividerItemDecoration;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.ui.Components.RecyclerListView;

/**
 * 添加资产
 */

public class AddAssetsActivity extends BaseActivity
{
    /**
     * Shared manager; the callback registered in onCreate is removed in onDestroy, so it stops
     * getting results once the activity is gone.
     */
    RedPacketAPIManager mRedPacketAPIManager = RedPacketAPIManager.get();
    RecyclerListView mRecyclerView;
    AddAssetsAdapter mAssetsAdapter;
    View mLoading;

    RedPacketAPICallback mRedPacketAPICallback = new RedPacketAPICallback()
    {
        @Override
        public void onGetAllCoinsFinish(GetCoinsResult result)
        {
            // Loading is hidden on success and on failure alike, so after an error only the toast
            // remains.
            mLoading.setVisibility(View.INVISIBLE);

            // Code 0 means success. Any other code shows the server message, and an empty message
            // shows nothing because ToastUtils skips empty text.
            if (result.getCode() == 0)
            {
                // The response data is only checked for being non-empty. The rows come from
                // WalletManager's list, not from the result.
                if (result.getData() != null && result.getData().size() > 0)
                {
                    List<CoinData> coinDataList = WalletManager.get().getCoinDataList();
                    mAssetsAdapter = new AddAssetsAdapter(coinDataList);
                    mRecyclerView.setAdapter(mAssetsAdapter);
                }
            }
            else
            {
                ToastUtils.show(AddAssetsActivity.this, result.getMsg());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered before setData, whose request can answer through this callback.
        mRedPacketAPIManager.registerCallback(mRedPacketAPICallback);

        setContentView(R.layout.activity_add_assets);
        setTitle(getString(R.string.addAssets));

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

        mLoading = findViewById(com.dalvonex.tbox.messenger.R.id.loading);
    }

    private void setData()
    {
        // If WalletManager already has every coin loaded, the rows bind at once and no request is
        // sent.
        if (WalletManager.get().hasLoadAllCoins())
        {
            List<CoinData> coinDataList = WalletManager.get().getCoinDataList();
            mAssetsAdapter = new AddAssetsAdapter(coinDataList);
            mRecyclerView.setAdapter(mAssetsAdapter);
        }
        else
        {
            mRedPacketAPIManager.getAllCoins();
            mLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null activity is ignored. The requestCode comes back in the caller's onActivityResult,
     * with RESULT_OK only after confirm.
     */
    public static void start(Activity context, int requestCode)
    {
        if (context == null)
        {
            return;
        }
        context.startActivityForResult(new Intent(context, AddAssetsActivity.class), requestCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_add_assets, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_confirm)
        {
            // Only the confirm item sets RESULT_OK. Leaving by any other way gives the platform
            // default, RESULT_CANCELED.
            setResult(Activity.RESULT_OK);
            // Rows off screen count too: the adapter keeps each row's toggle. No list, no choice.
            for (int i = 0; mAssetsAdapter != null && i < WalletManager.get().getCoinDataList().size(); i++)
            {
                WalletManager.get().getCoinDataList().get(i).setAddToWallet(mAssetsAdapter.isChecked(i));
            }
            // The activity finishes only after every row has been written back.
            finish();
        }
        // The base handler still runs, even after confirm.
        return super.onOptionsItemSelected(item);
    }
}
