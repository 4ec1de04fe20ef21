// Stand-in for the app backend's /telebox/api/1.0/ group and guide feed calls, part of the replacement server.
package com.dalvonex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The API host's /telebox/api/1.0/ group: the default group names of a channel, the device registry and the guest
 * chat list's hot-group feed (data.json's hotGroups); the group directory calls go on to GroupHandler.
 */
final class TeleboxHandler implements ReplacementServer.Handler {

    private final State state;
    /** The group directory calls (labels, groups, categories). */
    private final GroupHandler groups;

    TeleboxHandler(State state) {
        this.state = state;
        this.groups = new GroupHandler(state);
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
            case "chat/infonmsg": {
                if (!call.param("date").matches("\\d+")) {
                    return ReplacementServer.answer(1, "date is required");
                }
                // a guest has read nothing: each hot group's messages up to the date are unread
                long until = Long.parseLong(call.param("date")) / 1000;
                List<Map<String, Object>> rows = new ArrayList<>();
                for (JsonElement group : state.data.getAsJsonArray("hotGroups")) {
                    Map<String, Object> row = feedRow(group.getAsJsonObject(), m -> m.get("date").getAsLong() <= until);
                    if ((Integer) row.get("unread_count") > 0) {
                        rows.add(row);
                    }
                }
                return feed(rows);
            }
            case "chat/idmessage": {
                List<Integer> channels = intList(call.param("channelid"));
                List<Integer> shown = intList(call.param("msgid"));
                if (channels == null || shown == null || channels.size() != shown.size()) {
                    return ReplacementServer.answer(1, "channelid and msgid must be lists of the same length");
                }
                // each listed group's latest message, with the count of those newer than the one shown
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int i = 0; i < channels.size(); i++) {
                    int msgId = shown.get(i);
                    for (JsonElement group : state.data.getAsJsonArray("hotGroups")) {
                        if (group.getAsJsonObject().get("channel_id").getAsInt() == channels.get(i)) {
                            rows.add(feedRow(group.getAsJsonObject(), m -> m.get("msg_id").getAsInt() > msgId));
                        }
                    }
                }
                return feed(rows);
            }
            default:
                return groups.handle(call);
        }
    }

    /** The group's latest message (of all, or of the counted ones when there are any) and the count. */
    private static Map<String, Object> feedRow(JsonObject group, Predicate<JsonObject> counted) {
        JsonObject latest = null;
        JsonObject latestCounted = null;
        int count = 0;
        for (JsonElement element : group.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (counted.test(message)) {
                count++;
                latestCounted = later(latestCounted, message);
            }
            latest = later(latest, message);
        }
        if (latestCounted != null) {
            latest = latestCounted;
        }
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : new String[] {"channel_id", "title", "channel_name", "photo"}) {
            row.put(key, group.get(key));
        }
        for (String key : new String[] {"msg_id", "name", "username", "message", "date"}) {
            row.put(key, latest.get(key));
        }
        row.put("unread_count", count);
        return row;
    }

    private static JsonObject later(JsonObject a, JsonObject b) {
        return a == null || b.get("date").getAsLong() > a.get("date").getAsLong() ? b : a;
    }

    /** Newest group first, with the total of unread messages. */
    private static Map<String, Object> feed(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparingLong((Map<String, Object> row) -> ((JsonElement) row.get("date")).getAsLong())
                .reversed());
        int unread = 0;
        for (Map<String, Object> row : rows) {
            unread += (Integer) row.get("unread_count");
        }
        Map<String, Object> answer = ReplacementServer.ok();
        answer.put("unread_count", unread);
        answer.put("data", rows);
        return answer;
    }

    /** A list as the client writes it ("[1, 2]"); null when it is not one. */
    private static List<Integer> intList(String text) {
        if (!text.matches("\\[\\s*(\\d+\\s*(,\\s*\\d+\\s*)*)?]")) {
            return null;
        }
        List<Integer> values = new ArrayList<>();
        for (String value : text.substring(1, text.length() - 1).split(",")) {
            if (!value.trim().isEmpty()) {
                values.add(Integer.parseInt(value.trim()));
            }
        }
        return values;
    }
}
