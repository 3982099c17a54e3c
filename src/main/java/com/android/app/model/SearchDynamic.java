package com.android.app.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 动态（新闻）搜索结果的一项（fastjson 解析）；条目类型由图片数决定：无图 0，一两张图 1，三张及以上 2
 */
public class SearchDynamic implements MultiItemEntity {

	private String title;
	private String releaseTimestamp;
	private String releaseTime;
	private String showType;
	private String commentCount;
	private String likeCount;
	private List<String> imgUrls;
	private String contentUrl;

	@Override
	public int getItemType() {
		int count = imgUrls == null ? 0 : imgUrls.size();
		return count == 0 ? 0 : count < 3 ? 1 : 2;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReleaseTimestamp() {
		return releaseTimestamp;
	}

	public void setReleaseTimestamp(String releaseTimestamp) {
		this.releaseTimestamp = releaseTimestamp;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public List<String> getImgUrls() {
		return imgUrls;
	}

	public void setImgUrls(List<String> imgUrls) {
		this.imgUrls = imgUrls;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
}
