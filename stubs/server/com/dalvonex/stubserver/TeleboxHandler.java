// Stand-in for the app backend's /telebox/api/1.0/ group calls, part of the replacement server.
package com.dalvonex.stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The API host's /telebox/api/1.0/ group: the default group names of a channel and the device registry.
 */
final class TeleboxHandler implements ReplacementServer.Handler {

    private final State state;

    TeleboxHandler(State state) {
        this.state = state;
    }

    @Override
    public Object handle(ReplacementServer.Call call) {
        switch (call.path) {
            case "user/group/init": {
                JsonObject names = state.data.getAsJsonObject("groupNames");
                String channel = call.param("channel");
                Map<String, Object> answer = ReplacementServer.ok();
                answer.put("data", names.has(channel) ? names.get(channel) : names.get("default"));
                return answer;
            }
            case "user/device/register": {
                if (call.param("device_id").isEmpty()) {
                    return ReplacementServer.answer(1, "device_id is required");
                }
                state.devices.put(call.param("device_id"), new LinkedHashMap<>(call.params));
                return ReplacementServer.ok();
            }
            default:
                return null;
        }
    }
}
