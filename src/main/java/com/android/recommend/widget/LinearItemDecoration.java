package com.android.recommend.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider after each row of a linear list (below it when vertical, right of it when horizontal),
 * inset by the margins; rows at the "don't draw" adapter positions get none.
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int dividerSize;
    private final int marginStart;
    private final int marginEnd;
    private final int[] dontDrawPositions;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LinearItemDecoration(Builder builder) {
        float density = builder.context.getResources().getDisplayMetrics().density;
        orientation = builder.orientation;
        dividerSize = Math.max(1, Math.round(builder.dividerHeight * density));
        marginStart = Math.round(builder.marginLeft * density);
        marginEnd = Math.round(builder.marginRight * density);
        dontDrawPositions = builder.dontDrawPositions;
        paint.setColor(builder.dividerColor);
    }

    private boolean isDrawn(int position) {
        if (dontDrawPositions != null) {
            for (int p : dontDrawPositions) {
                if (p == position) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (!isDrawn(parent.getChildAdapterPosition(view))) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(0, 0, dividerSize, 0);
        } else {
            outRect.set(0, 0, 0, dividerSize);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isDrawn(parent.getChildAdapterPosition(child))) {
                continue;
            }
            if (orientation == RecyclerView.HORIZONTAL) {
                int left = child.getRight();
                c.drawRect(left, child.getTop() + marginStart, left + dividerSize,
                        child.getBottom() - marginEnd, paint);
            } else {
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft() + marginStart, top,
                        parent.getWidth() - parent.getPaddingRight() - marginEnd, top + dividerSize, paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int orientation = RecyclerView.VERTICAL;
        private float dividerHeight = 1;
        private int dividerColor;
        private int marginLeft;
        private int marginRight;
        private int[] dontDrawPositions;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder orientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /** Divider thickness in dp. */
        public Builder dividerHeight(float dividerHeight) {
            this.dividerHeight = dividerHeight;
            return this;
        }

        public Builder dividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        /** Insets of the divider at both ends, in dp. */
        public Builder margin(int left, int right) {
            this.marginLeft = left;
            this.marginRight = right;
            return this;
        }

        public Builder dontDrawPositions(int[] positions) {
            this.dontDrawPositions = positions;
            return this;
        }

        public LinearItemDecoration build() {
            return new LinearItemDecoration(this);
        }
    }
}
