/*
 * Supplies a ViewPager with one RecyclerView page per recommendation tag, each page listing groups
 * and opening the tapped one by name. A page is built on first request and cached by position in
 * mViewList, so returning to it reuses the view instead of rebuilding it. destroyItem only
 * detaches the view from the container and leaves it in the cache. The pager matches pages to
 * views by identity through isViewFromObject. Each page's list adapter is created with an empty
 * list.
 */
package com.dalvonex.tbox.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalvonex.tbox.contact.api.entity.GroupRecommendInfo;
import com.dalvonex.tbox.contact.api.entity.GroupRecommendTag;
import com.dalvonex.tbox.util.UtilsKt;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.R;
import org.telegram.messenger.browser.Browser;

public class GroupClassifyPagerAdapter extends PagerAdapter {
    private List<GroupRecommendTag> dataList;
    private List<RecyclerView> mViewList;
    private Activity activity;
    private Context context;

    public GroupClassifyPagerAdapter(List<GroupRecommendTag> dataList, Context context, Activity activity) {
        this.dataList = dataList;
        // The size only sets capacity; the list starts empty and instantiateItem grows it with
        // null slots.
        mViewList = new ArrayList<>(dataList.size());
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView view;
        // A page not built yet leaves its slot null, so pages may be built in any order.
        if (position < mViewList.size() && mViewList.get(position) != null) {
            view = mViewList.get(position);
        } else {
            view = new RecyclerView(container.getContext());
            // Pads with nulls up to position so the set below has a slot, e.g. size 1 and position
            // 3 adds slots 1 to 3.
            while (mViewList.size() <= position) {
                mViewList.add(null);
            }
            mViewList.set(position, view);
            GroupRecommendTag groupRecommendTag = dataList.get(position);
            setViewData(view, groupRecommendTag);
        }
        // A cached view comes back here after destroyItem removed it, so it is added again on each
        // instantiation.
        container.addView(view);
        return view;
    }

    private void setViewData(RecyclerView recyclerView, GroupRecommendTag groupRecommendTag) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // Dividers use the padded-left drawable between rows of the vertical list.
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_left_pading));
        recyclerView.addItemDecoration(itemDecoration);
        GroupClassifyAdapter classifyAdapter = new GroupClassifyAdapter();
        List<GroupRecommendInfo> dataList = new ArrayList<>();
        classifyAdapter.setNewData(dataList);
        recyclerView.setAdapter(classifyAdapter);
        // The item is read from this page's own adapter by position, and a null item is ignored.
        classifyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GroupRecommendInfo item = classifyAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                // Opens a resolve link built from the group name, then records an analytics event
                // tagged with the app channel.
                Browser.openUrl(activity, "tbox://resolve?domain=" + item.getGroup_name());
                MobclickAgent.onEvent(activity, "group_add_group_numbers", UtilsKt.getChannel(activity));
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are identified by the RecyclerView instance that instantiateItem returned.
        return view == o;
    }
}
