/*
 * Shows a floating menu for an EPUB text selection and carries out the chosen action.
 * initFloatingPanel places the panel one line height beyond the selection's vertical span and
 * registers this object as listener for four entries. showFloatingPanel moves it out to two line
 * heights. onClick acts on the selected text, then clears the selection and hides the panel. The
 * panel is found through the active view's parent frame, and any failure there returns null, so
 * each panel method simply returns.
 */
package com.free.hot.os.android.model.tool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.base.R;
import com.free.hot.cache.Bookmark2;
import com.free.hot.cache.Document;
import com.free.hot.cache.EpubDocument;
import com.free.hot.cache.Rect2;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.ui.main.AndroidKJFileViewFrame;
import com.free.hot.os.android.ui.uicontrols.FloatingPanel;
import com.free.hot.os.android.ui.uicontrols.FloatingTextToolbar;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.AndroidUtils;

import java.net.URLEncoder;

public class AndroidKJViewerEpubSelTool implements FloatingTextToolbar.ToolbarListener {
    protected Document doc = null;

    /**
     * Selection span plus margin from the last init or show; hideFloatingPanel hides the panel
     * only once this has been set.
     */
    private Rect2 bounds = null;
    /**
     * Passed to setMenu both as titles and as ids; onClick matches the tapped view's id against
     * these resource ids.
     */
    private int[] resTitles = new int[]{
            R.string.anno_menu_bmark,
            R.string.anno_menu_share,
            R.string.anno_menu_copy,
            R.string.anno_menu_baike};

    public AndroidKJViewerEpubSelTool(Document doc) {
        this.doc = doc;
    }

    public void initFloatingPanel() {
        FloatingPanel panel = getFloatingPanel();
        if (panel == null)
            return;

        EpubDocument epub = (EpubDocument) doc;
        bounds = new Rect2();
        bounds.top = epub.getSelectionStartY2();
        bounds.bottom = epub.getSelectionEndY2();

        if (bounds != null) {
            // Example: a selection spanning y 300–360 with line height 40 gives a panel range of
            // 260–400.
            int offset = doc.getViewer().setting.txtTheme.font.getLineHeight();
            bounds.top -= offset;
            bounds.bottom += offset;
            panel.setMenu(bounds.top, 2, resTitles, resTitles, this, null);
            panel.setPosition(bounds.top, bounds.bottom);
            panel.setVisibility(View.VISIBLE);
        }
    }

    public void clearFloatingPanel() {
        FloatingPanel panel = getFloatingPanel();
        if (panel == null)
            return;

        panel.clear();
        panel.setVisibility(View.INVISIBLE);
    }

    void showFloatingPanel() {
        FloatingPanel panel = getFloatingPanel();
        if (panel == null)
            return;

        EpubDocument epub = (EpubDocument) doc;
        bounds = new Rect2();
        bounds.top = epub.getSelectionStartY2();
        bounds.bottom = epub.getSelectionEndY2();

        if (bounds != null) {
            int offset = doc.getViewer().setting.txtTheme.font.getLineHeight();
            // Double the margin used by initFloatingPanel: 300–360 with line height 40 becomes
            // 220–440.
            bounds.top -= offset * 2;
            bounds.bottom += offset * 2;

            panel.setPosition(bounds.top, bounds.bottom);
            panel.setVisibility(View.VISIBLE);
        }
    }

    void hideFloatingPanel() {
        FloatingPanel panel = getFloatingPanel();
        if (panel == null)
            return;

        if (bounds != null)
            panel.setVisibility(View.INVISIBLE);
    }

    private Activity getActivity() {
        try {
            return ((AndroidKJViewer) doc.getViewer()).getActivity();
        } catch (Exception e) {
            return null;
        } catch (Error err) {
            return null;
        }
    }

    private FloatingPanel getFloatingPanel() {
        try {
            // Needs the active view's parent to be the file view frame; a failed cast or missing
            // viewer yields null.
            AndroidKJFileViewFrame frame = (AndroidKJFileViewFrame) ((AndroidKJViewer) doc.getViewer()).getActiveView().getParent();
            return frame.getFloatingPanel();
        } catch (Exception e) {
            return null;
        } catch (Error err) {
            return null;
        }
    }

    @Override
    public void onClick(View v, Object obj) {
        EpubDocument epub = (EpubDocument) doc;
        try {
            String text = epub.getSelectedText2();
            int id = v.getId();

            // Share copies to the clipboard before sharing; the bookmark entry stamps the current
            // mark with the time and saves only when it was added; the last entry opens a web
            // search for the URL-encoded selection.
            if (id == R.string.anno_menu_share) {
                AndroidUtils.copyToClipboard(v.getContext(), text);
                AndroidUtils.shareText(v.getContext(), text);
            } else if (id == R.string.anno_menu_copy) {
                AndroidUtils.copyToClipboard(v.getContext(), text);
            } else if (id == R.string.anno_menu_bmark) {
                Bookmark2 bmark = doc.getCurrentMark();
                bmark.time = System.currentTimeMillis();
                if (doc.addBookmark(bmark, false)) {
                    doc.saveBookmarks(false);
                    ToastUtil2.show(v.getContext(), R.string.tips_add_bookmark_succeed);
                }
            } else if (id == R.string.anno_menu_baike) {
                String url = "http://wapbaike.baidu.com/search?st=1&bd_page_type=1&bk_fr=srch&word=" + URLEncoder.encode(text);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                v.getContext().startActivity(intent);
            }
        } catch (Exception e) {

        } catch (Error err) {

        }

        // Runs after any action, failed or not, so the selection is cleared and the panel hidden.
        epub.clearSelection2();
        hideFloatingPanel();
    }
}
