/*
 * Keeps two API host strings, the main one and the market one, in the app-private "host"
 * preferences and returns DEFAULT_HOST for any key not yet stored. The single instance needs init
 * with a Context first; every getter and setter calls checkContext, which throws until then.
 */
package com.dalvonex.base;

import android.content.Context;

public class ApiHostManager {

    public static final String DEFAULT_HOST = "203.0.113.17";
    private Context mAppContext;

    private static class Holder {
        /**
         * Built when getInstance first loads Holder, so creation is lazy and class initialization
         * runs only once.
         */
        private static ApiHostManager INSTANCE = new ApiHostManager();
    }

    public static ApiHostManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        // Storing only the application context avoids keeping a short-lived Activity alive.
        mAppContext = context.getApplicationContext();
    }

    public String getHost() {
        checkContext();
        return mAppContext.getSharedPreferences("host", Context.MODE_PRIVATE).getString(
                "api_host", DEFAULT_HOST
        );
    }

    public void setHost(String host) {
        checkContext();
        // apply writes to disk in the background, but getHost in the same process already returns
        // the new value.
        mAppContext.getSharedPreferences("host", Context.MODE_PRIVATE)
                .edit().putString("api_host", host).apply();
    }

    public String getMarketHost() {
        checkContext();
        return mAppContext.getSharedPreferences("host", Context.MODE_PRIVATE).getString(
                "market_api_host", DEFAULT_HOST
        );
    }

    public void setMarketHost(String host) {
        checkContext();
        mAppContext.getSharedPreferences("host", Context.MODE_PRIVATE)
                .edit().putString("market_api_host", host).apply();
    }

    public void setDefaultHost() {
        setHost(DEFAULT_HOST);
    }

    public void setDefaultHostMarket() {
        setMarketHost(DEFAULT_HOST);
    }

    private void checkContext() {
        if (mAppContext == null) {
            throw new IllegalArgumentException("Context must be initialize in application!");
        }
    }

}
