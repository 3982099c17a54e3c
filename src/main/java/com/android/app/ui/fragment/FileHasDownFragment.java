/*
 * Lists the files in the app's download folder, newest day first, and opens a file when its row is
 * tapped. initView wires the click and long-click listeners. initData builds the list through
 * refFileHasDown, which scans the folder, records name, size and modified day for each file, sorts
 * the entries and hands them to a fresh adapter. The handler is passed to that adapter, so a
 * message whose what equals TYPE_MESSAGE_DEL_REF rebuilds the whole list. A long press toggles a
 * row between its delete icon and its date.
 */
package com.android.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ui.adapter.FileHasDownListAdapter;
import com.android.custom.util.FileUtil;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.baidu.mobstat.StatService;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FileHasDownFragment extends MyBaseFragment
{
	private FileHasDownListAdapter fileDownAdapter;
	
	private List<Map<String, String>> fileListData;
	
	private ListView fileDownList;
	
	 @Override
	public void initView(View rootView, Bundle savedInstanceState) {
		fileDownList = (ListView) rootView.findViewById(R.id.file_down_list);
		fileDownList.setOnItemLongClickListener(onItemLongClickListener);
		fileDownList.setOnItemClickListener(onItemClickListener);
	    }

	    @Override
	public void initData(Bundle savedInstanceState) {
	    	refFileHasDown();
	    }

	    
	 /** 刷新已下载文件列表 **/
		public static final int TYPE_MESSAGE_DEL_REF = 3;
		  @SuppressLint("HandlerLeak")
		private
			Handler refreshMessage = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case TYPE_MESSAGE_DEL_REF:// 刷新数据
						refFileHasDown();
						break;
					default:
						break;
					}
				}
			};
			
			private void refFileHasDown()
			{
				// A new list on every scan, so the adapter built in showFileHasDown never holds
				// entries from an earlier scan.
				fileListData = ObjectFactory.newArrayList();
				String appName = getResources().getString(wd.android.framework.R.string.app_name);
				// The folder is CURRENT_PATH plus the app name; onItemClick rebuilds the same path
				// to open a file.
				String localPath = FileUtil.CURRENT_PATH + "/" +appName+"/";
				String[] fileNames = IoUtil.getAllFiles(localPath);
				for (String string : fileNames) {
					Map<String, String> fileDetailMap = ObjectFactory.newHashMap();
					fileDetailMap.put("name", string);
					// If the size or date lookup throws, the entry is still added, carrying only
					// its name.
					try {
						File mFile=new File(localPath+string);
						// The size is divided by 1000, so a file of 250000 bytes shows as 250KB.
						fileDetailMap.put("size", (IoUtil.getFileSizes(mFile)/1000)+"KB");
						fileDetailMap.put("time", getFileUpdateTime(mFile.lastModified()));
					} catch (Exception e) {
					}
					fileListData.add(fileDetailMap);
				}
				sortFileData();
				showFileHasDown();
			}
			
			/**
			 * 给文件数据按时间排序
			 */
			private void sortFileData() {
				
				if (!fileListData.isEmpty()) {
					int msgSize = fileListData.size();
					// Bubble sort in descending order: a pair swaps only when the earlier entry's
					// day string is smaller, so files from the same day keep their scan order.
					// Because yyyy-MM-dd has fixed-width fields, comparing the strings compares
					// the days.
					for (int i = 0; i < msgSize - 1; i++) {
						for (int j = 0; j < msgSize - i - 1; j++) {
							// 取当前的和下一条的时间
							String preSortTime = MapUtil.getString(fileListData.get(j), "time");
							String nextSortTime = MapUtil.getString(fileListData.get(j + 1), "time");
							// 比较大小，当前一条比后一条早时，交换
							if (preSortTime.compareTo(nextSortTime) < 0) {
								Map<String, String> tempMap = fileListData.get(j);
								fileListData.set(j, fileListData.get(j + 1));
								fileListData.set(j + 1, tempMap);
							}
						}
					}
				} 
			}
			
			 /**文件下载的adapter*****/
	        private void showFileHasDown() {
	        	fileDownAdapter = new FileHasDownListAdapter(getActivity(), fileListData, refreshMessage);
	        	fileDownList.setAdapter(fileDownAdapter);
	        }
	        
	        private AdapterView.OnItemLongClickListener onItemLongClickListener=new AdapterView.OnItemLongClickListener()
			{

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
				{
					
					switch (arg0.getId()) {
					case R.id.file_down_list:
						ImageView  fileDel =(ImageView) arg1.findViewById(R.id.file_del);
						TextView  createTime =(TextView) arg1.findViewById(R.id.create_time);
						// Showing the delete icon hides the date in the same row; a second long
						// press restores the date.
						if(fileDel.getVisibility()==View.GONE){
							fileDel.setVisibility(View.VISIBLE);
							createTime.setVisibility(View.GONE);
							fileDownAdapter.notifyDataSetChanged();
						}else{
							fileDel.setVisibility(View.GONE);
							createTime.setVisibility(View.VISIBLE);
						}
						break;
						
					default:
						break;
					}
					
					// Returning true consumes the long press, so the item click that opens the
					// file does not also fire.
					return true;
				}
			};
			
	        private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
				{
					 String appName = getActivity().getResources().getString(wd.android.framework.R.string.app_name);
					 String localPath = FileUtil.CURRENT_PATH + "/" +appName+"/";
					 
					 // arg2 indexes fileListData directly, which matches the row order because the
					 // adapter was built from this same sorted list.
					 String mFileName = MapUtil.getString(fileListData.get(arg2), "name");
					 localPath = localPath +mFileName ;
					 File  downFile = new File(localPath);
					 FileUtil.openFile(getActivity(), downFile);
				}
			};
			@Override
			public int getRootViewId() {
				return R.layout.f_file_has_down;
			}
			
			@Override
			public void onResume()
			{
				super.onResume();
				StatService.onResume (this);
			}
			@SuppressLint("SimpleDateFormat")
			private String getFileUpdateTime(long time)
			{
				// Only the day is kept, so files changed on the same day get equal sort keys.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				return format.format(new Date(time));
			}
	    
}
