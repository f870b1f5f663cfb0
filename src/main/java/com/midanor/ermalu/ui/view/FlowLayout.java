/*
 * Measures and places children in wrapping rows, counting their margins. onMeasure works out the
 * rows to size the view, and onLayout repeats the same wrap rule against the final width to place
 * children. Children marked GONE are skipped in both passes. The align flag, set by
 * relayoutToAlign and never cleared, makes onLayout widen the gaps in every line that wrapped. The
 * layout-params overrides guarantee each child carries MarginLayoutParams, which both passes cast
 * to.
 */
package com.midanor.ermalu.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when one does not fit, honouring
 * their margins. After relayoutToAlign() every line but the last spreads its spare width evenly
 * into the gaps between its children.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Read only by onLayout; onMeasure sizes the view the same way whether or not it is set.
     */
    private boolean align = false;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Spreads each full line's spare width between its children (CategoriesAdapter calls it
     * after adding tags).
     */
    public void relayoutToAlign() {
        align = true;
        // A new layout pass is needed so onLayout runs again with align set.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Usable line width inside the padding; an UNSPECIFIED width sets no limit, so every child
        // stays on one line.
        int maxLine = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // Each child is measured against the whole parent spec with no width used, so a child
            // is never squeezed to fit the space left on its line.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A line wraps only if it already holds something, so a child wider than maxLine gets
            // a line to itself instead of producing an empty line. With maxLine 100 and widths 40,
            // 40, 30: the line reaches 80, then 80 + 30 > 100, so the third child starts line two.
            if (lineWidth > 0 && lineWidth + w > maxLine) {
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
            // Widest line so far, used as the content width when the spec is not EXACTLY.
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The loop adds a line's height only when the next line starts, so the last line is added
        // here.
        height += lineHeight;

        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            // AT_MOST caps the natural width at the offered size.
            width = Math.min(width, widthSize);
        }
        setMeasuredDimension(width,
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Recomputed from the final bounds, which can differ from the width onMeasure wrapped
        // against.
        int maxLine = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int count = getChildCount();
        int start = 0;
        while (start < count) {
            // Collect one line: children from start up to end (exclusive).
            int lineWidth = 0;
            int lineHeight = 0;
            int visible = 0;
            int end = start;
            // GONE children are stepped over but stay inside start..end, so the placing loop below
            // skips them again.
            for (; end < count; end++) {
                View child = getChildAt(end);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                // Same wrap rule as onMeasure, so lines match the measured height when the widths
                // agree.
                if (visible > 0 && lineWidth + w > maxLine) {
                    break;
                }
                lineWidth += w;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                visible++;
            }
            // A line is full when another child had to wrap after it.
            int gap = 0;
            if (align && end < count && visible > 1) {
                // Spreads the spare width over the visible - 1 gaps between children. Example:
                // maxLine 100, lineWidth 81 and three children give gap (100 - 81) / 2 = 9, and
                // integer division leaves 1 pixel at the line end. A line with one child keeps its
                // natural position.
                gap = (maxLine - lineWidth) / (visible - 1);
            }
            int left = getPaddingLeft();
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cl = left + lp.leftMargin;
                int ct = top + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
                // The next child starts after this child's full width, both margins and the gap.
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + gap;
            }
            // The next line starts below this line's tallest child, margins included.
            top += lineHeight;
            start = end;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children declared in XML get MarginLayoutParams, which onMeasure and onLayout cast to.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Other params fail this check and are converted through
        // generateLayoutParams(LayoutParams), so the casts in onMeasure and onLayout always
        // succeed.
        return p instanceof MarginLayoutParams;
    }
}
