/*
 * Binds a list of SearchContacts to rows of the layout passed to the constructor, writing only
 * each contact's name into the tv_search_contacts_name text view.
 */
package com.android.app.ui.adapter;

import com.android.app.model.SearchContacts;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalravel.umsapp.aphone.appid213.R;

public class SearchContactsAdapter extends BaseQuickAdapter<SearchContacts, BaseViewHolder> {


    public SearchContactsAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchContacts item) {
        helper.setText(R.id.tv_search_contacts_name, item.getName());
    }
}
