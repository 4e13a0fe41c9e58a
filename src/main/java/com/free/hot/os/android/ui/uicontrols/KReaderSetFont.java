/*
 * Runs the font and layout settings panel of the reader. At construction it copies the viewer's
 * current settings into its controls; each user change is written back into viewer.setting,
 * followed by a refresh, theme event or work-area event on the viewer. The controls cover font
 * size (a seek bar offset by ProgressBounds.min), bold, font face, row gap steps and three spacing
 * options backed by spaceValues, the zipBlank paragraph flag, and four page-turn styles saved
 * through ReaderSettings. The viewer constructor must be used, because it sets viewer, viewerEvent
 * and spaceValues before initViews reads them. The sdcard font button starts a file-picker
 * activity with request code 142, so the host activity receives the chosen file.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.R;
import com.free.hot.cache.QuickAdjustEvent;
import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.KJViewerHelper;
import com.free.hot.os.android.ui.activity.OpenFileActivity;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.zalratec.app.reader.ReaderSettings;
import com.zh.base.AppContext;

public class KReaderSetFont extends FrameLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar fontSeekBar;
    private ImageButton lessenRowButton;
    private ImageButton addRowButton;
    private ImageButton lessenPassageButton;
    private ImageButton addPassageButton;
    private CheckBox fontCheckBox;
    private Button defFontButton;
    private Button serifFontButton;
    private Button sdcardFontButton;
    private AndroidKJViewer viewer;
    private TextView space1View;
    private TextView space2View;
    private TextView space3View;
    private TextView style1View;
    private TextView style2View;
    private TextView style3View;
    private TextView style4View;

    private QuickAdjustEvent viewerEvent;
    /**
     * Holds row gaps in pixels, indexed by rowIndex. loadSpaceValues fills only slots 0 to 2;
     * slots 3 to 7 keep the default 0.
     */
    private int[] spaceValues = new int[8];

    public KReaderSetFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public KReaderSetFont(Context context, AndroidKJViewer viewer) {
        super(context);
        this.viewer = viewer;
        this.viewerEvent = new QuickAdjustEvent(viewer, 0);
        this.viewerEvent.effect = 49;
        // The context must be an Activity, or this cast throws ClassCastException. padding is 20
        // dp rounded to whole pixels: at density 2.0, 40 + 0.5 truncates to 40.
        metrics = NetworkChecker.getDisplayMetrics((Activity) context);
        padding = (int) (metrics.density * 20 + 0.5f);

        loadSpaceValues();

        initViews(context);
    }

    DisplayMetrics metrics;
    int padding;

    /**
     * Reads from the application context, not the panel's context. getDimension returns a float in
     * pixels, and the int cast drops the fraction.
     */
    private void loadSpaceValues() {
        spaceValues[0] = (int) AppContext.getContext().getResources().getDimension(
                R.dimen.reader_line_space_0);
        spaceValues[1] = (int) AppContext.getContext().getResources().getDimension(
                R.dimen.reader_line_space_1);
        spaceValues[2] = (int) AppContext.getContext().getResources().getDimension(
                R.dimen.reader_line_space_2);
    }

    protected void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.kr_set_font_layout, this, true);

        fontSeekBar = (SeekBar) findViewById(R.id.kr_font_seek_bar);
        lessenRowButton = (ImageButton) findViewById(R.id.imgbtn_row_lessen);
        addRowButton = (ImageButton) findViewById(R.id.imgbtn_row_add);
        lessenPassageButton = (ImageButton) findViewById(R.id.imgbtn_passage_lessent);
        addPassageButton = (ImageButton) findViewById(R.id.imgbtn_passage_add);
        fontCheckBox = (CheckBox) findViewById(R.id.cb_font);
        defFontButton = (Button) findViewById(R.id.kr_def_font);
        serifFontButton = (Button) findViewById(R.id.kr_serif_font);
        sdcardFontButton = (Button) findViewById(R.id.kr_serif_sdcard);

        fontSeekBar.setOnSeekBarChangeListener(this);
        fontCheckBox.setOnCheckedChangeListener(this);
        defFontButton.setOnClickListener(this);
        serifFontButton.setOnClickListener(this);
        sdcardFontButton.setOnClickListener(this);
        lessenRowButton.setOnClickListener(this);
        addRowButton.setOnClickListener(this);
        lessenPassageButton.setOnClickListener(this);
        addPassageButton.setOnClickListener(this);
        // Runs after the listeners are attached. setProgress reaches onProgressChanged with
        // fromUser false, so it is ignored. setChecked(true) does fire onCheckedChanged when the
        // checkbox was unchecked, which refreshes the viewer once during construction if bold is
        // on.
        applyInitialState();
        bindViews();
    }

    private void applyInitialState() {
        applySeekBar();
        applyBoldState();
        applyFontState();
        applyRowState();
        applyPassageState();
    }


    /**
     * The bar runs from 0 to max - min, and progress p means font size p + min. If min were 12 and
     * max 40, the bar would span 0 to 28 and size 20 would sit at 8. A saved progress of 0 or more
     * wins; a negative one falls back to the viewer's current font size.
     */
    private void applySeekBar() {
        fontSeekBar.setKeyProgressIncrement(1);
        fontSeekBar.setMax(DocSetting.ProgressBounds.max
                - DocSetting.ProgressBounds.min);
        int progress = ReaderSettings.getFontSeekbarProgress();
        if (progress < 0) {
            fontSeekBar.setProgress(viewer.setting.txtTheme.font.size
                    - DocSetting.ProgressBounds.min);
        } else {
            fontSeekBar.setProgress(progress);
        }
    }

    @SuppressLint("NewApi")
    private void applyPassageState() {
        if (viewer.setting.typeset.zipBlank != 1) {
            lessenPassageButton
                    .setBackgroundResource(R.drawable.line_circle_select_bk);
            addPassageButton
                    .setBackgroundResource(R.drawable.line_circle_backgroud);
        } else {
            addPassageButton
                    .setBackgroundResource(R.drawable.line_circle_select_bk);
            lessenPassageButton
                    .setBackgroundResource(R.drawable.line_circle_backgroud);

        }
    }

    @SuppressLint("NewApi")
    private void applyRowState() {
        readRowIndex();
        if (rowIndex == 0) {
            lessenRowButton
                    .setBackgroundResource(R.drawable.line_circle_select_bk);
            addRowButton
                    .setBackgroundResource(R.drawable.line_circle_backgroud);
        } else if (rowIndex == 7) {
            addRowButton
                    .setBackgroundResource(R.drawable.line_circle_select_bk);
            lessenRowButton
                    .setBackgroundResource(R.drawable.line_circle_backgroud);
        } else {
            addRowButton
                    .setBackgroundResource(R.drawable.line_circle_backgroud);
            lessenRowButton
                    .setBackgroundResource(R.drawable.line_circle_backgroud);
        }
    }

    @SuppressLint("NewApi")
    private void applyFontState() {
        // A font name other than "Default" or "Serif" changes neither button, so both keep their
        // layout backgrounds.
        String font = viewer.setting.txtTheme.font.fontName;
        if ("Default".equals(font)) {
            defFontButton.setBackgroundResource(R.drawable.line_circle_select_bk);
            serifFontButton
                    .setBackgroundResource(R.drawable.line_circle_backgroud);
        } else if ("Serif".equals(font)) {
            serifFontButton.setBackgroundResource(R.drawable.line_circle_select_bk);
            defFontButton.setBackgroundResource(R.drawable.line_circle_backgroud);
        }

    }

    private void applyBoldState() {
        if (viewer.setting.txtTheme.font.bold) {
            fontCheckBox.setChecked(true);
        } else {
            fontCheckBox.setChecked(false);
        }
    }

    public boolean getShowStatus() {
        return showStatus;
    }

    boolean showStatus = false;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are applied. The size sent as a type 2 quick adjustment is
        // progress + min, but the raw progress is what gets saved, matching how applySeekBar
        // restores it.
        if (fromUser && seekBar == fontSeekBar) {
            viewerEvent.type = 2;
            // 保存文字大小
            viewerEvent.value = Integer.valueOf(seekBar.getProgress())
                    + DocSetting.ProgressBounds.min;
            viewer.fireQuickAdjustment(viewerEvent);
            ReaderSettings.setFontSeekbarProgress(seekBar.getProgress());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both branches write the flag and redraw with refresh(true, null); only the stored value
        // differs.
        if (isChecked) {
            viewer.setting.txtTheme.font.bold = true;
            viewer.refresh(true, null);
        } else {
            viewer.setting.txtTheme.font.bold = false;
            viewer.refresh(true, null);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // The face, row and passage buttons edit viewer.setting in place and then fire an event,
        // so the viewer redraws with the new value. The highlight on the opposite button switches
        // to the kr_new_bottom_row_sel drawable after a step.
        int id = v.getId();
        if (id == R.id.kr_def_font) {
            defFontButton.setBackgroundResource(R.drawable.line_circle_select_bk);
            serifFontButton
                    .setBackgroundResource(R.drawable.line_circle_backgroud);
            viewer.setting.txtTheme.font.fontName = "Default";
            viewer.fireChangeThemeEvent(null);

        } else if (id == R.id.kr_serif_font) {
            serifFontButton.setBackgroundResource(R.drawable.line_circle_select_bk);
            defFontButton.setBackgroundResource(R.drawable.line_circle_backgroud);
            viewer.setting.txtTheme.font.fontName = "Serif";
            viewer.fireChangeThemeEvent(null);
        } else if (id == R.id.kr_serif_sdcard) {
            sdcardFontButton.setBackgroundResource(R.drawable.line_circle_select_bk);
            sdcardFontButton.setBackgroundResource(R.drawable.line_circle_backgroud);
            Bundle bundle2 = OpenFileActivity.createArgs(
                    BookDataManager.getRootDir(), 1,
                    OpenFileActivity.getFileFilter(2), 2);
            Intent intent = new Intent(getContext(), OpenFileActivity.class);
            intent.putExtras(bundle2);
            ((Activity) getContext()).startActivityForResult(intent, 142);
        } else if (id == R.id.imgbtn_row_lessen) {
            // Steps rowGap to the previous entry: a gap equal to spaceValues[2] gives index 2 and
            // sets spaceValues[1]. At index 0 nothing changes except re-highlighting the lessen
            // button.
            readRowIndex();
            if (rowIndex > 0) {
                viewer.setting.txtTheme.font.rowGap = spaceValues[rowIndex - 1];
                viewer.fireChangeThemeEvent(null);
                addRowButton
                        .setBackgroundResource(R.drawable.kr_new_bottom_row_sel);
            } else {
                lessenRowButton
                        .setBackgroundResource(R.drawable.line_circle_select_bk);
            }
        } else if (id == R.id.imgbtn_row_add) {
            // From index 2, spaceValues[3] is 0, so the else branch only highlights the add
            // button.
            readRowIndex();
            if (rowIndex < 7 && spaceValues[rowIndex + 1] != 0) {
                // Only entries 0 to 2 are filled by loadSpaceValues, so the step stops at index 2
                // rather than reading 0 from the unfilled slots.
                viewer.setting.txtTheme.font.rowGap = spaceValues[rowIndex + 1];
                viewer.fireChangeThemeEvent(null);
                lessenRowButton
                        .setBackgroundResource(R.drawable.kr_new_bottom_row_sel);
            } else {
                addRowButton.setBackgroundResource(R.drawable.line_circle_select_bk);

            }
        } else if (id == R.id.imgbtn_passage_lessent) {
            // Acts only when zipBlank is currently 1. The work-area event is fired only for doc
            // type 1; other types just keep the new flag.
            if (viewer.setting.typeset.zipBlank == 1) {
                viewer.setting.typeset.zipBlank = 0;
                if (viewer.getDocType() == 1) {
                    viewer.fireChangeWorkAreaSizeEvent(null);
                }
                addPassageButton
                        .setBackgroundResource(R.drawable.kr_new_bottom_row_sel);
                lessenPassageButton
                        .setBackgroundResource(R.drawable.line_circle_select_bk);

            }
        } else if (id == R.id.imgbtn_passage_add) {
            // Mirrors the lessen case: acts only when zipBlank is not 1, and relayouts only doc
            // type 1.
            if (viewer.setting.typeset.zipBlank != 1) {
                viewer.setting.typeset.zipBlank = 1;
                if (viewer.getDocType() == 1) {
                    viewer.fireChangeWorkAreaSizeEvent(null);
                }
                lessenPassageButton
                        .setBackgroundResource(R.drawable.kr_new_bottom_row_sel);

                addPassageButton
                        .setBackgroundResource(R.drawable.line_circle_select_bk);
            }
        }
    }

    /**
     * Starts at 1 and persists between calls. readRowIndex overwrites it only on a match, so
     * callers may see a stale index.
     */
    private int rowIndex = 1;

    /**
     * Scans all eight slots, and the last matching index wins. Because slots 3 to 7 hold 0, a
     * rowGap of 0 maps to index 7. Any exception is swallowed and leaves rowIndex unchanged.
     */
    private void readRowIndex() {
        try {
            int value = viewer.setting.txtTheme.font.rowGap;
            // spacing values in (30, 39] are treated as 34
            if (30 < value && value <= 39)
                value = 34;
            for (int i = 0; i < spaceValues.length; i++) {
                if (value == spaceValues[i]) {
                    rowIndex = i;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The three spacing views and the four page-turn views share optionClickListener; their
     * selection is restored right after binding.
     */
    private void bindViews() {
        space1View = (TextView) findViewById(R.id.page_ff_space1);
        space2View = (TextView) findViewById(R.id.page_ff_space2);
        space3View = (TextView) findViewById(R.id.page_ff_space3);
        style1View = (TextView) findViewById(R.id.page_ff_turnpage_style1);
        style2View = (TextView) findViewById(R.id.page_ff_turnpage_style2);
        style3View = (TextView) findViewById(R.id.page_ff_turnpage_style3);
        style4View = (TextView) findViewById(R.id.page_ff_turnpage_style4);

        space1View.setOnClickListener(optionClickListener);
        space2View.setOnClickListener(optionClickListener);
        space3View.setOnClickListener(optionClickListener);
        style1View.setOnClickListener(optionClickListener);
        style2View.setOnClickListener(optionClickListener);
        style3View.setOnClickListener(optionClickListener);
        style4View.setOnClickListener(optionClickListener);


        applySpaceAndStyleState();
    }

    /**
     * A saved spacing that matches none of the three values selects the second option. A turn
     * style outside 1 to 4 selects the third.
     */
    private void applySpaceAndStyleState() {
        int space = ReaderSettings.getSpace();
        if (space == spaceValues[0])
            selectOption(space1View, space2View, space3View);
        else if (space == spaceValues[1])
            selectOption(space2View, space1View, space3View);
        else if (space == spaceValues[2])
            selectOption(space3View, space1View, space2View);
        else
            selectOption(space2View, space1View, space3View);

        int style = ReaderSettings.getTurnPageStyle();
        if (style == 1)
            selectOption(style1View, style2View, style3View, style4View);
        else if (style == 2)
            selectOption(style2View, style1View, style3View, style4View);
        else if (style == 3)
            selectOption(style3View, style1View, style2View, style4View);
        else if (style == 4)
            selectOption(style4View, style1View, style2View, style3View);
        else
            selectOption(style3View, style1View, style2View, style4View);
    }

    /**
     * Spacing options write the matching spaceValues entry through setNewSpace. Style 1 picks page
     * model 1. Styles 2 to 4 pick page model 0, each with its own text page effect. Each style
     * saves its number, which applySpaceAndStyleState reads back.
     */
    View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.page_ff_space1) {
                selectOption(space1View, space2View, space3View);
                setNewSpace(spaceValues[0]);
            } else if (id == R.id.page_ff_space2) {
                selectOption(space2View, space1View, space3View);
                setNewSpace(spaceValues[1]);
            } else if (id == R.id.page_ff_space3) {
                selectOption(space3View, space1View, space2View);
                setNewSpace(spaceValues[2]);
            } else if (id == R.id.page_ff_turnpage_style1) {
                selectOption(style1View, style2View, style3View, style4View);
                KJViewerHelper.onCmd_ChoosePageModel(viewer, 1);
                ReaderSettings.setTurnPageStyle(1);
            } else if (id == R.id.page_ff_turnpage_style2) {
                selectOption(style2View, style1View, style3View, style4View);
                KJViewerHelper
                        .onCmd_ChoosePageModel(viewer, 0);
                viewer.setting.fx.setTxtPageFx(14);
                ReaderSettings.setTurnPageStyle(2);
            } else if (id == R.id.page_ff_turnpage_style3) {
                selectOption(style3View, style1View, style2View, style4View);
                KJViewerHelper
                        .onCmd_ChoosePageModel(viewer, 0);
                viewer.setting.fx.setTxtPageFx(1);
                ReaderSettings.setTurnPageStyle(3);
            } else if (id == R.id.page_ff_turnpage_style4) {
                selectOption(style4View, style1View, style2View, style3View);
                KJViewerHelper
                        .onCmd_ChoosePageModel(viewer, 0);
                viewer.setting.fx.setTxtPageFx(0);
                ReaderSettings.setTurnPageStyle(4);
            }
        }
    };


    /**
     * The first view gets the selected background and every view in ors gets the normal one. The
     * text color is white in both cases, so only the background marks the choice.
     */
    private void selectOption(TextView v, TextView... ors) {
        v.setTextColor(getResources().getColor(R.color.white));
        v.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.btn_reader_selected));

        if (ors != null) {
            for (TextView o : ors) {
                o.setTextColor(getResources().getColor(R.color.white));
                o.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.btn_reader_normal));
            }
        }
    }

    /**
     * Overwrites rowGap, so the row index read first reflects the old gap, not this value. The
     * value is also saved through ReaderSettings.setSpace, which applySpaceAndStyleState reads the
     * next time a panel is built.
     */
    private void setNewSpace(int value) {
        readRowIndex();
        viewer.setting.txtTheme.font.rowGap = value;
        viewer.fireChangeThemeEvent(null);
        ReaderSettings.setSpace(value);
    }
}
