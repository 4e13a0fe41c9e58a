/*
 * Lists the system font plus every .ttf or .otf file in the fonts folder, as a single-choice list.
 * fontNames runs parallel to the adapter's titles, so a row position indexes both lists. A tap
 * clones the theme's TextFormat, sets fontName and hands the copy to changeFont. refresh finds the
 * current font's row again by its stored name.
 */
package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.base.R;
import com.free.hot.cache.ViewerController;
import com.free.hot.core.cache.settings.TextFormat;
import com.free.hot.os.android.ui.main.storage.BookDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The typeface of the reading text: the system font or a font file (.ttf, .otf) from the fonts
 * folder. refresh() marks the font of the current theme again (after a theme change).
 */
public class FontFacePage extends ListView implements AdapterView.OnItemClickListener {
    private final ViewerController controller;
    /** "" for the system font, else TextFormat.FILE_PREFIX + the file's path */
    private final List<String> fontNames = new ArrayList<String>();

    public FontFacePage(Context context, ViewerController controller) {
        super(context);
        this.controller = controller;
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(this);
        List<String> titles = new ArrayList<String>();
        // Row 0 is always the system font, so both lists stay in step from the first entry.
        fontNames.add("");
        titles.add(context.getString(R.string.reader_font_system));
        // listFiles returns null for a missing or unreadable folder; then only the system row is
        // shown.
        File[] files = new File(BookDataManager.getFontsDir()).listFiles();
        if (files != null) {
            // Sorting by path gives a stable alphabetical order of the rows.
            Arrays.sort(files);
            for (File f : files) {
                String n = f.getName().toLowerCase();
                // The extension test ignores case. Folders and other files are skipped, and each
                // accepted file goes into both lists, so the lists never drift apart.
                if (f.isFile() && (n.endsWith(".ttf") || n.endsWith(".otf"))) {
                    fontNames.add(TextFormat.FILE_PREFIX + f.getAbsolutePath());
                    // The title drops the extension, so "Serif.ttf" shows as "Serif".
                    titles.add(f.getName().substring(0, f.getName().lastIndexOf('.')));
                }
            }
        }
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, titles));
        refresh();
    }

    /** Checks the row of the font the reading theme uses now. */
    public void refresh() {
        TextFormat f = controller.setting.txtTheme.font;
        int index = 0;
        if (!f.isSystemFont()) {
            // A name missing from the list, such as a deleted file, gives -1, which max turns into
            // row 0, the system font.
            index = Math.max(0, fontNames.indexOf(f.fontName));
        }
        setItemChecked(index, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cloning leaves the theme's current font untouched until changeFont receives the new one.
        TextFormat nf = controller.setting.txtTheme.font.clone();
        nf.fontName = fontNames.get(position);
        controller.changeFont(nf);
    }
}
