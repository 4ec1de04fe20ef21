// Stand-in for the app backend's group directory (group labels, tagged groups, categories), part of the replacement
// server.
package com.dalvonex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The group directory behind /telebox/api/1.0/user/{label,group,tag,tag_group}: labels (the tags a group's owner
 * picks), the groups with their labels, VIP mark and hotness, and the categories of recommended groups. It starts
 * from data.json's "groupTags"; group/add and group/update change it.
 */
public final class GroupTags {

    public static final class Label {
        public final int id;
        public final String name;

        Label(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static final class Group {
        public int id;
        public String name;
        public String title;
        public int vip;
        public int hot;
        public final Set<Integer> labels = new LinkedHashSet<>();
    }

    public static final class Category {
        public final int id;
        public final String name;
        public final List<Integer> groups = new ArrayList<>();

        Category(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** How many labels label/hots gives. */
    public volatile int hotLabels;
    /** A group carries 1 to this many labels. */
    public volatile int maxLabels = 5;
    public final Map<Integer, Label> labels = new LinkedHashMap<>();
    public final Map<Integer, Group> groups = new LinkedHashMap<>();
    public final List<Category> categories = new ArrayList<>();

    /**
     * The directory of data.json's "groupTags". Its groups are public groups of the messaging server, found by their
     * username (group_name) and made there when it has none of that name: a group's id is its chat id.
     */
    GroupTags(JsonObject data, MessagingState messaging) {
        hotLabels = data.get("hotLabels").getAsInt();
        for (JsonElement element : data.getAsJsonArray("labels")) {
            JsonObject label = element.getAsJsonObject();
            labels.put(label.get("id").getAsInt(), new Label(label.get("id").getAsInt(), label.get("label_name").getAsString()));
        }
        for (JsonElement element : data.getAsJsonArray("groups")) {
            JsonObject json = element.getAsJsonObject();
            Group group = new Group();
            group.name = json.get("group_name").getAsString();
            group.title = json.get("group_title").getAsString();
            group.id = messagingGroup(messaging, group.name, group.title).id;
            group.vip = json.get("vip").getAsInt();
            group.hot = json.get("hot").getAsInt();
            for (JsonElement label : json.getAsJsonArray("labels")) {
                group.labels.add(label.getAsInt());
            }
            groups.put(group.id, group);
        }
        for (JsonElement element : data.getAsJsonArray("categories")) {
            JsonObject json = element.getAsJsonObject();
            Category category = new Category(json.get("id").getAsInt(), json.get("tag_name").getAsString());
            for (JsonElement name : json.getAsJsonArray("groups")) {
                category.groups.add(groupByName(name.getAsString()).id);
            }
            categories.add(category);
        }
    }

    private static MessagingState.Group messagingGroup(MessagingState messaging, String username, String title) {
        for (MessagingState.Group group : messaging.groups.values()) {
            if (username.equalsIgnoreCase(group.username)) {
                return group;
            }
        }
        return messaging.addGroup(title, username, false);
    }

    /** How many groups carry the label. */
    public synchronized int usage(int labelId) {
        int count = 0;
        for (Group group : groups.values()) {
            if (group.labels.contains(labelId)) {
                count++;
            }
        }
        return count;
    }

    public synchronized Group groupByName(String name) {
        for (Group group : groups.values()) {
            if (group.name.equalsIgnoreCase(name)) {
                return group;
            }
        }
        return null;
    }
}
