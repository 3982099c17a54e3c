/*
 * Picks the picture for a person, chat sender or department ImageView: a non-empty image address
 * is handed to the shared asynchronous image loader, otherwise a bundled default drawable is
 * chosen, for people from their gender. Person data comes from maps read with MapUtil, from a
 * ContactBean, or from an IM UserInfo resolved through ContactsDB into such a map. The class keeps
 * no state, so one instance can serve any number of views.
 */
package com.android.app.manager;

import android.widget.ImageView;

import cn.jpush.im.android.api.model.UserInfo;

import com.android.app.db.ContactsDB;
import com.android.app.model.ContactBean;
import com.android.custom.MyManager;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.Map;

public class AvastarManager {
	
	
	/**
	 * 设置人员头像
	 * @param personPhoto
	 * @param userInfo
	 */
	public void setPersonAvastar(ImageView personPhoto,Map<String,String> userInfo){
		// Nothing changes when either argument is null; a non-empty "avatar" wins over the gender
		// default, where "M" and "F" pick the male and female pictures and any other value the
		// neutral one.
		if(userInfo != null && personPhoto != null){
			String avatar = MapUtil.getString(userInfo, "avatar");
			String sex = MapUtil.getString(userInfo, "gender");
			if(!"".equals(avatar)){
    			MyManager.getAsyncImageManager().loadImage(avatar, personPhoto);
    		}else{
    			if("M".equals(sex)){
    				personPhoto.setImageResource(R.drawable.head_man);
    			}else if("F".equals(sex)){
    				personPhoto.setImageResource(R.drawable.head_woman);
    			}else{
    				personPhoto.setImageResource(R.drawable.head_human);
    			}
    		}
		}
	}
	
	/**
	 * Same choice as the map version of setPersonAvastar, except that the image address is read
	 * from "icon" instead of "avatar".
	 */
	public void setAtPersonAvastar(ImageView personPhoto,Map<String,String> userInfo){
		if(userInfo != null && personPhoto != null){
			String avatar = MapUtil.getString(userInfo, "icon");
			String sex = MapUtil.getString(userInfo, "gender");
			if(!"".equals(avatar)){
    			MyManager.getAsyncImageManager().loadImage(avatar, personPhoto);
    		}else{
    			if("M".equals(sex)){
    				personPhoto.setImageResource(R.drawable.head_man);
    			}else if("F".equals(sex)){
    				personPhoto.setImageResource(R.drawable.head_woman);
    			}else{
    				personPhoto.setImageResource(R.drawable.head_human);
    			}
    		}
		}
	}
	
	/**
	 * Reads the sender's image from "senderIcon"; when MyManager has no async image manager the
	 * remote load is skipped and the view keeps its current picture.
	 */
	public void setChatAvastar(ImageView hearView,Map<String,Object> userMsg){
		String avatar = MapUtil.getString(userMsg, "senderIcon");
		if("".equals(avatar)){
			//设置头像--------------------------------------
			String userSex = MapUtil.getString(userMsg, "gender");
			if("M".equals(userSex)){
				hearView.setImageResource(R.drawable.head_man);
			}else if("F".equals(userSex)){
				hearView.setImageResource(R.drawable.head_woman);
			}else{
				hearView.setImageResource(R.drawable.head_human);
			}
		}else{
			if(MyManager.getAsyncImageManager() != null){
				MyManager.getAsyncImageManager().loadImage(avatar,hearView);
			}
		}
	}
	
	/**
	 * 设置部门头像
	 * @param partPhoto
	 * @param partInfo
	 */
	public void setPartAvastar(ImageView partPhoto,Map<String,String> partInfo){
		if(partPhoto != null && partInfo != null){
			String avastar = MapUtil.getString(partInfo, "avatar");
			if(!"".equals(avastar)){
    			MyManager.getAsyncImageManager().loadImage(avastar, partPhoto);
    		}else{
    			// Departments have one default picture whatever else the map holds.
    			partPhoto.setImageResource(R.drawable.head_department);
    		}
		}
	}
	
	public void setPersonAvastar(ImageView personPhoto, ContactBean contactBean) {
		if(contactBean != null && personPhoto != null) {
			String avatar = contactBean.getAvatar();
			if(!"".equals(avatar)){
    			MyManager.getAsyncImageManager().loadImage(avatar, personPhoto);
    		} else {
    			// Besides 1 for male and 0 for female, codes 7 and 8 select the group add and
    			// delete pictures instead of a face; every other code gets the neutral head.
    			int sex = contactBean.getSex();
    			if(sex == 1){
    				personPhoto.setImageResource(R.drawable.head_man);
    			} else if(sex == 0){
    				personPhoto.setImageResource(R.drawable.head_woman);
    			} else if(sex == 7) {
    				personPhoto.setImageResource(R.drawable.group_add_sel);
    			} else if(sex == 8) {
    				personPhoto.setImageResource(R.drawable.group_delete_sel);
    			} else{
    				personPhoto.setImageResource(R.drawable.head_human);
    			}
    		}
		}
		
	}


	/**
	 * IM 用户（用户名即 memberId）：头像与性别取自通讯录库。
	 */
	public void setPersonAvastar(ImageView personPhoto, UserInfo userInfo) {
		if (userInfo != null && personPhoto != null) {
			// The database is opened with the view's own context; if the lookup returns null, the
			// map overload leaves the view unchanged.
			setPersonAvastar(personPhoto, ContactsDB.getInstance(personPhoto.getContext()).getAvatarInfo(userInfo.getUserName()));
		}
	}

	/**
	 * 通讯录列表项：与 setAtPersonAvastar 相同，图片地址取自 "icon"。
	 */
	@SuppressWarnings("unchecked")
	public void setAvatar(ImageView personPhoto, Map<String, Object> userInfo) {
		// The raw cast lets a Map<String,Object> pass as Map<String,String>; it is the same map
		// object, read only through MapUtil.getString.
		setAtPersonAvastar(personPhoto, (Map) userInfo);
	}

}
