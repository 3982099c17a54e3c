/*
 * Shows dynamic-post search results in three layouts: text only, one image on the left, or three
 * images, chosen per item by the multi-item adapter base. For each row, convert colours the first
 * keyword match in the title red, formats the release time, and fills the top tag and counters. It
 * then loads as many images as the URL list allows.
 */
package com.android.app.ui.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.ImageView;

import com.android.app.model.SearchDynamic;
import com.android.custom.MyManager;
import com.android.custom.util.TimeUtil;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.List;

public class SearchDynamicAdapter extends BaseMultiItemQuickAdapter<SearchDynamic, BaseViewHolder> {

    private static final int TYPE_TEXT = 0;
    private static final int TYPE_ONE_IMAGE = 1;
    private static final int TYPE_THREE_IMAGE = 2;
    private String mKeyword;

    /**
     * The type value each SearchDynamic reports picks the layout registered here under the same
     * key.
     */
    public SearchDynamicAdapter(List<SearchDynamic> data) {
        super(data);
        addItemType(TYPE_TEXT, R.layout.item_dynamic_text);
        addItemType(TYPE_ONE_IMAGE, R.layout.item_dynamic_left_pic);
        addItemType(TYPE_THREE_IMAGE, R.layout.item_dynamic_three_pic);
    }

    /**
     * 设置关键字
     *
     * @param keyword
     */
    public void setKeyword(String keyword) {
        // convert reads this field while binding, so a new keyword shows only on rows bound after
        // the call.
        mKeyword = keyword;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchDynamic item) {
        // 处理标题关键字染色
        String title = item.getTitle();
        SpannableString spannableString = new SpannableString(title);
        // indexOf finds only the first match: for title "Hello world" and keyword "world", start
        // is 6 and the red span covers 6 up to 11, end excluded.
        int start = title.indexOf(mKeyword);
        Log.e("debug", "convert: start = " + start);
        if (start != -1) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_e32416));
            spannableString.setSpan(foregroundColorSpan, start, start + mKeyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // 处理时间格式化
        String releaseTimestamp = item.getReleaseTimestamp();
        String time;
        // A null or non-numeric timestamp makes parseLong throw, and the raw release time text is
        // shown instead.
        try {
            time = TimeUtil.formatDate(Long.parseLong(releaseTimestamp), "yyyy-MM-dd");
        } catch (Exception e) {
            time = item.getReleaseTime();
        }
        // The top tag is visible only when the show type is exactly "TOP"; the browse field shows
        // the comment count.
        helper.setText(R.id.tv_dynamic_title, spannableString)
                .setGone(R.id.tv_dynamic_top, "TOP".equals(item.getShowType()))
                .setText(R.id.tv_dynamic_time, time)
                .setText(R.id.tv_dynamic_browse, String.valueOf(item.getCommentCount()))
                .setText(R.id.tv_dynamic_like, String.valueOf(item.getLikeCount()));
        List<String> imgUrls = item.getImgUrls();
        Log.e("debug", "convert:imgUrls =  " + (imgUrls == null ? 0 : imgUrls.size()));
        // A null or empty list loads no image; one or two URLs fill only the left view, and three
        // or more fill left, centre and right from the first three, so with five URLs the last two
        // are unused.
        if (null != imgUrls) {
            // 如果图片数量为1或2，使用左一张图
            if (imgUrls.size() == 1 || imgUrls.size() == 2) {
                MyManager.getAsyncImageManager()
                        .loadImage(imgUrls.get(0), (ImageView) helper.getView(R.id.iv_dynamic_left));
            } else if (imgUrls.size() >= 3) {
                MyManager.getAsyncImageManager()
                        .loadImage(imgUrls.get(0), (ImageView) helper.getView(R.id.iv_dynamic_left));
                MyManager.getAsyncImageManager()
                        .loadImage(imgUrls.get(1), (ImageView) helper.getView(R.id.iv_dynamic_center));
                MyManager.getAsyncImageManager()
                        .loadImage(imgUrls.get(2), (ImageView) helper.getView(R.id.iv_dynamic_right));
            }
        }

    }
}
