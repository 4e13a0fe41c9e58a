/*
 * Stand-in for FlowLayout by hongyangAndroid (com.zhy.view.flowlayout), written for this project
 * because no registry serves that library. Only the members this project calls are here.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A {@link FlowLayout} whose tags come from a {@link TagAdapter}; each tag view is wrapped in a
 * {@link TagView}, and a tag with GONE visibility hides its frame too.
 */
public class TagFlowLayout extends FlowLayout {

    /** Told when a tag is clicked; returns true when the click was handled. */
    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TagView) {
                View tag = ((TagView) child).getTagView();
                child.setVisibility(tag != null && tag.getVisibility() == GONE ? GONE : VISIBLE);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        changeAdapter();
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    void changeAdapter() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addTag(adapter, i);
        }
    }

    private <T> void addTag(TagAdapter<T> tagAdapter, final int position) {
        View tag = tagAdapter.getView(this, position, tagAdapter.getItem(position));
        final TagView frame = new TagView(getContext());
        tag.setDuplicateParentStateEnabled(true);
        ViewGroup.LayoutParams tagLp = tag.getLayoutParams();
        MarginLayoutParams frameLp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (tagLp instanceof MarginLayoutParams) {
            // The tag's margins move to its frame, which is what the flow lays out.
            MarginLayoutParams m = (MarginLayoutParams) tagLp;
            frameLp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        }
        tag.setLayoutParams(new FrameLayout.LayoutParams(
                tagLp != null ? tagLp.width : LayoutParams.WRAP_CONTENT,
                tagLp != null ? tagLp.height : LayoutParams.WRAP_CONTENT));
        frame.addView(tag);
        // A click here only tells the listener, and its return value is ignored. The hongyang
        // TagFlowLayout first selects or unselects the tag, setting the TagView's checked state
        // within its max select count, and only then tells the listener.
        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(frame, position, TagFlowLayout.this);
                }
            }
        });
        addView(frame, frameLp);
    }
}
