/*
 * Keeps a checked flag, draws it as a coloured rounded track with a white knob, and flips it on
 * each click. The knob's side follows from checked and fromLeft together. setCheck changes the
 * state quietly, while a tap also calls the listener with the new value.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch of the settings screen: a rounded track with a round knob; a tap flips it and
 * tells the OnChangedListener. setFrom tells the side the knob stands on when off (true: left).
 */
public class KRSlipButton extends View implements View.OnClickListener {

    public interface OnChangedListener {
        void onChanged(boolean on);
    }

    private static final int ON_COLOR = 0xFFD74738;
    private static final int OFF_COLOR = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked = false;
    private boolean fromLeft = true;
    private OnChangedListener listener;

    public KRSlipButton(Context context) {
        this(context, null);
    }

    public KRSlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(this);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public void setFrom(boolean fromLeft) {
        this.fromLeft = fromLeft;
        invalidate();
    }

    /** Sets the state without telling the listener. */
    public void setCheck(boolean on) {
        checked = on;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        // The redraw is requested before the listener runs, so isChecked already returns the new
        // value inside the listener.
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.onChanged(checked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 48 by 26 dp; resolveSize keeps an exact size from the parent and caps the
        // request at an AT_MOST limit.
        setMeasuredDimension(resolveSize((int) (48 * d), widthMeasureSpec),
                resolveSize((int) (26 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // A corner radius of half the height makes the track's ends semicircles; the knob's radius
        // of r - 2 leaves a 2-pixel rim.
        float r = h / 2;
        track.set(0, 0, w, h);
        paint.setColor(checked ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, r, r, paint);
        // With fromLeft true, on puts the knob right and off puts it left; with fromLeft false the
        // sides swap.
        boolean knobRight = checked == fromLeft;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(knobRight ? w - r : r, r, r - 2, paint);
    }
}
