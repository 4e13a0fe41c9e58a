/*
 * Tag flow layout that can cap how many wrapped lines it measures. onMeasure first hides any tag
 * wrapper whose inner tag view is GONE. It then walks the children, wrapping to a new line when
 * the next child would exceed the width inside padding, and stops counting once the line cap is
 * reached. setMaxLines stores the cap read by the next measure, and -1 leaves it unlimited.
 */
package com.free.hot.novel.newversion.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

public class MyTagFlowLayout extends TagFlowLayout {

    /**
     * -1 means no cap; 0 stops before any child is measured, leaving a size of padding only.
     */
    private int mMaxLines = -1;

    public MyTagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public MyTagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTagFlowLayout(Context context) {
        this(context, null);
    }

    /**
     * Takes effect on the next measure pass; this method does not request a new layout itself.
     */
    public void setMaxLines(int maxLines) {
        this.mMaxLines = maxLines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            // Every child must be a TagView, or this cast throws.
            TagView child = (TagView) getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child.getTagView().getVisibility() == GONE) {
                child.setVisibility(GONE);
            }

        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int mWidth = 0;
        int mHeight = 0;
        int lineMaxHeight = 0;
        int lineWidth = 0;
        int lineNum = 0;
        for (int i = 0; i < cCount; i++) {
            // Example with width 300, no padding and four children 120 wide each: the third wraps
            // because 240 + 120 > 300, lineNum becomes 1 and the height gets the first line's.
            // With mMaxLines 1 the fourth pass breaks here, leaving width 240 and one line of
            // height.
            if (mMaxLines > -1 && lineNum == mMaxLines) {
                break;
            }
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // A GONE last child still closes the open line, so that line's width and height
                // are counted.
                if (i == cCount - 1) {
                    mWidth = Math.max(lineWidth, mWidth);
                    mHeight += lineMaxHeight;
                }
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Margins count toward each child's width, and the limit excludes horizontal padding.
            if (lineWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                mWidth = Math.max(mWidth, lineWidth);
                mHeight += lineMaxHeight;
                lineNum = lineNum + 1;
                lineWidth = childWidth;
                lineMaxHeight = childHeight;
            } else {
                lineMaxHeight = Math.max(lineMaxHeight, childHeight);
                lineWidth += childWidth;
            }

            if (i == cCount - 1) {
                mWidth = Math.max(lineWidth, mWidth);
                mHeight += lineMaxHeight;
            }
        }


        int modeWidth = 0;
        int modeHeight = 0;
        switch (widthMode) {

            case MeasureSpec.EXACTLY:
                modeWidth = widthSize;
                break;

            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                // Wrap content uses the content width plus padding, not capped by the spec size.
                modeWidth = mWidth + getPaddingLeft() + getPaddingRight();
                break;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                modeHeight = heightSize;
                break;


            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                modeHeight = mHeight + getPaddingTop() + getPaddingBottom();
                break;
        }

        setMeasuredDimension(modeWidth, modeHeight);

    }

}
