/*
 * Keeps one shared, in-memory list of CoinData built from the all-coins answer. The singleton
 * registers itself with RedPacketAPIManager when the class is first used, so the callbacks arrive
 * without any setup by callers. onGetAllCoinsFinish appends unknown coins, refreshes the balances
 * and price of every coin in the answer, then marks the list loaded. A successful grab or clear()
 * unmarks it, and hasLoadAllCoins lets screens decide to ask again. The queries scan the same list
 * in insertion order, and the setters change entries in place, so every holder of a CoinData sees
 * the change.
 */
package com.dalvonex.tbox.wallet;

import com.dalvonex.tbox.redpacket.api.RedPacketAPICallback;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.redpacket.api.entity.GetCoinsResult;
import com.dalvonex.tbox.redpacket.api.entity.Result;
import com.dalvonex.wallet.CoinData;
import com.dalvonex.wallet.util.ExtKt;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.R;

/**
 * The wallet's coins: the list is built from the all-coins answer, which this manager receives as a
 * callback of RedPacketAPIManager; the screens mark the user's coins and their balances on it.
 */
public class WalletManager extends RedPacketAPICallback {
    /** The coins are ERC-20 tokens; the coins answer gives no decimals, so the usual 18 apply. */
    private static final int DEFAULT_DECIMAL = 18;

    /**
     * Created eagerly on class initialization, so the constructor's registration happens exactly
     * once.
     */
    private static final WalletManager INSTANCE = new WalletManager();

    /**
     * Ids are unique in this list because onGetAllCoinsFinish only appends unknown ids. Its order,
     * that of the first answer, decides which coin getDefaultSendRedPacketCoin picks.
     */
    private final List<CoinData> mCoinDataList = new ArrayList<>();
    /**
     * True after a successful all-coins answer; false again after a successful grab or clear().
     */
    private boolean mLoadAllCoins;

    private WalletManager() {
        RedPacketAPIManager.get().registerCallback(this);
    }

    public static WalletManager get() {
        return INSTANCE;
    }

    @Override
    public void onGetAllCoinsFinish(GetCoinsResult result) {
        // A failed or empty answer leaves both the list and the loaded flag as they were.
        if (result.getCode() != 0 || result.getData() == null) {
            return;
        }
        for (GetCoinsResult.Coin coin : result.getData()) {
            // A known id keeps its existing CoinData object and its added-to-wallet mark; only new
            // ids are appended.
            if (getCoinDataById(coin.getId()) == null) {
                mCoinDataList.add(new CoinData(coin.getId(), coin.getName(), coin.getErc20(), DEFAULT_DECIMAL, R.drawable.coin_icon));
            }
            // Runs for new and old coins alike, since the lookup inside now finds the entry just
            // added.
            setCoinDataInfo(coin.getId(), coin.getWallet_money(), coin.getServer_money(), coin.getCnyPrice());
        }
        mLoadAllCoins = true;
    }

    /** A grab changes a coin's balance, maybe of a coin not chosen: the next wallet screen asks all coins again. */
    @Override
    public void onGrabRedPacketFinish(Result result) {
        if (result.getCode() == 0) {
            mLoadAllCoins = false;
        }
    }

    /** Another account's session (MessagesController.cleanup at a logout or a login): its coins are loaded anew. */
    public void clear() {
        mCoinDataList.clear();
        mLoadAllCoins = false;
    }

    public boolean hasLoadAllCoins() {
        return mLoadAllCoins;
    }

    public List<CoinData> getCoinDataList() {
        // Returns the live list, not a copy, so callers' changes reach the manager.
        return mCoinDataList;
    }

    /** The coins added to the wallet. */
    public List<CoinData> getAddedCoinDatas() {
        List<CoinData> added = new ArrayList<>();
        for (CoinData coinData : mCoinDataList) {
            if (coinData.isAddToWallet()) {
                added.add(coinData);
            }
        }
        return added;
    }

    /** The coins that can pay: those with a balance in the wallet or on the server. */
    public List<CoinData> getCoinDataListAvailable() {
        List<CoinData> available = new ArrayList<>();
        for (CoinData coinData : mCoinDataList) {
            // Both balances count; e.g. wallet 0 and server 2.5 give 2.5 > 0, so the coin is
            // available.
            if (coinData.getBalance() + coinData.getBalance_on_server() > 0) {
                available.add(coinData);
            }
        }
        return available;
    }

    /** The first coin that can pay, else the first coin; null before the coins are loaded. */
    public CoinData getDefaultSendRedPacketCoin() {
        List<CoinData> available = getCoinDataListAvailable();
        if (!available.isEmpty()) {
            return available.get(0);
        }
        // The list is empty only before a successful load or after clear().
        return mCoinDataList.isEmpty() ? null : mCoinDataList.get(0);
    }

    public CoinData getCoinDataById(int id) {
        for (CoinData coinData : mCoinDataList) {
            if (coinData.getId() == id) {
                return coinData;
            }
        }
        return null;
    }

    public CoinData getCoinDataByName(String name) {
        for (CoinData coinData : mCoinDataList) {
            // Case-insensitive match on the short name; the first match wins, and a null name
            // matches nothing.
            if (coinData.getShortName().equalsIgnoreCase(name)) {
                return coinData;
            }
        }
        return null;
    }

    /** The ids of the coins added to the wallet as a JSON array, e.g. ["1","3"]. */
    public String formatIdArray() {
        List<Integer> ids = new ArrayList<>();
        for (CoinData coinData : getAddedCoinDatas()) {
            ids.add(coinData.getId());
        }
        // e.g. added coins with ids 1 and 3 give the list [1, 3], which ExtKt.toJSONString turns
        // into text.
        return ExtKt.toJSONString(ids);
    }

    public void clearAddedCoins() {
        for (CoinData coinData : mCoinDataList) {
            // Only the marks are cleared; the coins stay in the list.
            coinData.setAddToWallet(false);
        }
    }

    public void setAddedToWallet(int id) {
        // An unknown id is ignored, so calling this before the coins are loaded does nothing.
        CoinData coinData = getCoinDataById(id);
        if (coinData != null) {
            coinData.setAddToWallet(true);
        }
    }

    public void setCoinDataInfo(int id, float walletMoney, float serverMoney, float cnyPrice) {
        CoinData coinData = getCoinDataById(id);
        // Unknown ids are ignored; onGetAllCoinsFinish relies on adding the coin before calling
        // this.
        if (coinData != null) {
            coinData.setBalance(walletMoney);
            coinData.setBalance_on_server(serverMoney);
            coinData.setPrice(cnyPrice);
        }
    }

    public void setCoinPrice(String coinName, float price) {
        // Matched by short name, case-insensitively; an unknown name changes nothing.
        CoinData coinData = getCoinDataByName(coinName);
        if (coinData != null) {
            coinData.setPrice(price);
        }
    }

    /** Value in yuan of the coins added to the wallet. */
    public float getCurrencyInWallet() {
        float sum = 0;
        for (CoinData coinData : getAddedCoinDatas()) {
            // Only added coins count; e.g. added values 10.5 and 4 give 14.5.
            sum += coinData.getValueInCurrency();
        }
        return sum;
    }
}
