/*
 * Shows a clickable color swatch and lets the user change it through a ColorPickerDialog. The
 * swatch is a square bitmap with a grey two-pixel frame, drawn over an alpha-pattern background
 * and rebuilt whenever the color changes. A tap opens a new dialog seeded with the current color;
 * the dialog calls onColorChanged, which updates the swatch and then notifies the
 * OnColorSelectedListener. The default color and alpha-slider flag can come from ColorPicker XML
 * attributes.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.R;
import com.free.hot.os.android.util.StringUtils;

public class ColorPickerItem extends LinearLayout implements View.OnClickListener,
        ColorPickerDialog.ColorChangeListener {
    private OnColorSelectedListener colorChangeListener;
    /**
     * Opaque black unless the XML defaultValue attribute replaces it.
     */
    int defaultColor = 0xff000000;
    private int color = defaultColor;
    private float density = 0f;
    private boolean alphaSliderEnabled = false;
    private String dialogTitle = "设置颜色";

    public interface OnColorSelectedListener {
        public void onColorSelected(int color, ColorPickerItem v);
    }

    public ColorPickerItem(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ColorPickerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * density is read first because refreshPreview sizes the swatch and padding from it; without
     * attrs the color stays opaque black and the alpha slider stays off.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        density = getContext().getResources().getDisplayMetrics().density;
        setOnClickListener(ColorPickerItem.this);
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPicker);
            if (null != a) {
                defaultColor = a.getColor(R.styleable.ColorPicker_defaultValue, 0xff000000);
                alphaSliderEnabled = a.getBoolean(R.styleable.ColorPicker_alphaSlider, false);
            } else {
                defaultColor = 0xff000000;
                alphaSliderEnabled = false;
            }
        }
        color = defaultColor;
        refreshPreview();
    }

    private void refreshPreview() {
        removeAllViews();
        ImageView iv = new ImageView(getContext());
        // Only the right padding is forced, to 8 dp; the other sides keep their current values.
        setPadding(getPaddingLeft(), getPaddingTop(), (int) (8 * density), getPaddingBottom());
        int childCount = getChildCount();
        if (childCount > 0) {
            removeViews(0, childCount);
        }
        addView(iv);
        iv.setBackgroundDrawable(new AlphaPatternDrawable((int) (5 * density)));
        iv.setImageBitmap(getPreviewBitmap());
    }

    private Bitmap getPreviewBitmap() {
        // The swatch is 31 dp square, so a density of 2 gives a 62 px bitmap.
        int d = (int) (density * 31);
        int col = getColor();
        Bitmap bm = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
        int w = bm.getWidth();
        int h = bm.getHeight();
        int c = col;
        // Only pixels with j >= i are computed, and each is mirrored to (j, i), because the frame
        // test is symmetric. Pixels within two of any edge are grey; for 62 px, rows and columns
        // 0, 1, 60 and 61 are grey.
        for (int i = 0; i < w; i++) {
            for (int j = i; j < h; j++) {
                c = (i <= 1 || j <= 1 || i >= w - 2 || j >= h - 2) ? 0xFF888888 : col;
                bm.setPixel(i, j, c);
                if (i != j) {
                    bm.setPixel(j, i, c);
                }
            }
        }
        return bm;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int c) {
        color = c;
        refreshPreview();
    }

    /**
     * The swatch is updated before the listener runs, so getColor already returns the new color
     * inside the callback.
     */
    @Override
    public void onColorChanged(int color) {
        setColor(color);
        if (null != colorChangeListener) {
            colorChangeListener.onColorSelected(color, ColorPickerItem.this);
        }
    }

    @Override
    public void onClick(View v) {
        // A new dialog is made on each tap, starting from the current color.
        ColorPickerDialog cpd = new ColorPickerDialog(getContext(), getColor());
        cpd.setChangeListener(ColorPickerItem.this);
        // A null or empty title is replaced by a single space.
        if (!StringUtils.isEmpty(dialogTitle)) {
            cpd.setTitle(dialogTitle);
        } else {
            cpd.setTitle(" ");
        }
        // This only turns the slider on; when disabled, the dialog keeps its own default.
        if (alphaSliderEnabled) {
            cpd.setAlphaVisible(true);
        }
        cpd.show();
    }


    /**
     * Takes effect the next time the swatch is tapped.
     */
    public void setAlphaSliderEnabled(boolean enabled) {
        alphaSliderEnabled = enabled;
    }

    /**
     * 设置对话框标题
     */
    public void setTite(String title) {
        this.dialogTitle = title;
    }

    public void setOnChangedColorListener(OnColorSelectedListener l) {
        colorChangeListener = l;
    }
}
