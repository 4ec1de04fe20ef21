/*
 * Feeds a ViewPager one GroupClassifyListFragment per recommendation tag, built from the tag id
 * and linked to the parent search fragment when one is given. As a state pager adapter it may drop
 * off-screen fragments and later recreate them through getItem. It records the fragment the pager
 * marks primary so callers can reach the visible page.
 */
package com.dalvonex.tbox.contact.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dalvonex.tbox.contact.api.entity.GroupRecommendTag;
import com.dalvonex.tbox.contact.fragment.GroupClassifyListFragment;
import com.dalvonex.tbox.contact.fragment.SearchGroupNewFragment;

import java.util.List;

public class GroupFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<GroupRecommendTag> dataList;
    private Fragment mCurrentFragment;
    private SearchGroupNewFragment parent;

    public GroupFragmentPagerAdapter(SearchGroupNewFragment parent, FragmentManager fm, List<GroupRecommendTag> dataList) {
        super(fm);
        this.parent = parent;
        this.dataList = dataList;
    }

    @Override
    public Fragment getItem(int position) {
        GroupRecommendTag groupRecommendTag = dataList.get(position);
        if (parent != null) {
            GroupClassifyListFragment f = GroupClassifyListFragment.newInstance(groupRecommendTag.getId());
            f.setParentFragment(parent);
            return f;
        }
        return GroupClassifyListFragment.newInstance(groupRecommendTag.getId());
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Stored before the superclass call; stays null until the pager first sets a primary item.
        mCurrentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }
}
