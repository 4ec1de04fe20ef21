// Stand-in for the app backend's /telebox/api/1.0/ group directory calls, part of the replacement server.
package com.dalvonex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The group directory calls of the API host's /telebox/api/1.0/ (TeleboxHandler hands them on), computed from the
 * labels and groups GroupTags holds: hot labels (by how many groups carry them) and label search; the groups of a
 * label, searched by keyword, and the hot groups, each paged by start and limit with row_count the total; tagging a
 * group (1 to 5 labels, which replace its old ones), updating it, and looking groups up by id or name; the categories
 * of recommended groups and their groups.
 */
final class GroupHandler implements ReplacementServer.Handler {

    private final GroupTags groups;

    GroupHandler(State state) {
        this.groups = state.groupTags;
    }

    @Override
    public Object handle(ReplacementServer.Call call) {
        synchronized (groups) {
            switch (call.path) {
                case "user/label/hots": {
                    List<GroupTags.Label> labels = new ArrayList<>(groups.labels.values());
                    labels.sort(Comparator.comparingInt((GroupTags.Label label) -> groups.usage(label.id)).reversed());
                    return labelList(labels.subList(0, Math.min(groups.hotLabels, labels.size())));
                }
                case "user/label/search": {
                    String keyword = call.param("keyword").trim().toLowerCase();
                    if (keyword.isEmpty()) {
                        return ReplacementServer.answer(1, "keyword is required");
                    }
                    List<GroupTags.Label> labels = new ArrayList<>();
                    for (GroupTags.Label label : groups.labels.values()) {
                        if (label.name.toLowerCase().contains(keyword)) {
                            labels.add(label);
                        }
                    }
                    int[] page = page(call, labels.size());
                    if (page == null) {
                        return ReplacementServer.answer(1, "start and limit must be numbers");
                    }
                    return labelList(labels.subList(page[0], page[1]));
                }
                case "user/group/hots": {
                    List<GroupTags.Group> list = new ArrayList<>(groups.groups.values());
                    list.sort(Comparator.comparingInt((GroupTags.Group group) -> group.hot).reversed());
                    return groupPage(call, list);
                }
                case "user/group/list":
                case "user/group/search": {
                    Integer labelId = number(call.param("label_id"));
                    if (labelId == null || !groups.labels.containsKey(labelId)) {
                        return ReplacementServer.answer(1, "no such label");
                    }
                    String keyword = call.param("keyword").trim().toLowerCase();
                    List<GroupTags.Group> list = new ArrayList<>();
                    for (GroupTags.Group group : groups.groups.values()) {
                        if (group.labels.contains(labelId) && (call.path.equals("user/group/list")
                                || group.title.toLowerCase().contains(keyword) || group.name.toLowerCase().contains(keyword))) {
                            list.add(group);
                        }
                    }
                    list.sort(Comparator.comparingInt((GroupTags.Group group) -> group.hot).reversed());
                    return groupPage(call, list);
                }
                case "user/group/add":
                    return tag(call);
                case "user/group/update": {
                    GroupTags.Group group = find(call);
                    if (group == null) {
                        return ReplacementServer.answer(1, "no such group");
                    }
                    Integer newId = call.params.containsKey("new_group_id") ? number(call.param("new_group_id")) : null;
                    if (newId != null && newId != group.id) {
                        if (groups.groups.containsKey(newId)) {
                            return ReplacementServer.answer(2, "the new group id is taken");
                        }
                        groups.groups.remove(group.id);
                        for (GroupTags.Category category : groups.categories) {
                            category.groups.replaceAll(id -> id == group.id ? newId : id);
                        }
                        group.id = newId;
                        groups.groups.put(newId, group);
                    }
                    if (!call.param("group_name").isEmpty()) {
                        group.name = call.param("group_name");
                    }
                    if (!call.param("group_title").isEmpty()) {
                        group.title = call.param("group_title");
                    }
                    return ReplacementServer.ok();
                }
                case "user/group/get": {
                    GroupTags.Group group = find(call);
                    if (group == null) {
                        return ReplacementServer.answer(1, "no such group");
                    }
                    Map<String, Object> answer = ReplacementServer.ok();
                    answer.put("group_info", info(group));
                    return answer;
                }
                case "user/group/gets": {
                    Set<GroupTags.Group> found = new LinkedHashSet<>();
                    try {
                        for (JsonElement id : JsonParser.parseString(call.param("group_ids")).getAsJsonArray()) {
                            GroupTags.Group group = groups.groups.get(id.getAsInt());
                            if (group != null) {
                                found.add(group);
                            }
                        }
                    } catch (RuntimeException e) {
                        return ReplacementServer.answer(1, "group_ids must be a JSON list of ids");
                    }
                    for (String name : call.param("group_names").replaceAll("[\\[\\]\"]", "").split(",")) {
                        GroupTags.Group group = groups.groupByName(name.trim());
                        if (group != null) {
                            found.add(group);
                        }
                    }
                    List<Map<String, Object>> rows = new ArrayList<>();
                    for (GroupTags.Group group : found) {
                        rows.add(info(group));
                    }
                    Map<String, Object> answer = ReplacementServer.ok();
                    answer.put("group_list", rows);
                    answer.put("row_count", rows.size());
                    return answer;
                }
                case "user/tag/list": {
                    int[] page = page(call, groups.categories.size());
                    if (page == null) {
                        return ReplacementServer.answer(1, "start and limit must be numbers");
                    }
                    List<Map<String, Object>> rows = new ArrayList<>();
                    for (GroupTags.Category category : groups.categories.subList(page[0], page[1])) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("id", category.id);
                        row.put("tag_name", category.name);
                        rows.add(row);
                    }
                    Map<String, Object> answer = ReplacementServer.ok();
                    answer.put("list", rows);
                    answer.put("row_count", groups.categories.size());
                    return answer;
                }
                case "user/tag_group/list": {
                    Integer tagId = number(call.param("tag_id"));
                    GroupTags.Category category = null;
                    for (GroupTags.Category each : groups.categories) {
                        if (tagId != null && each.id == tagId) {
                            category = each;
                        }
                    }
                    if (category == null) {
                        return ReplacementServer.answer(1, "no such category");
                    }
                    int[] page = page(call, category.groups.size());
                    if (page == null) {
                        return ReplacementServer.answer(1, "start and limit must be numbers");
                    }
                    List<Map<String, Object>> rows = new ArrayList<>();
                    for (int id : category.groups.subList(page[0], page[1])) {
                        GroupTags.Group group = groups.groups.get(id);
                        if (group != null) {
                            rows.add(info(group));
                        }
                    }
                    Map<String, Object> answer = ReplacementServer.ok();
                    answer.put("list", rows);
                    answer.put("row_count", category.groups.size());
                    return answer;
                }
                default:
                    return null;
            }
        }
    }

    /** group/add: the group (made when new) carries the given labels, 1 to 5 of them, in place of its old ones. */
    private Object tag(ReplacementServer.Call call) {
        Integer groupId = number(call.param("group_id"));
        if (groupId == null) {
            return ReplacementServer.answer(1, "group_id is required");
        }
        Set<Integer> labelIds = new LinkedHashSet<>();
        for (String id : call.param("label_id").replaceAll("[\\[\\]\\s]", "").split(",")) {
            Integer labelId = number(id);
            if (labelId == null || !groups.labels.containsKey(labelId)) {
                return ReplacementServer.answer(2, "no such label: " + id);
            }
            labelIds.add(labelId);
        }
        if (labelIds.size() > groups.maxLabels) {
            return ReplacementServer.answer(3, "a group carries at most " + groups.maxLabels + " labels");
        }
        GroupTags.Group group = groups.groups.get(groupId);
        if (group == null) {
            group = new GroupTags.Group();
            group.id = groupId;
            groups.groups.put(groupId, group);
        }
        if (!call.param("group_name").isEmpty()) {
            group.name = call.param("group_name");
        }
        group.title = call.param("group_title").isEmpty() ? group.title : call.param("group_title");
        if (group.name == null) {
            group.name = "";
        }
        if (group.title == null) {
            group.title = group.name;
        }
        group.labels.clear();
        group.labels.addAll(labelIds);
        return ReplacementServer.ok();
    }

    private GroupTags.Group find(ReplacementServer.Call call) {
        Integer id = number(call.param("group_id"));
        GroupTags.Group group = id == null ? null : groups.groups.get(id);
        return group != null ? group : groups.groupByName(call.param("group_name"));
    }

    private static Map<String, Object> labelList(List<GroupTags.Label> labels) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (GroupTags.Label label : labels) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", label.id);
            row.put("label_name", label.name);
            rows.add(row);
        }
        Map<String, Object> answer = ReplacementServer.ok();
        answer.put("label_list", rows);
        return answer;
    }

    private Object groupPage(ReplacementServer.Call call, List<GroupTags.Group> list) {
        int[] page = page(call, list.size());
        if (page == null) {
            return ReplacementServer.answer(1, "start and limit must be numbers");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (GroupTags.Group group : list.subList(page[0], page[1])) {
            rows.add(info(group));
        }
        Map<String, Object> answer = ReplacementServer.ok();
        answer.put("group_list", rows);
        answer.put("row_count", list.size());
        return answer;
    }

    /** The [from, to) of the start and limit parameters over a list of the size; null when they are no numbers. */
    private static int[] page(ReplacementServer.Call call, int size) {
        Integer start = call.param("start").isEmpty() ? Integer.valueOf(0) : number(call.param("start"));
        Integer limit = call.param("limit").isEmpty() ? Integer.valueOf(size) : number(call.param("limit"));
        if (start == null || limit == null || start < 0 || limit < 0) {
            return null;
        }
        int from = Math.min(start, size);
        return new int[] {from, Math.min(size, from + limit)};
    }

    private static Map<String, Object> info(GroupTags.Group group) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", group.id);
        row.put("group_name", group.name);
        row.put("group_title", group.title);
        row.put("vip", group.vip);
        row.put("isIn", false);
        return row;
    }

    private static Integer number(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
