/*
 * Shows a list of image URLs, one per row, using the item_image_preview layout; each row loads its
 * URL with Glide.
 */
package com.android.app.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.List;

public class ImagePreviewAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private List<String> urls;

    public ImagePreviewAdapter(List<String> data) {
        super(R.layout.item_image_preview);
        urls = data;
        setNewData(urls);
    }


    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Loads are tied to the adapter's context, so Glide can match them to that context's
        // lifecycle.
        ImageView photoView = helper.getView(R.id.pv_image_preview);
        Glide.with(mContext)
              .load(item)
                .into(photoView);
    }
}
