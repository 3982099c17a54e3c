package com.android.recommend.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Placeholder shown while the article loads: grey text lines with a light band sweeping across them
 * until stopAnimator is called.
 */
public class ShaderLoadingView extends View {

    private static final int LINE_COLOR = 0xFFEEEEEE;
    private static final int SHINE_COLOR = 0xFFF8F8F8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final float lineHeight;
    private ValueAnimator animator;
    private float offset;

    public ShaderLoadingView(Context context) {
        this(context, null);
    }

    public ShaderLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineHeight = 12 * context.getResources().getDisplayMetrics().density;
        animator = ValueAnimator.ofFloat(-1f, 1f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        paint.setShader(new LinearGradient(0, 0, w, 0, new int[]{LINE_COLOR, SHINE_COLOR, LINE_COLOR},
                new float[]{0.35f, 0.5f, 0.65f}, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Shader shader = paint.getShader();
        if (shader != null) {
            shaderMatrix.setTranslate(offset * getWidth(), 0);
            shader.setLocalMatrix(shaderMatrix);
        }
        // Lines of text: every fourth one is shorter, like the end of a paragraph.
        int line = 0;
        for (float top = getPaddingTop(); top + lineHeight <= getHeight() - getPaddingBottom(); top += lineHeight * 2, line++) {
            float right = getWidth() - getPaddingRight();
            if (line % 4 == 3) {
                right = getPaddingLeft() + (right - getPaddingLeft()) * 0.6f;
            }
            canvas.drawRect(getPaddingLeft(), top, right, top + lineHeight, paint);
        }
    }

    public void stopAnimator() {
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }
}
