/*
 * Fetches one audio clip for a list entry, keeps a copy on disk named after the URL's hashCode
 * with an .amr suffix, and switches a text label and an icon to show its state. LoadImage works on
 * a new thread: a file already on disk is reported at once, otherwise loadImageFromUrl downloads
 * it while posting percentages to percentHandler, and UIHandler then receives the local path or
 * null. A successful path is also put into the caller's audioList under currentIndex, so whoever
 * holds that map can find the file later.
 */
package com.android.app.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 向服务器下载并保存声音到SD卡做缓存
 * 
 */
@SuppressLint("HandlerLeak")
public class AudioFileLoader {
	public TextView tv;
	public ImageView imageview;
	String SAVE_PATH = "/Government/voice/";
	public Context context;
	private Map<Integer, String>audioList;
	private int currentIndex;
	
	
	/**
	 * 加载声音
	 * @param context
	 * @param imageview 下载完成后显示的图标
	 * @param tv 点击时显示的文字内容
	 * @param audioList 需要播放的声音
	 * @param currentIndex 当前声音的索引
	 */
	public AudioFileLoader(Context context,ImageView imageview, TextView tv, Map<Integer, String>audioList,int currentIndex) {
		this.context = context;
		this.tv = tv;
		this.imageview=imageview;
		this.audioList=audioList;
		this.currentIndex=currentIndex;
	}

	/**
	 * 接收声音的本地存储路径并更新界面
	 */
	Handler UIHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			String filepath = (String) msg.obj;
			if(filepath!=null){
				tv.setVisibility(View.GONE);
				imageview.setVisibility(View.VISIBLE);
				audioList.put(currentIndex, filepath);
			}else{
				tv.setVisibility(View.VISIBLE);
				tv.setText("下载中");
				imageview.setVisibility(View.GONE);
			}
		};
	};
	

	Handler percentHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			
			// -1 is sent once after every download attempt and only shows the label, leaving its
			// text as it was; any other value is a percentage and shows the downloading text.
			if (msg.what == -1) {
				tv.setVisibility(View.VISIBLE);
				imageview.setVisibility(View.GONE);
			}else {
				tv.setVisibility(View.VISIBLE);
				tv.setText("下载中...");
				imageview.setVisibility(View.GONE);
			}
		};
	};
	
	/**
	 * 
	 * @param url 声音地址
	 */
	public void LoadImage(final	String url) {
		new Thread() {
			@Override
			public void run() {

				Message msg = UIHandler.obtainMessage();
				
				String filepath = null;
				
				//在本地搜索声音文件，有则返回本地路径，没有则下载
				File fx=new File(getFileCache(context,SAVE_PATH) + "/" + url.hashCode() + ".amr");
				if(fx.exists()){
					msg.obj=getFileCache(context,SAVE_PATH) + "/" + url.hashCode() + ".amr";
					MyLog.d("------------msg.obj------------"+msg.obj);
					UIHandler.sendMessage(msg);
					
				}else{
					//没有本地文件则通过url下载
					boolean isLoad = loadImageFromUrl(context, url, SAVE_PATH);
					percentHandler.sendEmptyMessage(-1);
					
					if (isLoad){
						filepath = getFileCache(context,SAVE_PATH) + "/" + url.hashCode() + ".amr";
					}
					msg.obj = filepath;
					UIHandler.sendMessage(msg);
				}
				
			}
		}.start();
	}

	/**
	 * 获取本地缓存目录
	 * @param context
	 * @param saveUrl
	 * @return File
	 */
	public File getFileCache(Context context,String saveUrl) {

		// Uses a folder under external storage when it is mounted, otherwise the app's internal
		// cache directory, so a file is only found again while the storage state stays the same.
		File cacheDir = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory(), saveUrl);
		else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	/**
	 * 下载保存声音到sd 卡中，并通过percentHandler 通知下载进度
	 * 
	 * @param context
	 * @param imageUrl
	 * @param saveUrl
	 * @return
	 */
	public boolean loadImageFromUrl(Context context, String imageUrl,String saveUrl) {
		// 获取SD卡中的一个路径
		File cacheDir = getFileCache(context,saveUrl);
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(imageUrl);
		boolean result = false;
		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			
			float length = entity.getContentLength();
			InputStream is = entity.getContent();
			FileOutputStream fos = null;
			if (is != null) {
				// 将下载的声音转存到指定SD卡中
				fos = new FileOutputStream(cacheDir + "/" + imageUrl.hashCode() + ".amr.tmp");
				byte[] buf = new byte[1024];
				float count = 0;
				int numRead;
				int oldPercent=0 ,newPercent=0;
				while ((numRead = is.read(buf)) != -1) {
					fos.write(buf,0,numRead);
					count += numRead;
					// With a known length, e.g. 512 of 2048 bytes read, this gives 25; when the
					// length is unknown (-1) the value is negative and keeps falling, so no
					// progress messages are sent.
					newPercent = (int) ((count * 100) / length); 
					// Only a rise since the previous chunk is posted, so within one download each
					// percentage goes out at most once.
					if(newPercent > oldPercent){
						percentHandler.sendEmptyMessage(newPercent);
					}
					oldPercent = newPercent;
					
				}
				
			}
			fos.flush();
			if (fos != null)
				fos.close();
			// Reached only when nothing threw, so a partly written file from an interrupted read
			// is not reported. Data goes to a temporary file that is renamed only here, so the
			// exists check never treats a partial file as cached.
			result = new File(cacheDir + "/" + imageUrl.hashCode() + ".amr.tmp").renameTo(new File(cacheDir + "/" + imageUrl.hashCode() + ".amr"));
			
		} catch (Exception e) {
		}
		// Any exception, from the request, the stream or the rename, leaves this false, and
		// LoadImage then reports a null path.
		return result;
	}
}
