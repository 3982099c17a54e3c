/*
 * Feeds a ViewPager with the fragments and tab titles held in a list of FragmentTabItem. setData
 * replaces the list and appendData extends it, and both notify the pager so it recounts its pages.
 * Both destroyItem overloads are empty, so fragments the pager moves away from are not detached
 * and stay in the FragmentManager.
 */
package com.android.recommend.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.recommend.bean.FragmentTabItem;

import java.util.List;

public class HomePageAdapter extends FragmentPagerAdapter {

    private List<FragmentTabItem> fragmentTabItemList;

    public HomePageAdapter(List<FragmentTabItem> fragmentTabItems, FragmentManager fm){
        super(fm);
        // The caller's list object itself is kept, so appendData also adds to that list.
        this.fragmentTabItemList = fragmentTabItems;
    }

    public void appendData(List<FragmentTabItem> data){
        fragmentTabItemList.addAll(data);
        notifyDataSetChanged();
    }

    public void setData(List<FragmentTabItem> fragmentTabItems){
        this.fragmentTabItemList = fragmentTabItems;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment stored for the position;
        // the fragment held in the tab item is returned.
        return fragmentTabItemList.get(position).getFragment();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages; appendData on a null list would throw, so a list has
        // to come through the constructor or setData first.
        return fragmentTabItemList == null ? 0 : fragmentTabItemList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTabItemList == null ? null : fragmentTabItemList.get(position).getTitle();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // pages are kept, not destroyed
    }

    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        // pages are kept, not destroyed
    }
}
