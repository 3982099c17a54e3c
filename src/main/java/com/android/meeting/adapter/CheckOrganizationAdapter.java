/*
 * Binds a list of organizations: for each row map it writes the "name" value into tv_organization.
 */
package com.android.meeting.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.Map;

public class CheckOrganizationAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

    public CheckOrganizationAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        TextView tv_organization = helper.getView(R.id.tv_organization);
        // String.valueOf shows the text "null" when the map has no "name" entry.
        tv_organization.setText(String.valueOf(item.get("name")));
    }
}
