/*
 * Binds contact-list rows through CommonAdapter, whose convert hook receives each row's position,
 * holder and item map. The item's string "type" decides the avatar: "GROUP" shows the department
 * icon, and "MEMBER" copies "avatar" into "icon" and passes the map to AvastarManager.setAvatar.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.app.manager.AvastarManager;
import com.android.app.ui.adapter.base.CommonAdapter;
import com.android.app.ui.adapter.base.ViewHolder;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

/**
 *  通讯录列表
 */
public class ContactsListAdapter extends CommonAdapter<Map<String,Object>> {
    private AvastarManager avastarManager;

    public ContactsListAdapter(Context context, List<Map<String, Object>> dataList, int layoutId) {
        super(context, dataList, layoutId);
        avastarManager = new AvastarManager();
    }

    @Override
    public void convert(int position, ViewHolder holder, Map<String, Object> item){
        holder.setText(R.id.account_name, MapUtil.getString(item,"name"));
        String type = MapUtil.getString(item, "type");
        RelativeLayout contactLayout = (RelativeLayout) holder.getView(R.id.contact_layout);
        ImageView headImage = (ImageView) holder.getView(R.id.contact_avastar);
        // The comparisons are case-sensitive. Any other value, or a missing "type", leaves the
        // image as it was.
        if("GROUP".equals(type)) {
            holder.setImageResource(R.id.contact_avastar, R.drawable.head_department);
        }else if("MEMBER".equals(type)){
            item.put("icon", MapUtil.getString(item,"avatar"));
            avastarManager.setAvatar(headImage, item);
        }
    }
}
