/*
 * Lists department search results as rows showing the department name with the search keyword
 * highlighted, and opens GroupDetailActivity for the tapped department. The keyword is fixed at
 * construction. The item list comes either from the first constructor or later from
 * setContactData, and until one is given the adapter reports no rows. Each row reads its name and
 * id from a string map.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.manager.AvastarManager;
import com.android.app.ui.activity.GroupDetailActivity;
import com.android.framework.util.IntentUtil;
import com.android.jmessage.utils.RichTextHelper;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.List;
import java.util.Map;

public class SearchGoupSqlAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Stays null when built with the two-argument constructor; getCount and getItem check for that
     * and report 0 rows and null.
     */
    private List<Map<String, String>> listItems;
    private AvastarManager avastarManager; //虚拟人Manager
    private String keyWord;

    public SearchGoupSqlAdapter(Context context, List<Map<String, String>> listItems, String keyWord) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.listItems = listItems;
        this.keyWord = keyWord;
        avastarManager = new AvastarManager();
        notifyDataSetChanged();
    }

    public SearchGoupSqlAdapter(Context context, String keyWord) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.keyWord = keyWord;
        avastarManager = new AvastarManager();
        notifyDataSetChanged();
    }

    /**
     * Keeps a reference to the given list itself, not a copy, then asks attached views to redraw.
     */
    public void setContactData(List<Map<String, String>> listItems) {
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (listItems != null) {
            return listItems.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (listItems != null) {
            return listItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.a_contacts_sort_goup, parent,
                    false);
            holder.tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.rlItemGroup = (RelativeLayout) convertView.findViewById(R.id.rl_item_group);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getView is called only for positions below getCount, which is 0 while listItems is null,
        // so this get is reached only once a list is set.
        Map<String, String> searchItemMap = listItems.get(position);
        final String name = MapUtil.getString(searchItemMap, "name");

        SpannableStringBuilder nameRichText = nameRichText(name);

        holder.tvGroupName.setText(nameRichText);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets the map's id as deptId and the name under both name and
                // deptName; the map is handed to IntentUtil.startActivity along with the target
                // activity.
                Map<String, String> deptMap = ObjectFactory.newHashMap();
                //参数
                deptMap.put("deptId", MapUtil.getString(searchItemMap, "id"));
                deptMap.put("name", name);
                deptMap.put("deptName", name);
                IntentUtil.startActivity(mContext, GroupDetailActivity.class, deptMap);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tvGroupName;
        RelativeLayout rlItemGroup;
    }

    /**
     * Builds the row text and colours only the first occurrence of the keyword; with a null or
     * empty keyword, or a name that lacks it, the plain name is returned. For name "Sales Team"
     * and keyword "Team" the span runs from 6 to 10.
     */
    private SpannableStringBuilder nameRichText(String name) {
        RichTextHelper.Builder builder = new RichTextHelper.Builder(name);

        if (!TextUtils.isEmpty(keyWord) && name.contains(keyWord)) {
            int indexKeyWord = name.indexOf(keyWord);
            int length = keyWord.length();
            builder.setForegroundSpan(indexKeyWord, indexKeyWord + length, mContext.getResources().getColor(R.color.member_select_color));
        }

        return builder.build().getSpanString();
    }

}
