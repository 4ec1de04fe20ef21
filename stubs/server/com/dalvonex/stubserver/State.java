// Stand-in backend state: what the replacement server holds in memory.
package com.dalvonex.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The replacement server's state: the reference data of data.json and what the app has sent so far, in memory.
 */
public final class State {

    /** Reference data, read once. */
    public final JsonObject data;
    /** Profiles by user id (the phone number): userName, avatar. */
    public final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();
    /** Registered devices by device_id: the parameters of the last registration. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** Usage statistics events in arrival order: the beacon's parameters. */
    public final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    /** Guide phases by user id (the phone number), as setVeteran stored them. */
    public final Map<String, Integer> phases = new ConcurrentHashMap<>();
    /** The messaging server's accounts, login codes and sessions. */
    public final MessagingState messaging = new MessagingState();
    /** The group directory: labels, tagged groups and categories (data.json's "groupTags" and what came since). */
    public final GroupTags groupTags;

    State(String dataFile) throws IOException {
        try (Reader in = new FileReader(dataFile)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        messaging.seed(data.getAsJsonObject("messaging"));
        groupTags = new GroupTags(data.getAsJsonObject("groupTags"), messaging);
        for (GroupTags.Group group : groupTags.groups.values()) {
            if (group.vip == 1) {
                messaging.vipChats.add(group.id);
            }
        }
    }
}
