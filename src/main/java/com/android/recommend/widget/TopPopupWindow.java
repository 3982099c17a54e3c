/*
 * Implements a popup configured through its nested Builder, which collects the content view, size,
 * background, outside-touch flag, dim alpha and clickable child ids before build() hands it to the
 * constructor. Construction sets the host activity window's alpha and enables dimming, and
 * dismissal restores alpha 1.0. Each registered child click reports its id to the listener and
 * then dismisses the popup. The context must be an Activity.
 */
package com.android.recommend.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

public class TopPopupWindow extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private OnItemClickListener listener;
    private final View view;

    /**
     * layout() must have been called on the builder, because the root view is dereferenced
     * immediately.
     */
    public TopPopupWindow(Builder builder) {
        mContext = builder.mContext;
        listener = builder.listener;
        view = builder.rootView;
        // backgroundResId defaults to 0, and passing 0 removes any background from the content
        // view.
        view.setBackgroundResource(builder.backgroundResId);
        // Measuring with unspecified specs computes the content's desired size, so its measured
        // dimensions are available before the popup is shown.
        view.measure(0, 0);
        this.setContentView(view);
        this.setWidth(builder.width);
        this.setHeight(builder.height);
        this.setTouchable(true);
        this.setFocusable(true);
        this.setOutsideTouchable(builder.outsideTouchable);
        // A default ColorDrawable is transparent, so only the content view's own background is
        // visible.
        this.setBackgroundDrawable(new ColorDrawable());
        setAlpha(builder.alpha);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(1.0f);
            }
        });
        if (builder.resIds != null) {
            // Every id must exist in the root view, because findViewById returns null for a
            // missing id and setting the listener then throws NullPointerException.
            for (int i = 0; i < builder.resIds.length; i++) {
                int resId = builder.resIds[i];
                View tempView = view.findViewById(resId);
                tempView.setOnClickListener(this);
            }
        }
    }

    public void setWindowBackground(int resId) {
        view.setBackgroundResource(resId);
    }

    /**
     * Changes the whole activity window rather than the popup, and casting the context throws
     * ClassCastException for a non-Activity context.
     */
    private void setAlpha(float alpha) {
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(params);
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        super.showAsDropDown(anchor, xOff, yOff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * The clicked view's id is passed as the listener's position argument. Dismissing afterwards
     * triggers the dismiss listener, which restores full alpha.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onItemClick(view.getId(), view);
        }
        this.dismiss();
    }

    /**
     * Call layout() before setTextView, since both setTextView methods search the root view.
     */
    public static class Builder {
        private View rootView;
        int layoutId;
        int[] resIds;
        float alpha;
        int offsetX;
        int offsetY;
        int width;
        int height;
        boolean outsideTouchable;
        View anchorView;
        OnItemClickListener listener;
        Context mContext;
        int backgroundResId;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder layout(View view) {
            rootView = view;
            return this;
        }

        /**
         * Inflating without a parent drops the layout parameters of the XML root, so the popup's
         * dimensions come only from size().
         */
        public Builder layout(int layoutId) {
            rootView = LayoutInflater.from(mContext).inflate(layoutId, null);
            return this;
        }

        public Builder anchor(View view, int offsetX, int offsetY) {
            anchorView = view;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public Builder setOutsideTouchable(boolean b) {
            this.outsideTouchable = b;
            return this;
        }

        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder setOnItemClickListener(int[] resIds, OnItemClickListener listener) {
            this.resIds = resIds;
            this.listener = listener;
            return this;
        }

        /**
         * Both values default to 0 and are passed directly to the window, which also accepts the
         * MATCH_PARENT and WRAP_CONTENT constants.
         */
        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder background(int res) {
            backgroundResId = res;
            return this;
        }

        /**
         * Ids that are missing or that do not belong to a TextView are skipped silently.
         */
        public Builder setTextView(int id, String text) {
            View view = rootView.findViewById(id);
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            return this;
        }

        /**
         * The int is treated as a string resource id through TextView.setText(int).
         */
        public Builder setTextView(int id, int text) {
            View view = rootView.findViewById(id);
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            return this;
        }

        public TopPopupWindow build() {
            return new TopPopupWindow(this);
        }

    }

    /**
     * The first argument receives the clicked view's id, not a list position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

}
