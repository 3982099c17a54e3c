/*
 * Builds the tiles of one business group, each from a map with name, icon, unread flag, status and
 * businessId. A long press shakes the tile and toggles one badge: the delete badge when status is
 * "Y", otherwise the add badge. A tap opens a web view only while that badge is hidden. Tapping a
 * badge removes the tile's map from the list, asks the parent ListGridLayoutAdapter to redraw,
 * shows a toast, and sets the item's stored status to N (delete) or Y (add). The parent calls
 * getView with a null convertView for every tile.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.db.MyDataBase;
import com.android.app.event.BasicProtocol;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.app.ui.view.RoundRectImageView;
import com.android.custom.MyManager;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

// 九宫格适配器
public class GridLayoutAdapter extends BaseAdapter {

	static class ViewHolder {
		public RelativeLayout workGridItemLayout;
		public RoundRectImageView workItemImage;
		public TextView workItemName;
		public TextView workItemUnread;
		public ImageView delItem;
		public ImageView addItem;
	}

	private List<Map<String, String>> mListData;
	private LayoutInflater inflater;
	private Context mcontext;
	/**
	 * Taken from MyDataBase.getInstance, so every tile adapter writes its add/delete status to the
	 * same database object.
	 */
	private MyDataBase mDataBase;
	/**
	 * The enclosing list adapter; it may be null, in which case a badge tap changes data and
	 * database but nothing redraws.
	 */
	private ListGridLayoutAdapter listGridAdapter;

	public GridLayoutAdapter(ListGridLayoutAdapter listGridAdapter, Context context,List<Map<String, String>> mListData) {
		this.listGridAdapter =  listGridAdapter;
		inflater = LayoutInflater.from(context);
		this.mListData = mListData;
		mcontext = context;
		mDataBase = MyDataBase.getInstance(context);
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		final Map<String, String> gridMap = mListData.get(position);
		String state = MapUtil.getString(gridMap, "status");//Y表示去除，N表示添加
		final String itemid = MapUtil.getString(gridMap, "businessId");
		final String name = MapUtil.getString(gridMap, "name");
		String icon = MapUtil.getString(gridMap, "icon");
		boolean hasUnread = MapUtil.getBoolean(gridMap, "message");
		// A view without a holder tag is inflated again, so a view that came from elsewhere is
		// never cast to ViewHolder.
		if (convertView == null || null == convertView.getTag()) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.a_work_grid_item, null);
			viewHolder.workItemImage = (RoundRectImageView) convertView
					.findViewById(R.id.work_item_image);
			viewHolder.workItemName = (TextView) convertView
					.findViewById(R.id.work_item_name);
			viewHolder.workItemUnread = (TextView) convertView
					.findViewById(R.id.work_item_unread);
			viewHolder.delItem = (ImageView) convertView
					.findViewById(R.id.del_item);
			viewHolder.addItem = (ImageView) convertView
					.findViewById(R.id.add_item);
			viewHolder.workGridItemLayout = (RelativeLayout) convertView
					.findViewById(R.id.work_grid_item);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The dot is shown or hidden here on every bind, so a recycled view does not keep a dot
		// from an earlier item.
		if(hasUnread){//有更新,显示小圆点
			viewHolder.workItemUnread.setVisibility(View.VISIBLE);
		} else {
			viewHolder.workItemUnread.setVisibility(View.GONE);
		}
		viewHolder.workItemName.setText(name);
		// The icon is loaded only when the URL is non-empty and the image manager exists;
		// otherwise the image view keeps its inflated content.
		if(!"".equals(icon) && null != MyManager.getAsyncImageManager()){
			//设置图标
			MyManager.getAsyncImageManager().loadImage(icon, viewHolder.workItemImage);
		}
		final Animation myshake = AnimationUtils.loadAnimation(mcontext,
				R.anim.shake);
		final ImageView view;
		// Only the exact string "Y" selects the delete badge; "N", a missing status or any other
		// value selects the add badge.
		if("Y".equals(state)){
			view = (ImageView)convertView.findViewById(R.id.del_item);
		} else {
			view = (ImageView)convertView.findViewById(R.id.add_item);
		}
		// The toggle lives on the view itself, so the badge state is per tile and is lost when the
		// parent rebuilds its rows.
		viewHolder.workGridItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				arg0.startAnimation(myshake);
				if (view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
		//单击普通view
		viewHolder.workGridItemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the badge is visible the tile is in edit mode and a tap does nothing.
				if(view.getVisibility() == View.GONE){
					//put url参数到webview界面
					Map<String, String> webviewData = ObjectFactory.newHashMap();
					// The URL is the fixed scheme prefix followed by BasicProtocol.mapToProtocol
					// of the whole tile map, so every tile field is passed to the web view.
					webviewData.put("url", "umsapp://view/webview" + BasicProtocol.mapToProtocol(gridMap));
					IntentUtil.startActivity(mcontext, MyWebViewActivity.class, webviewData);
				}
			}
		});
		//删除操作
		viewHolder.delItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes by map identity from this adapter's list, then only the parent is told
				// to redraw.
				mListData.remove(gridMap);
				if(listGridAdapter != null){
					listGridAdapter.notifyDataSetChanged();
				}
				String alreadyDelete = mcontext.getResources().getString(R.string.already_delete);
				UIUtils.showToast(mcontext, name + alreadyDelete);
				// Sets the stored flag to N, so the item is no longer shown as added; the add
				// handler below does the reverse with Y.
				mDataBase.updateWorkbenchItemToN(itemid);
			}
		});
		//添加操作
		viewHolder.addItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListData.remove(gridMap);
				if(listGridAdapter != null){
					listGridAdapter.notifyDataSetChanged();
				}
				String alreadyAdd = mcontext.getResources().getString(R.string.already_add);
				UIUtils.showToast(mcontext, name + alreadyAdd);
				mDataBase.updateWorkbenchItemToY(itemid);
			}
		});

		return convertView;
	}

}
