/*
 * A text change calls resetTextSize, which restores the remembered maximum, flags a resize and
 * requests layout. onLayout then measures the content area, and resizeText tries smaller sizes
 * with fits until the text fits or the minimum is reached. Only the public setTextSize updates
 * mTextSize, while the fitting sets sizes through super, so each shrink leaves the maximum intact.
 */
package com.zenrorix.usavolt_driver.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, step by step, until it fits its bounds and its maxLines. The
 * size given by setTextSize (or the layout) is the largest it uses; new text starts again from it.
 */
public class AutoResizeTextView extends TextView {
    /**
     * The smallest size the text shrinks to, in sp.
     */
    private static final float MIN_TEXT_SIZE_SP = 8f;

    /**
     * The size in pixels the fitting starts from.
     */
    private float mTextSize;
    private float mMinTextSize;
    /**
     * Set by each text change and cleared when a fit starts, so a layout with unchanged bounds
     * refits only right after a change.
     */
    private boolean mNeedsResize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // getTextSize reads back pixels, so the maximum is kept in px whatever unit the caller
        // gave.
        mTextSize = getTextSize();
    }

    /**
     * Puts the text back to the size last set and fits it again at the next layout.
     */
    public void resetTextSize() {
        // Zero while TextView's constructor sets the first text, before this class's fields are set.
        if (mTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
        mNeedsResize = true;
        requestLayout();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resetTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || mNeedsResize) {
            int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
            resizeText(width, height);
        }
    }

    private void resizeText(int width, int height) {
        // Cleared before the early returns so a view that cannot be measured does not refit on
        // every layout. A later bounds change still refits because changed is then true.
        mNeedsResize = false;
        CharSequence text = getText();
        if (width <= 0 || height <= 0 || TextUtils.isEmpty(text) || mTextSize <= 0) {
            return;
        }

        float size = mTextSize;
        // A copy, so trial sizes never touch the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        while (size > mMinTextSize && !fits(text, paint, size, width, height)) {
            // With a 48 px maximum and a 16 px minimum (8 sp at a scale of 2), the tries run 48,
            // 47 and so on, stopping at the first that fits or at 16.
            size = Math.max(mMinTextSize, size - 1);
        }

        // Skipped when the maximum already fits, which avoids another layout pass.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        // getMaxLines() is -1 when the height is limited in pixels instead of lines.
        int maxLines = getMaxLines();
        return layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines);
    }
}
