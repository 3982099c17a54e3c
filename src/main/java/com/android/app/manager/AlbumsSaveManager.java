/*
 * Downloads a file from a URL to a given path and reports the outcome through a Handler as message
 * code 1, carrying the saved path or null. FileDownTask streams the URL into the file on whichever
 * thread runs it, then posts code 1 after a 300 ms delay. The outer mHandler turns a code 1
 * message into a toast naming the folder of the saved file, using the context given to the
 * constructor.
 */
package com.android.app.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.common.http.BaseUserTask;
import com.android.common.http.HttpController;
import com.android.util.MyLog;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AlbumsSaveManager {
	
	private Context context;
	
	public AlbumsSaveManager(Context cxt){
		this.context = cxt;
	}
	
	/**
	 * Built with a callback on the constructing thread's Looper, so the manager must be created on
	 * a thread that has one, normally the main thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				String path = (String) msg.obj;
				if(path != null && !"".equals(path)){
					// Keeps everything up to and including the last slash, e.g.
					// "/sdcard/pics/a.jpg" becomes "/sdcard/pics/"; a path with no slash gives an
					// empty string because lastIndexOf returns -1 and -1 + 1 is 0.
					path = path.substring(0, path.lastIndexOf("/") + 1);
				}
				String saveMsg = context.getResources().getString(R.string.save_albums_success,path);
				UIUtils.showToast(context, saveMsg);
				break;
			}
			
			return false;
		}
	});
	
	public class FileDownTask extends BaseUserTask implements Runnable{
		
		private Handler _uiHandler;
		public String url = "";
		private int bufferLength = 1024;
		private String savePath = "";
		
		public FileDownTask(String url,String savePath){
			this._uiHandler = null;
			this.url = url;
			this.savePath = savePath;
		}
		
		public void set_uiHandler(Handler uiHandler) {
			this._uiHandler = uiHandler;
		}
		@Override
		public void notifyUIObject(int what, Object obj) {
			if(_uiHandler != null)
				_uiHandler.sendMessage(_uiHandler.obtainMessage(what, obj));
		}
		
		@Override
		protected void onReturnData(Object result) {
			this.notifyUIObjectDelay(1, result);
		}
		
		@Override
		protected void onSaveCacheAndReturnData(Object result) {
		}
		
		@Override
		protected void onUpdateCache(Object result) {
		}
		@Override
		public void notifyUIObjectDelay(int what, Object obj) {
			if(_uiHandler != null)
				_uiHandler.sendMessageDelayed(_uiHandler.obtainMessage(what, obj), 300);
		}
		@Override
		protected void exceptionHandle(String what, Exception e) {
			this.notifyUIStatus(5);
		}
		@Override
		protected boolean onPreExecuteCheckCache() {
			return false;
		}
		
		@Override
		public void run() {
			FileOutputStream fos = null;
			InputStream inputStream = null;
			try {
				// A null or empty URL does nothing at all: no file is created and no message is
				// sent.
				if(url != null && !"".equals(url)){
					
					File file = new File(savePath);
					file.createNewFile();
					fos = new FileOutputStream(file);
					URL downLoadUrl = new URL(url);
					//得到URL的内容
					URLConnection conn = downLoadUrl.openConnection();
					//获取文件流
					inputStream =conn.getInputStream();
					//获取缓存
					byte[] buffer = new byte[bufferLength];
					int len = 0;
					// Stops when read returns -1 at end of stream; each chunk is flushed as soon
					// as it is written.
					while((len = inputStream.read(buffer,0,buffer.length)) > 0){
						fos.write(buffer,0,len);
						fos.flush();
					}
					onReturnData(savePath);
				}
			} catch(Exception e){
				// Any failure, such as a malformed URL or a missing parent folder for savePath, is
				// reported as a null result instead of being rethrown.
				onReturnData(null);
			}finally {
				try {
					if(fos != null){
						fos.close();
					}
					if(inputStream != null){
						inputStream.close();
					}
						
				} catch (IOException e) {
					MyLog.e(e);
				}
			}
		}
		
		public void notifyUIStatus(int what){
			// Skips sending while a message with the same code is still queued, so repeated calls
			// do not stack up.
			if(_uiHandler != null && !_uiHandler.hasMessages(what))
				_uiHandler.sendEmptyMessage(what);
		}
		public  void execute(){
			HttpController.getInstance().executeTask(this);
		}
		
	}
}
