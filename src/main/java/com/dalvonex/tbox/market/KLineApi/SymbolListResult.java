/*
 * Result subtype for getSymbolList; the constructor leaves symbol_infos null.
 */
package com.dalvonex.tbox.market.KLineApi;

import com.dalvonex.tbox.market.KLineApi.entry.Result;
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfo;

import java.util.List;

public class SymbolListResult extends Result {
    public List<SymbolInfo> symbol_infos;
    public SymbolListResult(int errorCode,String msg){
        super(errorCode,msg);
    }
}
