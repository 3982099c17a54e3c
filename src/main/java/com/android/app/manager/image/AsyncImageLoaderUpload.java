/*
 * Loads images from URLs with a file cache on external storage. The loader methods first look for
 * a PNG named by the URL's Md5Util key under CorpUMSApp/image. On a miss they download on a new
 * thread, write the PNG back through saveBitmap and pass the result to a callback through a
 * Handler. The context is static and is set only by the constructor, so an instance must be built
 * before getDefaultDrawable is used, and each later instance replaces it for all callers.
 */
package com.android.app.manager.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.android.util.Md5Util;
import com.android.util.MyLog;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AsyncImageLoaderUpload
{
	private static Context context;
	public AsyncImageLoaderUpload(Context context)
	{
		this.context=context;
	}
	/**
	 * Returns true only when the external storage state equals MEDIA_MOUNTED; isSdPresent makes
	 * the same check.
	 */
	public static  boolean hasSdcard(){
		//判断sdcard是否挂载
		 String state = Environment.getExternalStorageState();  
		 if(Environment.MEDIA_MOUNTED.equals(state)){  
			  return true;   
		 }else{  
		      return false;   
		 } 
	}
	
	
	/**
	 * On a cache hit the drawable is returned at once and the callback is not called. On a miss
	 * the method returns null, and the callback later receives the downloaded drawable, or null if
	 * the download failed.
	 */
	public Drawable loadDrawable(final String imageUrl, final ILoadImageCallback callback)
	{
		Md5Util md5Util = new Md5Util();
   		String localURL = md5Util.md5CodeCommon(imageUrl);
   		String fileName=null;
   		String fileurl="";
   		Drawable d = null;
   		if(hasSdcard()){
   			// The cache path is the external storage root plus /CorpUMSApp/image/ plus the Md5Util
   			// key and ".png"; the worker thread rebuilds the same path before saving.
   			fileurl = Environment.getExternalStorageDirectory() + "/CorpUMSApp/image/";
			fileName = localURL+".png";
   			d = loadBitmap(fileurl, fileName);
   		}
		// This Handler is bound to the context's main looper, so onObtainDrawable runs on the UI
		// thread rather than on the download thread.
		final Handler handler = new Handler(context.getMainLooper()){
			@Override
			public void handleMessage(Message message)
			{
				callback.onObtainDrawable((Drawable) message.obj);
			}
		
		};
		
		if(d==null){
			new Thread(){
				@Override
				public void run()
				{
					try {
						// The message is sent even when d is null, because saveBitmap catches its
						// own errors and returns 0.
						Drawable d = GetDrawableByUrl(imageUrl);
						if (isSdPresent()) {
							Md5Util md5Util1 = new Md5Util();
							String localURL = md5Util1.md5CodeCommon(imageUrl);
							String fileurl = Environment.getExternalStorageDirectory() + "/CorpUMSApp/image/";
							String fileName = localURL + ".png";
							saveBitmap(d, fileurl, fileName);
						}
						Message msg = handler.obtainMessage(0, d);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			d = null;
		}
		return d;
	}
	
	
	/**
	 * Follows the same cache-then-download flow as loadDrawable, but the callback also receives
	 * the passed layout so the image can be applied to it.
	 */
	public Drawable loadLayoutDrawable(final String imageUrl,final LinearLayout imageView, final ILoadLayoutCallback callback)
	{
		Md5Util md5Util = new Md5Util();
   		String localURL = md5Util.md5CodeCommon(imageUrl);
   		String fileName=null;
   		String fileurl="";
   		Drawable d = null;
   		if(hasSdcard()){
   			fileurl = Environment.getExternalStorageDirectory() + "/CorpUMSApp/image/";
			fileName = localURL+".png";
   			d = loadBitmap(fileurl, fileName);
   		}
		// This Handler takes the looper of the thread calling loadLayoutDrawable, so that thread
		// must have a looper, and the callback runs on it.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message message)
			{
				 callback.onObtainDrawable((Drawable) message.obj,imageView); 
			}
		
		};
		
		if(d==null){
			new Thread(){
				@Override
				public void run()
				{
					try {
						Drawable d = GetDrawableByUrl(imageUrl);
						if (isSdPresent()) {
							Md5Util md5Util = new Md5Util();
							String localURL = md5Util.md5CodeCommon(imageUrl);
							String fileurl = Environment.getExternalStorageDirectory() + "/CorpUMSApp/image/";
							String fileName = localURL + ".png";
							saveBitmap(d, fileurl, fileName);
						}
						Message msg = handler.obtainMessage(0, d);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			d = null;
		}
		return d;
	}
	
	
	/**
	 * Returns null when the URL is malformed or reading throws. A failed connection leaves the
	 * stream null, and it is passed to decodeStream as it is.
	 */
	public static Bitmap GetBitmapByUrl(String uri) {
		try {
			InputStream is = GetImageByUrl(uri);
			
			Bitmap b = BitmapFactory.decodeStream(is);
			if (is != null) {
				is.close();
			}
			
			return b;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			
			return null;
		}
	}
	
	/**
	 * Any failure is caught and yields null, including a null stream from GetImageByUrl.
	 */
	public static Drawable GetDrawableByUrl(String uri) {
		Drawable drawable = null;
		
		try {
			InputStream is = GetImageByUrl(uri);
			drawable = Drawable.createFromStream(is,"src");
			is.close();
		} catch (Exception e) {
			MyLog.d("WWW==加载图片失败111:"+e);
			e.printStackTrace();
			MyLog.d("WWW==加载图片成功");
		} 
		return drawable;
	}
	
	/**
	 * Handles two failures differently. A failed connection gives a null stream, and then a
	 * bundled icon chosen by menuName and iconState is returned. A malformed URL or an IOException
	 * returns null.
	 */
	public static Drawable GetDrawableByUrl(String uri,String menuName ,String iconState) {
		try {
			InputStream is = GetImageByUrl(uri);
			// 无法取得图片流时使用默认图标
			if(null!=is){
			Drawable d = Drawable.createFromStream(is,"src");
			is.close();
			
			return d;
			}else{
				return getDefaultDrawable(menuName, iconState);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			
			return null;
		}
	}
	
	/**
	 * Matches five menu names against iconNormal or iconActive. An unknown name falls back to the
	 * menu_my icons: iconNormal picks the unselected one, and any other state, null included,
	 * picks the selected one. For example, ("btnChat", "iconActive") yields menu_my_sel.
	 */
	public static Drawable getDefaultDrawable(String menuName,String iconState){
		Drawable  defaultDrawable = null;
		if("btnMessage".equals(menuName) && "iconNormal".equals(iconState)){
			defaultDrawable = context.getResources().getDrawable(R.drawable.menu_chat_unsel);
		}else if ("btnMessage".equals(menuName) && "iconActive".equals(iconState)){
			defaultDrawable = context.getResources().getDrawable(R.drawable.menu_chat_sel);
		}else if ("btnAlert".equals(menuName) && "iconNormal".equals(iconState)){
			defaultDrawable = context.getResources().getDrawable(R.drawable.tab_ico_remind);
		}else if ("btnAlert".equals(menuName) && "iconActive".equals(iconState)){
			defaultDrawable = context.getResources().getDrawable(R.drawable.tab_ico_remind_select);
		}else if ("btnWorkbench".equals(menuName) && "iconNormal".equals(iconState)){
			defaultDrawable = context.getResources().getDrawable(R.drawable.menu_workbench_unsel);
		}else if ("btnWorkbench".equals(menuName) && "iconActive".equals(iconState)){
			defaultDrawable = context.getResources().getDrawable(R.drawable.menu_workbench_sel);
		}else if ("btnContact".equals(menuName) && "iconNormal".equals(iconState)){
			defaultDrawable = context.getResources().getDrawable(R.drawable.menu_contact_unsel);
		}else if ("btnContact".equals(menuName) && "iconActive".equals(iconState)){
			defaultDrawable = context.getResources().getDrawable(R.drawable.menu_contact_sel);
		}else if ("btnMe".equals(menuName) && "iconNormal".equals(iconState)){
			defaultDrawable = context.getResources().getDrawable(R.drawable.menu_my_unsel);
		}else if ("btnMe".equals(menuName) && "iconActive".equals(iconState)){
			defaultDrawable = context.getResources().getDrawable(R.drawable.menu_my_sel);
		}else if("iconNormal".equals(iconState)){
			defaultDrawable = context.getResources().getDrawable(R.drawable.menu_my_unsel);
		}else {
			defaultDrawable = context.getResources().getDrawable(R.drawable.menu_my_sel);
		}
		return defaultDrawable;
	}

	
	/**
	 * Only a malformed URL throws. An IOException while connecting is printed and gives null, so
	 * callers must check for null and close any stream returned.
	 */
	public static InputStream GetImageByUrl(String uri) throws MalformedURLException {
		URL url = new URL(uri);
		InputStream s = null;
		
		try {
			URLConnection conn = url.openConnection();
			conn.connect();
			s = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	/**
	 * Returns 1 once the PNG file has been written and closed. It returns 0 on any caught failure,
	 * such as a null drawable or one that is not a BitmapDrawable.
	 */
	public static int saveBitmap(Drawable drawable, String fileurl, String filename){
		int isSuccess = 0;
		try {
			BitmapDrawable  bd = (BitmapDrawable) drawable;
			Bitmap bmp = bd.getBitmap();
			ByteArrayOutputStream temp = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, temp);
			byte[] by = temp.toByteArray();
			File file1 = new File(fileurl);
         	// Creates the cache directory tree on first use. A failure here shows up later, when
         	// the output stream cannot be opened.
         	if(!file1.exists()){
         		try{
         			file1.mkdirs(); 
         		}catch(Exception ex){
         			
         		}
         	}
			File file = new File(fileurl+filename);
			if(!file.exists()){
				try {
					boolean fileresult = file.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				 FileOutputStream out = new FileOutputStream(fileurl+filename); 
				 
				 boolean dres = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);  	
				 out.close();
				 isSuccess = 1;
			} catch (Exception e) {
				isSuccess = 0;
				e.printStackTrace();
			}
		} catch (Exception e) {
			isSuccess = 0;
			e.printStackTrace();
		}
      	return isSuccess;
	}
	/**
	 * Reads fileurl+filename, so fileurl must end with a separator. Returns null when the file is
	 * missing, cannot be decoded, or reading throws.
	 */
	public static Drawable loadBitmap(String fileurl, String filename){
		Drawable btp = null;
		try {
			File file = new File(fileurl+filename);
			if(file.exists()){
			  FileInputStream in = new FileInputStream(file);
			  Bitmap bmp = BitmapFactory.decodeStream(in);
			  in.close();
			  if (bmp != null) {
			  btp = new BitmapDrawable(bmp);
			  }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return btp;
	}
 
	/**
	 * Receives the result from loadDrawable's Handler; d may be null after a failed download.
	 */
	public interface ILoadImageCallback
	{ 
		public void onObtainDrawable(Drawable d); 
	}
	/**
	 * Also receives the layout passed to loadLayoutDrawable, so one callback can serve several
	 * layouts.
	 */
	public interface ILoadLayoutCallback
	{ 
		public void onObtainDrawable(Drawable d,LinearLayout ll); 
	}
	public static boolean isSdPresent() {
		String state = Environment.getExternalStorageState();
		
		return state.equals(Environment.MEDIA_MOUNTED);
	}
}
