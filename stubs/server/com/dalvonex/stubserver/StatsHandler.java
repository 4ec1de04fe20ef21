// Stand-in for the usage statistics beacon (api.stats.example), part of the replacement server.
package com.dalvonex.stubserver;

import java.util.LinkedHashMap;

/**
 * The usage statistics beacon (api.stats.example/market-new/set): records each event (type, unique, unique_val,
 * phone_num) with its parameters; the app ignores the answer.
 */
final class StatsHandler implements ReplacementServer.Handler {

    private final State state;

    StatsHandler(State state) {
        this.state = state;
    }

    @Override
    public Object handle(ReplacementServer.Call call) {
        if (call.param("type").isEmpty()) {
            return ReplacementServer.answer(1, "type is required");
        }
        state.events.add(new LinkedHashMap<>(call.params));
        return ReplacementServer.ok();
    }
}
