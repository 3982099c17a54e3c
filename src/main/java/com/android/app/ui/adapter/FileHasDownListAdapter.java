/*
 * Lists downloaded files, one row per map with its name, size and time, and picks an icon from the
 * file extension. The row's delete button removes the file from disk under a per-app folder and
 * then posts a message with what = 3 to the Handler given at construction, so the owner can reload
 * the list. Deleting never edits the adapter's list itself. After setFileHasDownListData the
 * caller must call notifyDataSetChanged for the ListView to redraw.
 */
package com.android.app.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.custom.util.FileUtil;
import com.android.util.IoUtil;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.List;
import java.util.Map;

public class FileHasDownListAdapter extends BaseAdapter {
	
	/**
	 * Built once from the constructor's context and used by getView to inflate rows.
	 */
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Held by reference, so both the owner and this adapter read and change the same list; null is
	 * allowed and counts as zero rows.
	 */
	private List<Map<String, String>> messageListData;
	/**
	 * Gets one message per delete click, and its owner is expected to refresh the rows.
	 */
	private Handler refreshMessage;
	
	public FileHasDownListAdapter(Context context, List<Map<String, String>> listItems, Handler refreshMessage) {
		mContext = context;
		messageListData = listItems;
		this.refreshMessage = refreshMessage;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return messageListData == null ? 0 : messageListData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return messageListData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	/**
	 * Only swaps the reference; the ListView keeps showing old rows until notifyDataSetChanged is
	 * called.
	 */
	public void setFileHasDownListData(List<Map<String, String>> listItems) {
		messageListData = listItems;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder caches the five child views, so findViewById runs only when a row is first
		// inflated.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.a_file_has_down, null);
			viewHolder.fileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
			viewHolder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			viewHolder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
			viewHolder.fileCreateTime = (TextView) convertView.findViewById(R.id.create_time);
			viewHolder.fileDel = (ImageView) convertView.findViewById(R.id.file_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Map<String,String> fileDetail = messageListData.get(position);
		String mFileName = MapUtil.getString(fileDetail, "name");
		// 文件类型
		int lastIndex = mFileName.lastIndexOf(".");
		// Takes the text after the last dot: "report.docx" gives index 6 and type "docx"; a name
		// with no dot gives index -1, so substring(0) returns the whole name and the generic icon
		// is used.
		String fileType = mFileName.substring(lastIndex + 1);

		viewHolder.fileName.setText(mFileName);
		showFileIcon(viewHolder.fileIcon, fileType);
		viewHolder.fileSize.setText(MapUtil.getString(fileDetail, "size"));
		viewHolder.fileCreateTime.setText(MapUtil.getString(fileDetail, "time"));
		
		// A new listener is set on every bind, so a reused row always deletes the file at its
		// current position.
		viewHolder.fileDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the path as CURRENT_PATH + "/" + appName + "/" + name, with the app name
				// read from the framework's resources.
				String appName = mContext.getResources().getString(wd.android.framework.R.string.app_name);
				String localPath =  FileUtil.CURRENT_PATH + "/" + appName + "/";
				// Reads the name again from the list when clicked, so it uses whatever entry sits
				// at this position at that moment.
				String mFileName = MapUtil.getString(messageListData.get(position), "name");
				IoUtil.deleteFile(localPath + mFileName);
				Message msg = refreshMessage.obtainMessage();
				// The value 3 is what the owner's Handler gets for a finished delete; it must
				// match the case the owner handles.
				msg.what = 3;
				refreshMessage.sendMessage(msg);
			}
		});
		return convertView;
	}
	
	static class ViewHolder {
		ImageView fileIcon;
		TextView fileName;
		TextView fileSize;
		TextView fileCreateTime;
		ImageView fileDel;
	}
	
	/**
	 * 根据文件类型显示不同的图标
	 * @param doc_icon 
	 * @param fileType 文件类型
	 */
	private void showFileIcon(ImageView doc_icon, String fileType) {
		// 显示icom效果
		if ("doc".equals(fileType)
				|| "docx".equals(fileType)) {
			doc_icon.setBackgroundResource(R.drawable.ico_s_doc);
		} else if ("xls".equals(fileType)
				|| "xlsx".equals(fileType)) {
			doc_icon.setBackgroundResource(R.drawable.ico_s_xls);
		} else if ("ppt".equals(fileType)
				|| "pptx".equals(fileType)) {
			doc_icon.setBackgroundResource(R.drawable.ico_s_ppt);
		}else if ("ppt".equals(fileType)
				|| "pptx".equals(fileType)) {
			doc_icon.setBackgroundResource(R.drawable.ico_s_ppt);
		}else if ("pdf".equals(fileType)) {
			doc_icon.setBackgroundResource(R.drawable.ico_s_pdf);
		}else if ("zip".equals(fileType)) {
			doc_icon.setBackgroundResource(R.drawable.ico_s_zip);
		}else if ("apk".equals(fileType)) {
			doc_icon.setBackgroundResource(R.drawable.ico_s_apk);
		}else if ("rar".equals(fileType)) {
			doc_icon.setBackgroundResource(R.drawable.ico_s_rar);
		}else if ("3gp".equals(fileType)
				|| "avi".equals(fileType)
				|| "mp4".equals(fileType)
				) {
			doc_icon.setBackgroundResource(R.drawable.ico_s_mov);
		}else if ("mp3".equals(fileType)) {
			doc_icon.setBackgroundResource(R.drawable.ico_s_mp3);
		}else{
			// Any other extension falls back to the generic icon. The equals checks are
			// case-sensitive, so "PDF" or "Mp3" also get this icon.
			doc_icon.setBackgroundResource(R.drawable.ico_s_file);
		}
	}
}
