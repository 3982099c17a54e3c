/*
 * Lists the entries found under "myConfig" in the shared URL info map, one row each, with the
 * entry's "text" as the label and its "iconNormal" URL loaded into the icon asynchronously. The
 * constructor inflates the row layout once just to read the label's base text size in pixels, and
 * getView multiplies that by the current font rate. Calling fontScale stores a new rate and
 * redraws, so every row rescales. Rows are recycled through a holder kept in the view's tag, and
 * each row's dividers depend on whether it is first, last or in between.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.manager.UrlDataManager;
import com.android.custom.MyManager;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.List;
import java.util.Map;

/**
 * 我的配置适配器.
 */
public class ConfigAdapter extends BaseAdapter {
	
	/**
	 * 公司图标数据集合.
	 */
	private List<Map<String,String>> corporationListData;
		
	/**
	 * inflater.
	 */
	private LayoutInflater mInflater;
	
	/**
	 * 字体比例.
	 */
	private float fontSizeRate;
	
	/**
	 * 文字大小.
	 */
	private float textSize;

	/**
	 * 构造函数.
	 *
	 * @param mContext 上下文
	 * @param fontSizeRate 字体比例
	 */
	@SuppressWarnings("unchecked")
	public ConfigAdapter(Context mContext, float fontSizeRate) {
		this.fontSizeRate = fontSizeRate;
        Map<String, Object> urlInfo = UrlDataManager.getInstance().getUrlInfo();
        List<Map<String,Object>> list = MapUtil.getList(urlInfo, "myConfig");
		// The double cast through List<?> only changes the static element type and does no check
		// or copy, so entries are read through MapUtil.getString rather than relying on the
		// declared String values.
		this.corporationListData = (List<Map<String, String>>) (List<?>) list;
		this.mInflater = LayoutInflater.from(mContext);
		// This row is thrown away; it exists only so the label's default size from the layout can
		// be captured, e.g. 42px, which at a rate of 1.5 becomes 63px in getView.
		View mLayout = mInflater.inflate(R.layout.a_corporation,null);
		TextView corporationName = (TextView) mLayout.findViewById(R.id.corporation_name);
 		this.textSize = corporationName.getTextSize();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list gives zero rows, so the list is drawn empty instead of failing.
		return (corporationListData == null ? 0 : corporationListData.size());
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		
		return corporationListData.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 字体缩放.
	 *
	 * @param scaleRate 缩放倍数
	 */
	public void fontScale(float scaleRate) {
		// The new rate replaces the old one rather than multiplying it, and notifyDataSetChanged
		// makes the visible rows rebind with it.
		this.fontSizeRate = scaleRate;
		this.notifyDataSetChanged();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_corporation, null);
			holder.corporationIcon = (ImageView) convertView.findViewById(R.id.config_icon);
			holder.corporationName = (TextView) convertView.findViewById(R.id.corporation_name);
			holder.corpTopDivide = (View) convertView.findViewById(R.id.corporation_top_divide);
			holder.corpDivide = (View) convertView.findViewById(R.id.corporation_divide);
			holder.corpBottomDivide = (View) convertView.findViewById(R.id.corporation_bottom_divide);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String,String> corporationData = corporationListData.get(position);
		String mCorporationName = MapUtil.getString(corporationData, "text");
		holder.corporationName.setText(mCorporationName);
		// The pixel unit matches getTextSize, which returns pixels; passing the product as sp
		// would scale it by the display density a second time.
		holder.corporationName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeRate * textSize);
		//加载图片
		String iconUrl = MapUtil.getString(corporationData, "iconNormal");
		MyManager.getAsyncImageManager().loadImage(iconUrl, holder.corporationIcon);
		//分割线
		if(position == corporationListData.size()-1 || position == 0){
			if(position == 0){
				holder.corpDivide.setVisibility(View.VISIBLE);
				holder.corpTopDivide.setVisibility(View.VISIBLE);
				holder.corpBottomDivide.setVisibility(View.GONE);	
			}else{
				holder.corpDivide.setVisibility(View.GONE);
				holder.corpTopDivide.setVisibility(View.GONE);
				holder.corpBottomDivide.setVisibility(View.VISIBLE);	
			}
		}else{
			// All three dividers are set on every path because a recycled view keeps whatever
			// visibility it had for its previous position.
			holder.corpDivide.setVisibility(View.VISIBLE);
			holder.corpBottomDivide.setVisibility(View.GONE);
			holder.corpTopDivide.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * 存储view的缓存.
	 */
	static class ViewHolder {
		
		/** icon. */
		ImageView corporationIcon;
		
		/** 公司姓名. */
		TextView corporationName;
		
		/** 顶部divide. */
		View corpTopDivide;
		
		/** divide. */
		View corpDivide;
		
		/** 底部divide. */
		View corpBottomDivide;
	}
}
