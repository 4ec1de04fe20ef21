/*
 * Lets Gson read a generic API answer whose result is a list of a type the caller chooses.
 */
package com.dalvonex.wallet.api.gson;

import com.dalvonex.wallet.api.entity.EthAPIResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GsonUtils {

    /**
     * Parses {code, msg, result: [...], status}; clazz gives the item type that erasure hides.
     */
    public static <T> EthAPIResult<List<T>> fromJsonArray(String json, Class<T> clazz) {
        // TypeToken builds List<clazz> at runtime and then EthAPIResult of that list, so Gson
        // creates items of clazz rather than maps.
        Type listType = TypeToken.getParameterized(List.class, clazz).getType();
        return new Gson().fromJson(json, TypeToken.getParameterized(EthAPIResult.class, listType).getType());
    }
}
