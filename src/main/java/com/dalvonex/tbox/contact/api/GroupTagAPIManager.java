/*
 * Runs the group and tag requests for the contact screens and passes each result on to listeners.
 * Each public request method packs its arguments into a string map and hands it to a request
 * object built from the stored context. It then runs the call on the IO scheduler and delivers the
 * outcome on the Android main thread. Success goes to a listener method for that operation, and
 * any failure goes to onError on every registered listener. Listeners live in one lazily created
 * list shared by all operations, and init must have set the context before any request is made.
 */
package com.dalvonex.tbox.contact.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalvonex.tbox.contact.api.entity.GroupClassifyInfoResult;
import com.dalvonex.tbox.contact.api.entity.GroupInfoResult;
import com.dalvonex.tbox.contact.api.entity.GroupRecommendResult;
import com.dalvonex.tbox.contact.api.entity.GroupTagsListResult;
import com.dalvonex.tbox.contact.api.entity.Result;
import com.dalvonex.tbox.contact.api.entity.TagGroupListResult;
import com.dalvonex.tbox.contact.api.request.BatchGetGroupInfoRequest;
import com.dalvonex.tbox.contact.api.request.GetGroupClassifyRequest;
import com.dalvonex.tbox.contact.api.request.GetGroupInfoRequest;
import com.dalvonex.tbox.contact.api.request.GetGroupNameListRequest;
import com.dalvonex.tbox.contact.api.request.GetHotGroupTagsRequest;
import com.dalvonex.tbox.contact.api.request.GetRecommendGroupRequest;
import com.dalvonex.tbox.contact.api.request.GetTagGroupsRequest;
import com.dalvonex.tbox.contact.api.request.SearchGroupTagsRequest;
import com.dalvonex.tbox.contact.api.request.SearchTagGroupsRequest;
import com.dalvonex.tbox.contact.api.request.SetGroupTagRequest;
import com.dalvonex.tbox.contact.api.request.UpdateGroupInfoRequest;
import com.dalvonex.tbox.web.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Either use the shared instance from get(), which has no context until init is called, or
 * newInstance(context), which returns a separate manager with its own listener list.
 */
public class GroupTagAPIManager implements GroupTagAPIContract.Presenter {
    /**
     * Created on the first register, so null means no listener has ever been added, and every
     * delivery path checks for null before iterating. Duplicates are allowed: a listener
     * registered twice is notified twice, and remove drops only one of its entries.
     */
    private List<GroupTagAPICallback> mCallbacks;
    /**
     * Application context set by init; every request object is constructed from it.
     */
    private Context mContext;

    /**
     * Adds without checking for duplicates; the list is created here on first use.
     */
    public void registerCallback(GroupTagAPICallback callback) {
        if (mCallbacks == null) {
            mCallbacks = new ArrayList<>();
        }
        mCallbacks.add(callback);
    }

    /**
     * Does nothing if no listener was ever registered; otherwise ArrayList.remove drops the first
     * matching entry only.
     */
    public void unregisterCallback(GroupTagAPICallback callback) {
        if (mCallbacks == null) {
            return;
        }
        mCallbacks.remove(callback);
    }

    /**
     * Empties the list but keeps it allocated, so later registrations reuse the same list.
     */
    public void clearCallbacks(){
        if(mCallbacks == null){
            return;
        }
        mCallbacks.clear();
    }

    /**
     * Sends one failure to every registered listener; it is called from the error consumers, which
     * run on the main thread because of observeOn.
     */
    private void callbackError(int code, String msg) {
        if (mCallbacks == null) {
            return;
        }
        for (GroupTagAPICallback callback : mCallbacks) {
            callback.onError(code, msg);
        }
    }

    @Override
    public void getHotGroupTags() {
        // This operation takes no parameters, so no map is added before the request runs.
        GetHotGroupTagsRequest request = new GetHotGroupTagsRequest(mContext);
        // observeOn makes both consumers below run on the main thread, while subscribeOn puts the
        // network work on the IO pool. RxJava applies subscribeOn wherever it sits in the chain,
        // so placing it after observeOn changes nothing.
        request.request().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<GroupTagsListResult>() {
                    @Override
                    public void accept(@NonNull GroupTagsListResult result) throws Exception {
                        if (mCallbacks != null) {
                            for (GroupTagAPICallback callback : mCallbacks) {
                                callback.onGetHotGroupTagsFinish(result);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("getHotGroupTags error -> " + throwable);
                        // Every operation reports the same code 101, so a listener can tell
                        // failures apart only by the message; the throwable itself is only logged.
                        callbackError(101, "getHotGroupTags error");
                    }
                });
    }

    @Override
    public void searchGroupTags(final String keyword, int start, int limit) {
        // keyword is final so the success consumer can hand it back with the result, letting
        // listeners match each result to the query that produced it. For example,
        // searchGroupTags("abc", 0, 20) sends keyword=abc, start=0, limit=20.
        HashMap<String, String> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("start", String.valueOf(start));
        map.put("limit", String.valueOf(limit));

        SearchGroupTagsRequest request = new SearchGroupTagsRequest(mContext);
        request.addParams(map);
        request.request().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<GroupTagsListResult>() {
                    @Override
                    public void accept(@NonNull GroupTagsListResult result) throws Exception {
                        if (mCallbacks != null) {
                            for (GroupTagAPICallback callback : mCallbacks) {
                                callback.onSearchGroupTagsFinish(result, keyword);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("searchGroupTags error -> " + throwable);
                        callbackError(101, "searchGroupTags error");
                    }
                });
    }

    @Override
    public void setGroupTag(String labelId, int groupId, String groupName, String groupTitle) {
        // Values go in as given: labelId is already a string, while groupId is converted, so
        // groupId 42 is sent as "42".
        HashMap<String, String> map = new HashMap<>();
        map.put("group_title", groupTitle);
        map.put("group_name", groupName);
        map.put("group_id", String.valueOf(groupId));
        map.put("label_id", labelId);

        SetGroupTagRequest request = new SetGroupTagRequest(mContext);
        request.addParams(map);
        request.request().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result result) throws Exception {
                        if (mCallbacks != null) {
                            for (GroupTagAPICallback callback : mCallbacks) {
                                callback.onSetGroupTagFinish(result);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("setGroupTag error -> " + throwable);
                        callbackError(101, "setGroupTag error");
                    }
                });
    }

    @Override
    public void getRecommendGroups(int page, int size) {
        HashMap<String, String> map = new HashMap<>();
        // page is sent unchanged as the start parameter, with no multiplication by size: page 2
        // and size 20 send start=2, limit=20.
        map.put("start", String.valueOf(page));
        map.put("limit", String.valueOf(size));

        GetRecommendGroupRequest request = new GetRecommendGroupRequest(mContext);
        request.addParams(map);
        request.request().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<TagGroupListResult>() {
                    @Override
                    public void accept(@NonNull TagGroupListResult result) throws Exception {
                        if (mCallbacks != null) {
                            for (GroupTagAPICallback callback : mCallbacks) {
                                callback.onGetRecommendGroupsFinish(result);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("getRecommendGroups error -> " + throwable);
                        callbackError(101, "getRecommendGroups error");
                    }
                });
    }

    @Override
    public void getTagGroups(final int tagId, int page, int size) {
        HashMap<String, String> map = new HashMap<>();
        // tagId is sent as label_id and is also passed back to onGetTagGroupsFinish, so listeners
        // know which tag the list belongs to.
        map.put("start", String.valueOf(page));
        map.put("limit", String.valueOf(size));
        map.put("label_id", String.valueOf(tagId));

        GetTagGroupsRequest request = new GetTagGroupsRequest(mContext);
        request.addParams(map);
        request.request().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<TagGroupListResult>() {
                    @Override
                    public void accept(@NonNull TagGroupListResult result) throws Exception {
                        if (mCallbacks != null) {
                            for (GroupTagAPICallback callback : mCallbacks) {
                                callback.onGetTagGroupsFinish(result, tagId);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("getTagGroups error -> " + throwable);
                        callbackError(101, "getTagGroups error");
                    }
                });
    }

    @Override
    public void searchTagGroups(final int tagId, final String keyword, int page, int size) {
        // Takes the same parameters as getTagGroups plus keyword, and both tagId and keyword are
        // handed back with the result.
        HashMap<String, String> map = new HashMap<>();
        map.put("start", String.valueOf(page));
        map.put("limit", String.valueOf(size));
        map.put("label_id", String.valueOf(tagId));
        map.put("keyword", keyword);

        SearchTagGroupsRequest request = new SearchTagGroupsRequest(mContext);
        request.addParams(map);
        request.request().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<TagGroupListResult>() {
                    @Override
                    public void accept(@NonNull TagGroupListResult result) throws Exception {
                        if (mCallbacks != null) {
                            for (GroupTagAPICallback callback : mCallbacks) {
                                callback.onSearchTagGroupsFinish(result, tagId, keyword);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("searchTagGroups error -> " + throwable);
                        callbackError(101, "searchTagGroups error");
                    }
                });
    }

    @Override
    public void updateGroupInfo(int groupId, String groupName, String groupTitle, int newGroupId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("group_id", String.valueOf(groupId));
        map.put("group_name", groupName);
        map.put("group_title", groupTitle);
        // -1 means the group id stays unchanged
        if (newGroupId != -1) {
            // For example, newGroupId 57 adds new_group_id=57, while -1 sends only group_id,
            // group_name and group_title.
            map.put("new_group_id", String.valueOf(newGroupId));
        }

        UpdateGroupInfoRequest request = new UpdateGroupInfoRequest(mContext);
        request.addParams(map);
        request.request().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(@NonNull Result result) throws Exception {
                        if (mCallbacks != null) {
                            for (GroupTagAPICallback callback : mCallbacks) {
                                callback.onUpdateGroupInfoFinish(result);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("updateGroupInfo error -> " + throwable);
                        callbackError(101, "updateGroupInfo error");
                    }
                });
    }

    @Override
    public void getGroupInfo(final int groupId, String groupName) {
        HashMap<String, String> map = new HashMap<>();
        // groupId is echoed to onGetGroupInfoFinish; groupName is sent to the server but not
        // returned to listeners.
        map.put("group_id", String.valueOf(groupId));
        map.put("group_name", groupName);

        GetGroupInfoRequest request = new GetGroupInfoRequest(mContext);
        request.addParams(map);
        request.request().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<GroupInfoResult>() {
                    @Override
                    public void accept(@NonNull GroupInfoResult result) throws Exception {
                        if (mCallbacks != null) {
                            for (GroupTagAPICallback callback : mCallbacks) {
                                callback.onGetGroupInfoFinish(result, groupId);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("getGroupInfo error -> " + throwable);
                        callbackError(101, "getGroupInfo error");
                    }
                });
    }

    @Override
    public void batchGetGroupInfo(final String jsonGroupId, String groupNames) {
        HashMap<String, String> map = new HashMap<>();
        // jsonGroupId is passed through as the raw string without being parsed here. The same
        // string is handed back to listeners to identify which batch the result answers.
        map.put("group_ids", jsonGroupId);
        map.put("group_names", groupNames);

        BatchGetGroupInfoRequest request = new BatchGetGroupInfoRequest(mContext);
        request.addParams(map);
        request.request().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<TagGroupListResult>() {
                    @Override
                    public void accept(@NonNull TagGroupListResult result) throws Exception {
                        if (mCallbacks != null) {
                            for (GroupTagAPICallback callback : mCallbacks) {
                                callback.onBatchGetGroupInfoFinish(result, jsonGroupId);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e("batchGetGroupInfo error -> " + throwable);
                        callbackError(101, "batchGetGroupInfo error");
                    }
                });
    }

    @Override
    public void getTaglist(int start, int limit) {
        // Uses GetGroupClassifyRequest; on failure it skips logging and reports only through
        // callbackError.
        HashMap<String, String> map = new HashMap<>();
        map.put("start", String.valueOf(start));
        map.put("limit", String.valueOf(limit));
        GetGroupClassifyRequest request = new GetGroupClassifyRequest(mContext);
        request.addParams(map);
        request.request().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GroupClassifyInfoResult>() {
                    @Override
                    public void accept(GroupClassifyInfoResult result) throws Exception {
                        if (mCallbacks != null) {
                            for (GroupTagAPICallback callback : mCallbacks) {
                                callback.onGetTaglist(result);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callbackError(101, "recommendgroupinfo error");
                    }
                });
    }

    @Override
    public void getGroupNameListInfo(int start, int tagid, int limit) {
        HashMap<String, String> map = new HashMap<>();
        // tagid is sent under the key tag_id, not label_id as in the tag-group calls above.
        map.put("start", String.valueOf(start));
        map.put("tag_id", String.valueOf(tagid));
        map.put("limit", String.valueOf(limit));
        GetGroupNameListRequest request = new GetGroupNameListRequest(mContext);
        request.addParams(map);
        request.request().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GroupRecommendResult>() {
                    @Override
                    public void accept(GroupRecommendResult result) throws Exception {
                        if (mCallbacks != null) {
                            for (GroupTagAPICallback callback : mCallbacks) {
                                callback.onGetGroupNameListInfoFinish(result);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callbackError(101, "groupnamelistinfo error");
                    }
                });
    }

    /**
     * Sends the same request as the overload above, but the outcome goes only to the given
     * callback and bypasses the registered list. A null callback means the result and any error
     * are silently dropped. The anonymous consumers capture callback, so it must stay effectively
     * final.
     */
    public void getGroupNameListInfo(int start, int tagid, int limit, GroupTagAPICallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("start", String.valueOf(start));
        map.put("tag_id", String.valueOf(tagid));
        map.put("limit", String.valueOf(limit));
        GetGroupNameListRequest request = new GetGroupNameListRequest(mContext);
        request.addParams(map);
        request.request().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GroupRecommendResult>() {
                    @Override
                    public void accept(GroupRecommendResult result) throws Exception {
                        if (callback != null) {
                            callback.onGetGroupNameListInfoFinish(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null) {
                            callback.onError(101, "groupnamelistinfo error");
                        }
                    }
                });
    }

    /**
     * Returns the process-wide instance, which is not initialized here, so init must run once
     * before its first request.
     */
    public static GroupTagAPIManager get() {
        return Holder.INSTANCE;
    }

    /**
     * Builds an independent manager that is already initialized; its listeners are not shared with
     * the instance from get().
     */
    public static GroupTagAPIManager newInstance(Context context) {
        GroupTagAPIManager newManager = new GroupTagAPIManager();
        newManager.init(context);
        return newManager;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so a manager that outlives an
        // Activity does not hold on to that Activity. Calling init again replaces the stored
        // context.
        mContext = context.getApplicationContext();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first call to get(), and class initialization
     * makes that creation happen only once across threads.
     */
    private static class Holder {
        private static final GroupTagAPIManager INSTANCE = new GroupTagAPIManager();
    }
}
