// Stand-in for the app backend's profile upload (/uploadUserInfo), part of the replacement server.
package com.dalvonex.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The API host's /uploadUserInfo: keeps the user's profile (userName, avatar) under the user id, the phone number
 * that the red-packet calls use as the user key.
 */
final class ProfileHandler implements ReplacementServer.Handler {

    private final State state;

    ProfileHandler(State state) {
        this.state = state;
    }

    @Override
    public Object handle(ReplacementServer.Call call) {
        String userId = call.param("userId");
        if (userId.isEmpty()) {
            return ReplacementServer.answer(1, "userId is required");
        }
        Map<String, String> profile = new LinkedHashMap<>();
        profile.put("userName", call.param("userName"));
        profile.put("avatar", call.param("avatar"));
        state.profiles.put(userId, profile);
        Map<String, Object> answer = ReplacementServer.ok();
        answer.put("data", userId);
        return answer;
    }
}
