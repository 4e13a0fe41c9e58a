/*
 * Paints one page of a text document onto an Android canvas and measures character widths for the
 * layout. draw stores the areas and the document, sets up the shared Paint through iniFontEnv,
 * then drawText paints the info band and the body lines. Body lines are drawn either row by row,
 * with enlarged leading title lines, or in the drop layout. It then paints the bookmark bitmap
 * and, outside reading mode, the selection handles. One Paint, the scratch points pos and pos1 and
 * the rectangle workArea are reused by all these steps, so each step sets the paint size, colour
 * and stroke it needs before drawing.
 */
package com.free.hot.os.android.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.base.R;
import com.free.hot.cache.CharSpan;
import com.free.hot.cache.Canvas2;
import com.free.hot.cache.Document;
import com.free.hot.cache.HyperLink;
import com.free.hot.cache.LineBuffer;
import com.free.hot.cache.LongRange;
import com.free.hot.cache.Point2;
import com.free.hot.cache.RangeList;
import com.free.hot.cache.Rect2;
import com.free.hot.cache.SpanSet;
import com.free.hot.cache.TextDocument;
import com.free.hot.cache.TextLayout;
import com.free.hot.cache.TextRender;
import com.free.hot.core.cache.settings.DisplayStyle;
import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.core.cache.settings.TextFormat;
import com.free.hot.reader.filetype.text.CharClassifier;
import com.free.hot.core.filetype.chars.CharConverter;
import com.free.hot.os.android.ui.main.CanvasTarget;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.view.ReaderConfig;
import com.free.hot.os.android.util.ListUtil;
import com.free.hot.os.android.util.StringUtils;
import com.zh.base.AppContext;
import com.zh.base.thread.Logger;
import com.zh.base.thread.ScreenUtils;

import java.lang.reflect.Method;

public final class AndroidTextDocumentRender implements TextRender {
    /**
     * Shared by every drawing and measuring step; its size, colour, stroke, style and underline
     * carry over between calls, so each step sets what it relies on.
     */
    protected Paint paint = new Paint();
    /**
     * Cached rounded width of one wide character; 0 means not yet measured, and iniFontEnv resets
     * it so a new font or size is picked up.
     */
    protected byte charMaxWidth = 0;
    /**
     * One-element buffer so getWidth can measure a single char without building a String.
     */
    protected char[] measureText = {0};
    /**
     * 字体名称
     */
    protected String fontName = "";
    /**
     * 字体
     */
    protected Typeface fontTypeface = null;
    /**
     * Set from the arguments at the start of every draw call.
     */
    Document mIDocument;
    Rect2 mClientArea;
    Rect2 mUpdateArea;
    /**
     * CanvasTarget 表示一个android的画布
     */
    CanvasTarget mAndroidDisplay;
    /**
     * Selection handle drawables, loaded from resources the first time a selection is drawn and
     * reused afterwards.
     */
    private BitmapDrawable left;
    private BitmapDrawable right;
    /**
     * Copied from the document's page-mode flag on each draw; when true, selection handles are not
     * drawn and highlights use the reading colour at low alpha instead of the selection colours.
     */
    private boolean inReading;
    /**
     * Scratch origin for the body text, passed to the layout before lines are drawn and then moved
     * down the page by the line loops.
     */
    private Point2 pos = new Point2();
    /**
     * Second scratch point, holding the info band origin and each line position in the drop
     * layout.
     */
    private Point2 pos1 = new Point2();
    /**
     * Reusable rectangle for highlight backgrounds and drop-layout clip bands, so no RectF is
     * created per character.
     */
    private RectF workArea = new RectF();
    /**
     * 竖排旋转时不做旋转的全角标点
     */
    private char[] specailChar = new String("“”‘’：《》＜＞（）【】｛｝").toCharArray();
    /**
     * One-char buffer holding the character actually drawn, after any simplified or traditional
     * conversion.
     */
    private char[] covertChar = {0};
    private OnFunListener mOnFunListener;
    /**
     * Time of the latest draw, written at the start of drawInfoText even when the info band is
     * hidden; volatile so other threads see the newest value.
     */
    private volatile long mLastDrawTimeMillis = 0;

    /**
     * Bookmark image bounds; initValue recomputes left, right and bottom, while top keeps its
     * initial 0 in this class.
     */
    int mBookmarkBitmapLeft = 0, mBookmarkBitmapRight = 0, mBookmarkBitmapTop = 0, mBookmarkBitmapBottom = 0;
    Bitmap mBookmarkBitmap = null, mBookmarkTransparentBitmap = null;

    /**
     * Returns a fresh render with default state rather than a copy: fonts, cached widths and the
     * bookmark listener are not carried over.
     */
    @Override
    public Object clone() {
        return new AndroidTextDocumentRender();
    }

    /**
     * Rebuilds the typeface only when the font name changes (ignoring case), but reapplies bold,
     * alignment, anti-aliasing, size and shadow on every call, since the drawing steps change the
     * paint between passes.
     */
    @Override
    public void iniFontEnv(DocSetting setting) {
        DisplayStyle style = setting.txtTheme;

        if (!style.font.fontName.equalsIgnoreCase(fontName)) {
            fontName = style.font.fontName;

            // System fonts are created by family name, and an empty name falls back to the default
            // family.
            if (style.font.isSystemFont()) {
                if (!StringUtils.isEmpty(fontName)) {
                    fontTypeface = Typeface.create(fontName, Typeface.NORMAL);
                } else {
                    fontTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                }
            } else {
                // For other fonts the name after its first seven characters is used as a file
                // path, so the name must hold at least seven characters.
                String fontPath = fontName.substring(6 + 1);
                // Typeface.createFromFile is invoked reflectively as a static call; any failure is
                // swallowed and fontTypeface keeps its previous value, which may be null.
                try {
                    Class<Typeface> t = Typeface.class;
                    Method method;
                    method = t.getMethod("createFromFile", String.class);
                    Object o = method.invoke(t, fontPath);
                    fontTypeface = (Typeface) o;
                } catch (Exception e) {

                }
            }
            if (fontTypeface != null) {
                paint.setTypeface(fontTypeface);
            }


        }

        paint.setFakeBoldText(style.font.bold);
        paint.setTextAlign(Paint.Align.LEFT);
        // Anti-aliasing is turned on only for quality level 2.
        paint.setAntiAlias(style.font.quality == 2);
        paint.setTextSize(style.font.size);
        if (style.font.shadow) {
            paint.setShadowLayer(0.5f, 0.5f, 0.5f, 0xff404040);
        } else {
            paint.clearShadowLayer();
        }

        // Forces getWidth to remeasure the wide-character width under the new size or typeface.
        charMaxWidth = 0;
    }

    @Override
    public void restoreFontEnv(DocSetting setting) {
    }

    public void clearBkImageCache() {

    }

    /**
     * Narrow characters and the two curly double quotes are measured one by one and rounded, e.g.
     * 9.6 px becomes 10; every other wide character shares the width of one sample wide glyph,
     * measured once per font setup and cached in charMaxWidth.
     */
    @Override
    public byte getWidth(char c) {
        if (!CharClassifier.isWide(c) || c == '“' || c == '”') {
            measureText[0] = c;
            return (byte) Math.round(paint.measureText(measureText, 0, 1));
        }
        if (charMaxWidth == 0) {
            charMaxWidth = (byte) Math.round(paint.measureText("赢", 0, 1));
        }
        return charMaxWidth;
    }

    /**
     * Entry point for one paint pass; the document must be a TextDocument and the canvas a
     * CanvasTarget, or the casts throw ClassCastException.
     */
    @Override
    public void draw(Canvas2 canvas, Document document, Rect2 clientArea, Rect2 updateArea) {
        mClientArea = clientArea;
        mUpdateArea = updateArea;
        mIDocument = document;

        TextDocument textDoc = (TextDocument) document;
        TextLayout textLayout = textDoc.getPageLayout();
        DocSetting setting = textDoc.getViewer().setting;
        inReading = textDoc.isPageModeOn();

        // A null update area means the whole client area is redrawn; mUpdateArea still holds the
        // null.
        if (updateArea == null)
            updateArea = clientArea;

        // Font setup must come first, since drawText and getWidth read the paint it configures.
        iniFontEnv(setting);
        drawText(document, (CanvasTarget) canvas, clientArea, updateArea, setting, textLayout);
        restoreFontEnv(setting);

    }

    /**
     * Draws the info band first, then the body, bookmark and selection handles; any exception is
     * printed and the remaining steps are skipped, leaving a partly drawn page.
     */
    protected void drawText(Document document, CanvasTarget androidDisplay, Rect2 clientArea, Rect2 updateArea, DocSetting setting, TextLayout textLayout) {
        try {
            int clipState = 0;

            drawInfoText(androidDisplay, clientArea, updateArea, setting, textLayout);

            if (setting.layout.isDropText()) {
                Logger.logRawInfo("testATDR", "==0====drawNormalDropText=");
                drawNormalDropText(androidDisplay, clientArea, updateArea, setting, textLayout);
            } else {
                Logger.logRawInfo("testATDR", "==1====drawNormalDropText=");
                // Normal mode: the layout receives pos and the line count before
                // drawOnlineBookSingleLine moves pos.y down from it.
                textLayout.layoutLine(pos, textLayout.lines.size(), setting);

                Logger.logRawInfo("testATDR", "==1====drawNormalDropText=pos.y=" + pos.y);

                Rect2 safeArea = setting.getTextArea(false);

            {
                // With top or bottom clipping on, the canvas state is saved and the body is
                // clipped to the text area; a clipState of 0 marks that nothing was saved.
                if (setting.layout.isClipTop() || setting.layout.isClipBottom()) {
                    clipState = androidDisplay.canvas.save();
                    androidDisplay.canvas.clipRect(safeArea.left, safeArea.top, safeArea.right, safeArea.bottom);
                } else
                    clipState = 0;

                String bookName = (String) document.getTitle();
                Logger.logInfo("AndroidTextDocumentRender==drawText==drawLocalBookSingleLine==");
                drawOnlineBookSingleLine(document, androidDisplay, clientArea, updateArea, setting, textLayout);

                // Restoring before the bookmark is drawn keeps the bookmark outside the text clip.
                if (clipState != 0) {
                    androidDisplay.canvas.restoreToCount(clipState);
                }

                mAndroidDisplay = androidDisplay;
                if (mAndroidDisplay != null) {
                    drawBookmarkBitmap(mAndroidDisplay.canvas);
                }

            }
            }

            // 绘制选择框的两个拖动柄
            Rect2 selbound = null;
            LongRange bounds = textLayout.getBounds();

            // Handles appear only for an active selection range outside reading mode, and only
            // when the document returns a rectangle for it.
            if (bounds != null && inReading == false) {
                selbound = ((TextDocument) document).getSelectionRect(bounds);
                if (selbound != null) {
                    Resources resources = androidDisplay.view.getContext().getResources();
                    if (left == null) {
                        left = (BitmapDrawable) resources.getDrawable(R.drawable.select_handle_left);
                    }
                    if (right == null) {
                        right = (BitmapDrawable) resources.getDrawable(R.drawable.select_handle_right);
                    }
                    // When the page starts at offset zero, the title lines are drawn 1.5 times as
                    // tall. The handles are shifted by an extra half line height for each title
                    // line, that is, the lines before firstRenderedLine minus firstLineThreshold.
                    if (textLayout.startsAtZero()) {
                        // With a line height of 40, firstRenderedLine 3 and firstLineThreshold 1,
                        // both handles move down 40 / 2 * 2 = 40 px.
                        androidDisplay.canvas.drawBitmap(left.getBitmap(), selbound.left - left.getIntrinsicWidth() / 2, selbound.top - left.getIntrinsicHeight() + setting.txtTheme.font.getLineHeight() / 2 * (textLayout.firstRenderedLine - textLayout.firstLineThreshold), paint);
                        androidDisplay.canvas.drawBitmap(right.getBitmap(), selbound.right - right.getIntrinsicWidth() / 2, selbound.bottom + setting.txtTheme.font.getLineHeight() / 2 * (textLayout.firstRenderedLine - textLayout.firstLineThreshold), paint);
                    } else {
                        // The left handle sits above the selection's top-left corner and the right
                        // one hangs below its bottom-right corner, each centred on its corner
                        // horizontally.
                        androidDisplay.canvas.drawBitmap(left.getBitmap(), selbound.left - left.getIntrinsicWidth() / 2, selbound.top - left.getIntrinsicHeight(), paint);
                        androidDisplay.canvas.drawBitmap(right.getBitmap(), selbound.right - right.getIntrinsicWidth() / 2, selbound.bottom, paint);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 逐行绘制正文，开头的标题行以 1.5 倍字号绘制
     */
    private void drawOnlineBookSingleLine(Document document, CanvasTarget androidDisplay, Rect2 clientArea, Rect2 updateArea, DocSetting setting, TextLayout textLayout) {
        // The first pass finds titleLastIndex, the last of the leading lines that are justified,
        // on a page starting at offset zero and before firstRenderedLine; it stops at the first
        // line failing the test and stays -1 when none pass.
        int len = textLayout.lines.size();
        int titleLastIndex = -1;
        for (int i = 0; i < len; i++) {
            if (textLayout.lines.get(i).justified == true
                    && textLayout.startsAtZero()
                    && i < textLayout.firstRenderedLine) {
                titleLastIndex = i;
            } else {
                break;
            }
        }
        // The second pass draws each line; title lines get 1.5 times the font size and line
        // height, e.g. size 20 and line height 36 become 30 and 54, and only the line at
        // titleLastIndex gets the divider.
        for (int i = 0; i < len; i++) {
            if (textLayout.lines.get(i).justified == true
                    && textLayout.startsAtZero()
                    && i < textLayout.firstRenderedLine) {
                paint.setTextSize(setting.txtTheme.font.size * 3 / 2);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(setting.txtTheme.font.color & 0xff2c2b24);
                paint.setStrokeWidth(1f);
                Logger.logRawInfo("testATDR", "==drawOnlineBookSingleLine=title===");
                drawSingleText(androidDisplay, updateArea, pos, textLayout.lines.get(i), textLayout, setting, true, titleLastIndex == i);

                pos.y += setting.txtTheme.font.getLineHeight() * 3 / 2;
            } else {
                // Body lines reset the text size a title line may have left on the shared paint.
                paint.setTextSize(setting.txtTheme.font.size);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStrokeWidth(1f);
                Logger.logRawInfo("testATDR", "==drawOnlineBookSingleLine=content===");
                drawSingleText(androidDisplay, updateArea, pos, textLayout.lines.get(i), textLayout, setting, false);

                pos.y += setting.txtTheme.font.getLineHeight();
            }
        }
    }

    /**
     * Draws every line at the normal font size and line height, with no title handling.
     */
    private void drawLocalBookSingleLine(Document document, CanvasTarget androidDisplay, Rect2 clientArea, Rect2 updateArea, DocSetting setting, TextLayout textLayout) {
        for (int i = 0; i < textLayout.lines.size(); i++) {
            paint.setTextSize(setting.txtTheme.font.size);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setStrokeWidth(1f);
            drawSingleText(androidDisplay, updateArea, pos, textLayout.lines.get(i), textLayout, setting, false);
            pos.y += setting.txtTheme.font.getLineHeight();
        }
    }

    /**
     * 下沉排版模式的绘制
     */
    protected void drawNormalDropText(CanvasTarget androidDisplay, Rect2 clientArea, Rect2 updateArea, DocSetting setting, TextLayout textLayout) {
        // Drop layout: lines go into horizontal bands, the first starting dropOffset below the
        // origin, and a band that would pass the bottom of the text area wraps back to the origin.
        textLayout.layoutOrigin(pos, setting);

        int top;
        TextFormat format = setting.txtTheme.font;

        workArea.left = pos.x;
        workArea.right = pos.x + textLayout.charsPerLine;
        workArea.top = pos.y + setting.layout.dropOffset;
        // The bottom rounds dropOffset down to whole lines: with dropOffset 100, line height 40
        // and size 30, 100 / 40 * 40 = 80, so the band ends at pos.y + 110 and top is pos.y + 80.
        workArea.bottom = pos.y + setting.layout.dropOffset / format.getLineHeight() * format.getLineHeight() + format.size;
        int lastidx = textLayout.lines.size() - 1;
        top = pos.y + setting.layout.dropOffset / format.getLineHeight() * format.getLineHeight();
        int idx = 0, cnt = 0;
        Rect2 safeArea = setting.getTextArea(false);

        while (idx < textLayout.lines.size()) {
            boolean clipState = false;

            // For the last line the band is cut at the drop line itself, and a faint separator is
            // drawn there when it lies above the bottom of maxLines rows less one row gap.
            if (cnt == lastidx) {
                workArea.bottom = pos.y + setting.layout.dropOffset;

                if (workArea.bottom + 1 < pos.y + format.getLineHeight() * textLayout.maxLines - format.rowGap) {
                    paint.setColor(setting.txtTheme.font.color & 0x80ffffff);
                    androidDisplay.canvas.drawLine(safeArea.left, workArea.bottom + 1, safeArea.right, workArea.bottom + 1, paint);
                }

                // Without a positive drop offset the loop ends here and the last line is not
                // drawn.
                if (setting.layout.dropOffset <= 0) break;
                // Otherwise the last line is clipped to the band now ending at the drop line and
                // drawn on the rounded row held in top.
                androidDisplay.canvas.save();
                androidDisplay.canvas.clipRect(workArea);

                clipState = true;
                workArea.bottom = top + format.size;
            }
            // The first band is clipped with an extra half font size below its bottom.
            if (cnt == 0) {
                androidDisplay.canvas.save();
                androidDisplay.canvas.clipRect(workArea.left, workArea.top, workArea.right, workArea.bottom + format.size / 2);
                clipState = true;
            }
            // Each line's top-left is the band bottom minus one font size.
            pos1.x = (int) workArea.left;
            pos1.y = (int) (workArea.bottom - format.size);
            drawSingleText(androidDisplay, updateArea, pos1, textLayout.lines.get(idx), textLayout, setting, false);

            if (clipState) androidDisplay.canvas.restore();
            // The next band begins one row gap below this one, e.g. a band ending at 110 with a
            // row gap of 10 gives a top of 120.
            workArea.top = workArea.bottom + format.rowGap;

            if (workArea.top + format.size > safeArea.bottom)    workArea.top = pos.y;

            workArea.bottom = workArea.top + format.size;

            idx++;
            cnt++;
        }
    }

    /**
     * Overload for lines that do not carry the title divider.
     */
    protected void drawSingleText(CanvasTarget androidDisplay, Rect2 updateArea, Point2 pos, LineBuffer lineBuffer, TextLayout textLayout, DocSetting setting, boolean bTitle) {
        drawSingleText(androidDisplay, updateArea, pos, lineBuffer, textLayout, setting, bTitle, false);
    }

    /**
     * Draws one line character by character, moving x by each stored width; it returns early when
     * the line lies wholly above or below the update area or is empty.
     */
    protected void drawSingleText(CanvasTarget androidDisplay, Rect2 updateArea, Point2 pos, LineBuffer lineBuffer, TextLayout textLayout, DocSetting setting, boolean bTitle, boolean bDrawMark) {
        if (pos.y > updateArea.bottom || pos.y + setting.txtTheme.font.size < updateArea.top)
            return;

        DisplayStyle style = setting.txtTheme;
        LongRange bounds = textLayout.getBounds();
        RangeList rangeSet = textLayout.getRangeSet();
        SpanSet spanSet = textLayout.getSpans();
        float x = pos.x;

        // Ascent is negative, so the baseline sits below pos.y: with pos.y 100 and ascent -28 the
        // baseline is 128.
        float baseY = pos.y - paint.ascent();
        Logger.logRawInfo("testATDR", "fy==0==" + baseY + "  pos.y=" + pos.y + "-" + paint.ascent());
        Logger.logRawInfo("testATDR", "fy==0==" + new String(covertChar));
        if (ListUtil.isEmpty(lineBuffer)) return;

        CharSpan span = null;
        HyperLink link = null;
        for (int i = 0; i < lineBuffer.count; ++i) {
            int color = style.font.color;
            int bgColor = style.selectionColors.selBkgColor;
            boolean underline = false;

            // link
            if (rangeSet != null) {
                // The current link is kept while it still covers the next mark, so findLink runs
                // only once the line leaves that link or is outside any link.
                if (link != null && !link.covers(lineBuffer.marks[i])) link = null;
                if (link == null) link = rangeSet.findLink(lineBuffer.marks[i]);
                if (link != null) {
                    if (link.focused) {
                        color = style.linkColors.focusColor;
                    } else {
                        color = link.isVisited() ?
                                style.linkColors.clickedColor : style.linkColors.textColor;
                    }
                    // A Latin character at index 0 or 1 of a line is never underlined.
                    if (CharClassifier.isLatin(lineBuffer.chars[i]) && i <= 1) {
                        underline = false;
                    } else {
                        underline = style.linkColors.underline;
                    }
                }
            }
            // highlighted

            boolean highlight = false;

            // Span highlight: styled spans use the annotation background, other spans their own
            // colour.
            if (spanSet != null && !spanSet.isEmpty()) {
                if (span != null && !span.covers(lineBuffer.marks[i])) span = null;
                if (span == null) span = spanSet.findAt(lineBuffer.marks[i]);
                if (span != null) {
                    if (span.isStyled()) {
                        bgColor = style.selectionColors.annoBkgColor;
                    } else {
                        bgColor = span.color;
                    }
                    highlight = true;
                }
            }

            // Characters inside the selection bounds are highlighted as well.
            if (bounds != null && bounds.contains(lineBuffer.marks[i]))
                highlight = true;

            // The first two characters of a wrapped line are not highlighted when indent is on,
            // and no character of a justified line longer than 100 characters is.
            if (lineBuffer.wrapped && i < 2 && setting.typeset.indent)
                highlight = false;
            if (lineBuffer.justified && lineBuffer.count > 100)
                highlight = false;

            if (highlight) {

                // Reading mode uses the reading colour at alpha 25 and a box from ascent to
                // baseline, each padded by half a row gap; selection mode uses selection colours
                // and a box widened by half the spacing plus 1 px per side and reaching the
                // descent.
                if (inReading) {
                    bgColor = ReaderConfig.readingColor;
                    workArea.set(
                            x, baseY + paint.ascent() - setting.txtTheme.font.rowGap / 2,
                            x + lineBuffer.widths[i] + lineBuffer.spacing, baseY + setting.txtTheme.font.rowGap / 2);
                } else {
                    bgColor = style.selectionColors.selBkgColor;
                    color = style.selectionColors.selTextColor;

                    workArea.set(
                            x - lineBuffer.spacing / 2.0f - 1, baseY + paint.ascent() - setting.txtTheme.font.rowGap / 2,
                            x + lineBuffer.widths[i] + lineBuffer.spacing / 2.0f + 1, baseY + paint.descent() + setting.txtTheme.font.rowGap / 2);
                }

                paint.setColor(bgColor);

                if (inReading) {
                    paint.setAlpha(25);
                }
                androidDisplay.canvas.drawRect(workArea, paint);

            }

            // 控制字符不绘制，但仍占位
            if (lineBuffer.chars[i] >= 0x20) {
                paint.setColor(color);
                paint.setUnderlineText(underline);

                covertChar[0] = lineBuffer.chars[i];
                // Mode 1 converts to simplified, mode 2 to traditional; any other value draws the
                // character unchanged.
                switch (setting.typeset.chineseConvertMode) {
                    case 1:
                        covertChar[0] = CharConverter.toSimplified(covertChar[0]);
                        break;
                    case 2:
                        covertChar[0] = CharConverter.toTraditional(covertChar[0]);
                        break;
                }
                // In vertical mode characters at or above 0x80 are turned a quarter turn
                // counter-clockwise, except the full-width punctuation listed in specailChar.
                boolean rotate = setting.typeset.verticalMode && covertChar[0] >= 0x80;
                if (rotate) {
                    for (int j = 0; j < specailChar.length; j++) {
                        if (specailChar[j] == covertChar[0]) {
                            rotate = false;
                            break;
                        }
                    }
                }
                if (rotate) {
                    // Saving and restoring around the rotation keeps later characters on the
                    // unrotated canvas.
                    androidDisplay.canvas.save();
                    androidDisplay.canvas.rotate(-90, x + paint.descent(), baseY);
                    androidDisplay.canvas.translate(0, setting.txtTheme.font.size - paint.descent());
                    androidDisplay.canvas.drawText(covertChar, 0, 1, x, baseY, paint);
                    androidDisplay.canvas.restore();
                } else {
                    androidDisplay.canvas.drawText(covertChar, 0, 1, x, baseY, paint);
                }
            }

            // Title characters advance by one and a half times their stored width without spacing,
            // e.g. a width of 20 advances 30; body characters advance by width plus spacing.
            if (bTitle)    x += lineBuffer.widths[i] * 3 / 2;
            else	x += lineBuffer.widths[i] + lineBuffer.spacing;

        }
        // The divider under the last title line takes its stroke width from a dimension resource
        // and spans charsPerLine from the line start, half a row gap below the descent.
        if (bTitle && bDrawMark) {
            paint.setStrokeWidth(AppContext.getContext().getResources().getDimension(R.dimen.divider_line));
            androidDisplay.canvas.drawLine(pos.x, baseY + paint.descent() + setting.txtTheme.font.rowGap / 2, pos.x + textLayout.charsPerLine, baseY + paint.descent() + setting.txtTheme.font.rowGap / 2, paint);
        }
    }

    /**
     * 绘制进度信息
     */
    protected void drawInfoText(CanvasTarget androidDisplay, Rect2 clientArea, Rect2 updateArea, DocSetting setting, TextLayout textLayout) {
        // The timestamp is taken before any early return, so it reflects every call.
        long drawTimeMillis = mLastDrawTimeMillis = System.currentTimeMillis();
        if (!setting.isInfoVisible()) {
            return;
        }
        // 文件底部绘图区域
        Rect2 safeArea = setting.getTextArea(true);

        // 文件底部信息版面
        int baseY = safeArea.bottom - setting.getInfoHeight();
        // 没有重绘的区域，不重绘
        if (baseY >= updateArea.bottom || baseY + setting.getInfoHeight() <= updateArea.top) {
            return;
        }
        Log.i("testRender", "testRender==drawInfoText====");
        paint.setColor(setting.txtTheme.font.color & 0xc0ffffff);
        paint.setTextSize(setting.infoArea.fontSize);
        paint.setTextAlign(Paint.Align.LEFT);

        // The baseline puts the text top one font size plus padding above the area bottom: with
        // bottom 1000, size 20, padding 10 and ascent -18 it is 988.
        int textBaseline = (int) (safeArea.bottom - paint.ascent() - setting.infoArea.fontSize - setting.infoArea.getPadding());
        int textY = safeArea.bottom - setting.infoArea.fontSize - setting.infoArea.getPadding();


        textLayout.layoutOrigin(pos1, setting);
        String percentText = setting.infoArea.getPercentString();
        // The percentage width is rounded up by adding 1.5 before truncation, and the text is
        // right-aligned to pos1.x + charsPerLine.
        int prcentWidth = (int) (paint.measureText(percentText) + 1.5);
        float startX = pos1.x + textLayout.charsPerLine;
        androidDisplay.canvas.drawText(percentText, startX - prcentWidth, textBaseline, paint);
        Logger.logInfo("AndroidTextDocumentRender==drawInfoText=" + drawTimeMillis + "    precentTxt=" + percentText);
        // The left limit for the title space is the origin plus the percentage width.
        int xOffset = pos1.x + prcentWidth;

        // The battery box is 0.6 of the info font size high and 1.9 times that wide: size 20 gives
        // 12 by 22.8.
        float boxHeight = setting.infoArea.fontSize * 0.6f;
        float boxWidth = boxHeight * 1.9f;

        // Pixel steps scale with the factor from NetworkChecker.getScale, giving one, two and four
        // scaled units.
        float m1PX = NetworkChecker.getScale();
        float m2PX = 2f * m1PX;
        float m4PX = 4f * m1PX;

        // 绘制电量框
        {
            int progressTop = (int) (textY + setting.infoArea.fontSize * 0.25f);
            float rate = (float) setting.infoArea.getBatteryLife() / 100;
            if (rate < 0.2) {
                // When the battery is below 20%, a colour taken from an attribute id is used for the
                // fill.
                paint.setColor(-R.attr.borderRadius);
            }
            // The fill is the battery fraction of the inner width: 50% with a 22.8 box and a unit
            // of 1 gives 0.5 * 20.8 = 10.4; it uses the info colour set above unless the
            // low-battery branch replaced it.
            float percentagePixels = rate * (boxWidth - m2PX);
            androidDisplay.canvas.drawRect(pos1.x + m1PX, progressTop + m1PX, pos1.x + percentagePixels + m1PX, progressTop + boxHeight - m1PX, paint);
            paint.setColor(setting.txtTheme.font.color & 0x80ffffff);
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            // Outline with stroke 2, then fill style is restored for a nib two units wide and four
            // high centred on the box's right side.
            androidDisplay.canvas.drawRect(pos1.x, progressTop, pos1.x + boxWidth, progressTop + boxHeight, paint);
            paint.setStyle(Paint.Style.FILL);
            androidDisplay.canvas.drawRect(pos1.x + boxWidth, progressTop + boxHeight / 2 - m4PX / 2, pos1.x + boxWidth + m2PX, progressTop + boxHeight / 2 + m4PX / 2, paint);
        }
        int textAvailableRight;
        {
            // 电量框右侧显示时间，+0.5 用于像素取整
            int pageX = (int) (pos1.x + boxWidth + m2PX + 0.5f);
            paint.setTextAlign(Paint.Align.LEFT);
            String pageText = setting.infoArea.getTime();
            // The time text starts three pixels right of the box and nib.
            androidDisplay.canvas.drawText(pageText, pageX + 3, textBaseline, paint);

            // The left edge of the percent text, less a small gap, gives a right limit for the
            // centred title.
            textAvailableRight = (int) (startX - prcentWidth) - 3;
        }
        {
            // 标题以中线为轴，取两侧可用空间较小者
            int posX = textLayout.charsPerLine / 2 + pos1.x;
            // Title width is twice the smaller distance from the centre to xOffset or to
            // textAvailableRight: centre 500, xOffset 100 and right limit 800 give 2 * min(400,
            // 300) = 600.
            int titleWidth = Math.min(posX - xOffset, textAvailableRight - posX) * 2;

            // Average letter width from a four-character sample; zero returns early, skipping the
            // title and the paint reset below.
            int letterWidth = (int) ((paint.measureText("字体大小") + 0.5) / 4);
            Logger.logRawInfo("testATDR", "===1=========one==" + letterWidth);
            if (letterWidth == 0) {
                return;
            }
            // E.g. 600 / 20 = 30 characters passed to getFittedText.
            int letterCount = titleWidth / letterWidth;

            String title = setting.infoArea.getFittedText(letterCount);
            Logger.logRawInfo("testATDR", "===2=========one==" + title);
            paint.setTextAlign(Paint.Align.LEFT);
            // The title is drawn left-aligned at the origin, its baseline one font size plus
            // padding below the canvas top.
            androidDisplay.canvas.drawText(title, pos1.x, setting.infoArea.fontSize + setting.infoArea.getPadding(), paint);

            // Restores the body text size and stroke for later drawing.
            paint.setTextSize(setting.txtTheme.font.size);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setStrokeWidth(1f);
        }

    }

    /**
     * 绘制书签
     */
    private void drawBookmarkBitmap(Canvas androidDisplay) {
        // The bookmark state comes from the listener; without one nothing is drawn.
        if (mOnFunListener == null) {
            return;
        }
        boolean addedBookmark = mOnFunListener.hasAddedBookmark();
        initValue();
        Logger.logRawInfo("testATDR", "====hasAddedBookmark=" + addedBookmark);
        // The filled image is drawn when the page is bookmarked, otherwise the empty variant at
        // the same spot.
        if (addedBookmark) {
            androidDisplay.drawBitmap(mBookmarkBitmap, mBookmarkBitmapLeft, mBookmarkBitmapTop, paint);
        } else {
            androidDisplay.drawBitmap(mBookmarkTransparentBitmap, mBookmarkBitmapLeft, mBookmarkBitmapTop, paint);
        }
    }

    /**
     * 初始化书签图片及位置
     */
    private void initValue() {
        // The filled image is decoded once, while left is still 0; left is then set 130 px from
        // the screen's right edge on every call, e.g. 950 on a 1080-wide screen, right and bottom
        // follow the filled image's size, and the empty image is decoded again each time.
        if (mBookmarkBitmapLeft == 0 && mBookmarkBitmap == null) {
            mBookmarkBitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.reader_reading_bookmark);
        }
        mBookmarkBitmapLeft = ScreenUtils.getAppScreenWidth() - 130;
        mBookmarkBitmapRight = mBookmarkBitmapLeft + mBookmarkBitmap.getWidth();
        mBookmarkBitmapBottom = mBookmarkBitmapTop + mBookmarkBitmap.getHeight();
        mBookmarkTransparentBitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.reader_reading_bookmark_empty);
    }

    public void setOnFunListener(OnFunListener onFunListener) {
        mOnFunListener = onFunListener;
    }

    /**
     * Redraws only the bookmark image on the given canvas.
     */
    public void refreshBookmarkTag(Canvas gc) {
        drawBookmarkBitmap(gc);
    }

    /**
     * Reports whether the current page is bookmarked; asked on each bookmark draw.
     */
    public interface OnFunListener {
        /**
         * 是否已加入书签
         */
        boolean hasAddedBookmark();
    }

    /**
     * Hit rectangle of the bookmark image, recomputed from the current screen width, with top at
     * 0.
     */
    public Rect getBookmarkRect() {
        initValue();
        Logger.logRawInfo("testATDR", "====getBookmarkRect=" + mBookmarkBitmapLeft + " " + mBookmarkBitmapTop + " " + mBookmarkBitmapRight + " " + mBookmarkBitmapBottom);
        return new Rect(mBookmarkBitmapLeft, mBookmarkBitmapTop, mBookmarkBitmapRight, mBookmarkBitmapBottom);
    }

}
