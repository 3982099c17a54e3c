package com.android.recommend.bean;

import androidx.fragment.app.Fragment;

/**
 * One channel tab: equal to another tab of the same channel id.
 */
public class FragmentTabItem {

    private final String id;
    private final String title;
    private final Fragment fragment;

    public FragmentTabItem(String id, String title, Fragment fragment) {
        this.id = id;
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FragmentTabItem)) {
            return false;
        }
        String otherId = ((FragmentTabItem) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
