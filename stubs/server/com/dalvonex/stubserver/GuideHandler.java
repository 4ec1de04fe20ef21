// Stand-in for the app backend's guide calls (/vtserver/setVeteran, /vtserver/getVeteran) and the proxy list host
// (ipserver.app.example/proxy), part of the replacement server.
package com.dalvonex.stubserver;

import com.google.gson.JsonArray;

import java.util.Map;

/**
 * One guide endpoint, registered under its full path: setVeteran stores the guide phase a user (the phone number)
 * reached, getVeteran returns it (-1 when none), proxy lists the proxy servers of data.json.
 */
final class GuideHandler implements ReplacementServer.Handler {

    private final State state;
    private final String endpoint;

    GuideHandler(State state, String endpoint) {
        this.state = state;
        this.endpoint = endpoint;
    }

    @Override
    public Object handle(ReplacementServer.Call call) {
        switch (endpoint) {
            case "setVeteran": {
                if (call.param("userId").isEmpty()) {
                    return ReplacementServer.answer(1, "userId is required");
                }
                if (!call.param("phase").matches("[012]")) {
                    return ReplacementServer.answer(2, "phase must be 0, 1 or 2");
                }
                state.phases.put(call.param("userId"), Integer.parseInt(call.param("phase")));
                return ReplacementServer.ok();
            }
            case "getVeteran": {
                if (call.param("userId").isEmpty()) {
                    return ReplacementServer.answer(1, "userId is required");
                }
                Map<String, Object> answer = ReplacementServer.ok();
                answer.put("phase", state.phases.getOrDefault(call.param("userId"), -1));
                return answer;
            }
            case "proxy": {
                JsonArray proxies = state.data.getAsJsonArray("proxies");
                Map<String, Object> answer = ReplacementServer.ok();
                answer.put("data", proxies);
                return answer;
            }
            default:
                return null;
        }
    }
}
