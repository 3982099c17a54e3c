package com.android.jmessage.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

/**
 * Colours parts of a text and makes parts clickable; a click hands the clicked part to the
 * listener. The TextView showing it needs a LinkMovementMethod for the clicks.
 */
public class RichTextHelper {
    private final SpannableStringBuilder spanString;

    private RichTextHelper(SpannableStringBuilder spanString) {
        this.spanString = spanString;
    }

    public SpannableStringBuilder getSpanString() {
        return spanString;
    }

    public interface RichTextClickListener {
        void onclick(String result);
    }

    public static class Builder {
        private final SpannableStringBuilder text;
        private RichTextClickListener listener;

        public Builder(String text) {
            this.text = new SpannableStringBuilder(text);
        }

        public Builder setRichTextClickListener(RichTextClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setForegroundSpan(int start, int end, int color) {
            text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder setForegroundAndClickSpan(int start, int end, final int color) {
            final String part = text.subSequence(start, end).toString();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onclick(part);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public RichTextHelper build() {
            return new RichTextHelper(text);
        }
    }
}
