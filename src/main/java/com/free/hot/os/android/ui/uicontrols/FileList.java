/*
 * A directory browser list: open picks a starting folder, loadDirectory builds a FileListing
 * through fileFilter, sorts it by sortMode and fills the list with one row per entry, with a "go
 * to parent" row first whenever the folder has a parent. Click handlers turn list positions back
 * into entries by allowing for that parent row; folders are entered through navigateTo, while
 * files and long presses go to the listener. The filter map decides which file extensions appear
 * and also gives each file row its icon. The first visible row is saved per folder when descending
 * and restored when that folder is shown again.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.base.R;
import com.free.hot.filetype.FileEntry;
import com.free.hot.filetype.FileListing;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class FileList extends BookMultiList implements
        View.OnCreateContextMenuListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Callbacks for the owner of the list; each one is skipped when no listener is set.
     */
    public static interface OnFileListEventListener {
        void onFileSelected(FileList control, String path);
        void onDirectoryChanged(FileList control, String path);
        void onEntryLongPress(FileList control, FileEntry entry, View viewAnchor);
    }

    private OnFileListEventListener onFileListEventListener;

    /**
     * Stays null until open runs; loadWithSortMode, reload and reloadWithSortMode do nothing while
     * it is null, so open must be called first.
     */
    private FileListing curPathInfo;
    /**
     * Keys are upper-case extensions without the dot and values are drawable resource ids; with a
     * null map fileFilter drops every file, leaving only folders.
     */
    private HashMap<String, Integer> filter;
    /**
     * 1 sorts by name, 3 by size, and 2 and 4 by date with opposite flags; any other value keeps
     * the order FileListing produced.
     */
    private int sortMode = 1;
    /**
     * Maps a folder's absolute path to the first visible row it had when the user opened one of
     * its subfolders.
     */
    private HashMap<String, Integer> scrollPositions = new HashMap<String, Integer>();

    public FileList(Context context) {
        this(context, null);
    }

    public FileList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
        setOnCreateContextMenuListener(this);
        initViews();
    }

    /**
     * Loads directly through loadDirectory rather than loadWithSortMode, because loadWithSortMode
     * needs curPathInfo to be set already.
     */
    public void open(String path, HashMap<String, Integer> filter, int sort_mode,
                     OnFileListEventListener listener) {
        this.sortMode = sort_mode;
        this.filter = filter;
        setOnFileListEventListener(listener);

        // Used when the external storage root is missing, or when the path is null and the storage
        // root cannot be read.
        String defaultPath = "/";
        String startPath = path;
        try {
            File root = Environment.getExternalStorageDirectory();
            if (root != null && root.exists()) {
                defaultPath = root.getAbsolutePath();
            }

            File requested = new File(path);
            // A path that does not exist, or that names a file, is replaced by the storage root.
            if (requested == null || !requested.exists() || !requested.isDirectory()) {
                startPath = defaultPath;
            }
        } catch (Exception ignored) {
            // For open(null), new File(null) throws after defaultPath is already set, so startPath
            // stays null and the next line loads the storage root.
            startPath = path;
        }

        this.loadDirectory(startPath != null ? startPath : defaultPath);
        notifyDirectoryChanged();
    }

    public FileListing getCurPathInfo() {
        return curPathInfo;
    }

    public int getSortMode() {
        return sortMode;
    }

    public HashMap<String, Integer> getFilter() {
        return filter;
    }

    /**
     * Errors are swallowed, so a folder that cannot be read leaves the list without a visible
     * error.
     */
    protected void loadDirectory(String path) {
        try {
            // A path that names an existing file is turned into its parent folder, so that folder
            // is the one listed.
            if (isExistingFile(path)) {
                path = FileEntry.getParentPath(path);
            }

            File f = new File(path);
            curPathInfo = new FileListing(f, fileFilter);
            switch (sortMode) {
                case 1:
                    curPathInfo.sortByName(false);
                    break;
                case 2:
                    curPathInfo.sortByDate(true);
                    break;
                case 3:
                    curPathInfo.sortBySize(true);
                    break;
                case 4:
                    curPathInfo.sortByDate(false);
                    break;
                default:
                    // keep FileListing default ordering
                    break;
            }
            ChoiceList data = new ChoiceList();

            // This row sits at index 0, which is why the click handlers subtract one from
            // positions when hasParent is true.
            if (curPathInfo.hasParent()) {
                data.add(new BookItem(
                        getResources().getDrawable(R.drawable.action_up),
                        getContext().getString(R.string.open_file_dlg_menu_item_goto_parent),
                        null, null, false, 0, null));
            }

            Date modifiedDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The name is split at its last dot, so "notes.tar.gz" shows the title "notes.tar" and
            // looks up the icon under "GZ"; extensions that are not in the map, and folders, fall
            // back to app_logo.
            for (int i = 0; i < curPathInfo.entries.size(); i++) {
                String title, extension, description;
                Integer extendedIconRes;
                FileEntry fi = curPathInfo.entries.get(i);
                if (fi.isFile) {
                    int idx = fi.name.lastIndexOf('.');
                    if (idx != -1) {
                        title = fi.name.substring(0, idx);
                        extension = fi.name.substring(idx + 1);
                    } else {
                        title = fi.name;
                        extension = null;
                    }

                    if (extension != null) {
                        extendedIconRes = filter.get(extension.toUpperCase());
                    } else {
                        extendedIconRes = null;
                    }
                    if (extendedIconRes == null) {
                        extendedIconRes = R.drawable.app_logo;
                    }
                    description = fi.getDetail();
                } else {
                    title = fi.name;
                    description = null;
                    extension = null;
                    extendedIconRes = R.drawable.app_logo;
                }

                Drawable icon = this.getResources().getDrawable(extendedIconRes);
                // A file row's subtitle is "EXT  detail", for example "PDF  " plus getDetail();
                // folders have no subtitle. The parent row passes 0 where entries pass 1.
                data.add(new BookItem(icon, title,
                        extension != null ? extension + "  " + (description != null ? description : "") : null,
                        null, false, 1, null));
            }
            setItems(data, 2, 1);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When the adapter reports an id different from the position, the id is used as the row
        // index instead.
        if (id != -1 && id != position) {
            position = (int) id;
        }

        if (curPathInfo.hasParent()) {
            if (position == 0) {
                this.goUp();
                return;
            } else {
                position--;
            }
        }
        if (position < curPathInfo.entries.size()) {
            FileEntry fi = curPathInfo.entries.get(position);
            if (!fi.isFile) {
                // The current folder's first visible row is stored before moving down, so
                // navigateTo can scroll back to it when the user returns.
                scrollPositions.put(
                        curPathInfo.rootDir.getAbsolutePath(),
                        ((ListView) getBookList().getListView().getRefreshableView()).getFirstVisiblePosition());
                navigateTo(curPathInfo.getPathAt(position));
            } else {
                notifyFileSelected(curPathInfo.getPathAt(position));
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (id != -1 && id != position) {
            position = (int) id;
        }
        // With a parent row, position 3 maps to entry 2; position 0 gives -1 and returns false, so
        // a long press on the parent row does nothing.
        int targetPosition = position - (curPathInfo.hasParent() ? 1 : 0);

        if (targetPosition >= 0 && targetPosition < curPathInfo.entries.size()) {
            showEntryMenu(curPathInfo.entries.get(targetPosition), view);
            return true;
        }
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    public void clearScrollPositions() {
        scrollPositions.clear();
    }

    /**
     * Returns false at the filesystem root or before open, and the list is left unchanged.
     */
    public boolean goUp() {
        if (curPathInfo != null && curPathInfo.hasParent()) {
            navigateTo(curPathInfo.rootDir.getParent());
            return true;
        }
        return false;
    }

    /**
     * Returns false without changing the list when the path is not an existing folder or when
     * loading throws anything.
     */
    public boolean navigateTo(String path) {
        try {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                loadWithSortMode(path, sortMode);
                notifyDirectoryChanged();
                if (scrollPositions.containsKey(path)) {
                    int pos = scrollPositions.get(path);
                    // A saved position is used once and then removed; a position that is out of
                    // range stays in the map.
                    if (pos >= 0 && pos < getListItemCount()) {
                        setSelectionItem(pos);
                        scrollPositions.remove(path);
                    }
                }
                return true;
            }
        } catch (Exception ignored) {
        } catch (Error ignored) {
        }
        return false;
    }

    /**
     * Lets the user pick an image through a system chooser; the result
     * arrives with the given request code.
     */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(
                Intent.createChooser(intent, null),
                requestCode);
    }

    /**
     * Reloads the current folder with the current sort mode, for example after files change on
     * disk.
     */
    public void reload() {
        if (curPathInfo != null) {
            loadWithSortMode(curPathInfo.rootDir.getAbsolutePath(), sortMode);
        }
    }

    /**
     * The new sort mode is stored for later loads only when a folder is already open.
     */
    public void reloadWithSortMode(int sortMode) {
        if (curPathInfo != null) {
            loadWithSortMode(curPathInfo.rootDir.getAbsolutePath(), sortMode);
        }
    }

    public void loadWithSortMode(String path, int sortMode) {
        if (curPathInfo != null) {
            this.sortMode = sortMode;
            this.loadDirectory(path);
        }
    }

    public void setOnFileListEventListener(OnFileListEventListener listener) {
        this.onFileListEventListener = listener;
    }

    private void notifyDirectoryChanged() {
        if (onFileListEventListener != null && curPathInfo != null && curPathInfo.rootDir != null) {
            onFileListEventListener.onDirectoryChanged(this, curPathInfo.rootDir.getAbsolutePath());
        }
    }

    private void notifyFileSelected(String path) {
        if (onFileListEventListener != null) {
            onFileListEventListener.onFileSelected(this, path);
        }
    }

    private void showEntryMenu(FileEntry entry, View anchor) {
        if (onFileListEventListener != null) {
            onFileListEventListener.onEntryLongPress(this, entry, anchor);
        }
    }

    /**
     * Lets loadDirectory accept a file path and show the folder that contains it.
     */
    private final boolean isExistingFile(String file) {
        File f = new File(file);
        return f.isFile() && f.exists();
    }

    /**
     * Hidden folders are left out; files are kept only when their upper-cased extension is a key
     * in filter, so files without an extension never appear.
     */
    private FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            boolean include = true;
            String extension = null;
            if (file.isDirectory()) {
                if (file.isHidden() || file.getAbsolutePath().startsWith(".")) {
                    include = false;
                }
            } else {
                extension = FileEntry.getExtension(file.getName());
                if (extension != null) {
                    extension = extension.toUpperCase();
                }
                if (filter == null || extension == null
                        || !filter.containsKey(extension)) {
                    include = false;
                }
            }

            return include;
        }
    };
}
