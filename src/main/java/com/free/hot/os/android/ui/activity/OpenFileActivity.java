/*
 * Browses local storage with a FileList, showing only the extensions of the chosen kind with their
 * icons, and returns the file the user taps. createArgs and initData share the "IP_" keys.
 * fileList.open registers this activity as the listener, so onFileSelected records the path and
 * finishes, and onDirectoryChanged tracks the folder for the title and for saved state.
 * getResultCode turns the chosen path into the result; a successful scan import launched from the
 * menu is passed back as RESULT_OK.
 */
package com.free.hot.os.android.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.base.R;
import com.free.hot.filetype.FileEntry;
import com.free.hot.os.android.ui.uicontrols.FileList;
import com.free.hot.os.android.ui.uicontrols.widget.ActionBarPopMenuImage;

import java.util.HashMap;

/**
 * Browses the storage with a FileList and returns the file tapped as "OP_OPEN_FILE_PATH". Its menu
 * starts the scan import of the folder shown (ImportBook2Activity) and the Wi-Fi transfer page.
 */
public class OpenFileActivity extends BaseActivity implements FileList.OnFileListEventListener {

	/** Request code of the scan import started from the menu. */
	public static final int REQUEST_IMPORT = 131;

	/** File types of books (getFileFilter / getIconMap type 1). */
	public static final int TYPE_BOOK = 1;
	/** File types of fonts (type 2). */
	public static final int TYPE_FONT = 2;

	/**
	 * Extensions are upper case. getIconMap gives each of them a generic book icon before the
	 * specific overrides are applied.
	 */
	private static final String[] BOOK_TYPES = { "TXT", "LOG", "UMD", "CHM", "EPUB", "KEB", "RAR", "CBR", "CBZ",
			"PDF", "HTML", "HTM", "XHTML", "XML", "ZIP", "KOT" };
	private static final String[] FONT_TYPES = { "TTF", "OTF", "TTC" };

	/**
	 * The arguments: the folder to open, the sort mode of the list (1 name, 2 and 4 date, 3 size),
	 * the extensions shown (upper case, with their icons) and the file type (1 books, 2 fonts).
	 */
	public static Bundle createArgs(String path, int sortMode, HashMap<String, Integer> filter, int type) {
		// initData reads these keys back. onSaveInstanceState also writes its state through this
		// method, so both sides always use the same key names.
		Bundle args = new Bundle();
		args.putString("IP_PATH", path);
		args.putInt("IP_SORT_MODE", sortMode);
		args.putSerializable("IP_FILTER", filter);
		args.putInt("IP_TYPE", type);
		return args;
	}

	/** The extensions a list of the given type shows, each with its icon. */
	public static HashMap<String, Integer> getFileFilter(int type) {
		return getIconMap(type);
	}

	/** Upper-case extension to icon, for books (1) or fonts (2). */
	public static HashMap<String, Integer> getIconMap(int type) {
		// Any type other than TYPE_FONT produces the book map. Each extension first gets the
		// generic book icon, and some are then replaced: "PDF" keeps local_file_book, while "CBZ"
		// ends up with local_file_zip.
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		if (type == TYPE_FONT) {
			for (String ext : FONT_TYPES) {
				map.put(ext, R.drawable.local_file_font);
			}
			return map;
		}
		for (String ext : BOOK_TYPES) {
			map.put(ext, R.drawable.local_file_book);
		}
		map.put("TXT", R.drawable.local_file_txt);
		map.put("LOG", R.drawable.local_file_txt);
		map.put("EPUB", R.drawable.local_file_epub);
		map.put("ZIP", R.drawable.local_file_zip);
		map.put("RAR", R.drawable.local_file_zip);
		map.put("CBZ", R.drawable.local_file_zip);
		map.put("CBR", R.drawable.local_file_zip);
		return map;
	}

	private String path;
	private int sortMode = 1;
	private int type = TYPE_BOOK;
	private HashMap<String, Integer> filter;
	private FileList fileList;
	private String chosenPath;
	private String currentDir;

	@SuppressWarnings("unchecked")
	@Override
	protected void initData(Bundle args) {
		// Values that are missing fall back to defaults: sort mode 1, TYPE_BOOK, the type's own
		// filter, and the external storage root as the folder.
		super.initData(args);
		path = args.getString("IP_PATH");
		sortMode = args.getInt("IP_SORT_MODE", 1);
		type = args.getInt("IP_TYPE", TYPE_BOOK);
		// A value under "IP_FILTER" that is not a HashMap makes the cast throw; the filter is then
		// rebuilt from the type.
		try {
			filter = (HashMap<String, Integer>) args.getSerializable("IP_FILTER");
		} catch (Exception e) {
			filter = null;
		}
		if (filter == null) {
			filter = getFileFilter(type);
		}
		if (path == null) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the folder currently shown, not the starting one, so a recreated screen reopens
		// where the user was.
		outState.putAll(createArgs(currentDir != null ? currentDir : path, sortMode, filter, type));
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		prepareContentView();
		fileList = new FileList(this);
		setContentView(fileList);
		setTitle(R.string.local_open_file_title);
		// Passing this activity as the listener is what routes taps and folder changes back to
		// onFileSelected and onDirectoryChanged.
		fileList.open(path, filter, sortMode, this);
	}

	@Override
	public void showOptionsMenu() {
		// Font lists get no menu. Only book lists offer scan import and Wi-Fi transfer.
		if (type != TYPE_BOOK) {
			return;
		}
		ActionBarPopMenuImage ab = addActionBarImage(0, R.drawable.icon_menu);
		final int[] list = new int[] { R.string.local_menu_scan_import, R.string.local_menu_wifi_transfer };
		ab.clearMenu();
		ab.setDropdownListScaleWidth(2.6f);
		// which is the position of the tapped item, so it indexes the same array that built the
		// menu.
		ab.setMenuItems(list, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handleMenuAction(list[which]);
			}
		});
	}

	/**
	 * Returns true when menuId was one of the two handled entries. Scan import starts from the
	 * folder currently shown, or from the start folder if the user has not moved.
	 */
	protected boolean handleMenuAction(int menuId) {
		if (menuId == R.string.local_menu_scan_import) {
			Intent intent = new Intent(this, ImportBook2Activity.class);
			intent.putExtras(ImportBook2Activity.createArguments(currentDir != null ? currentDir : path));
			startActivityForResult(intent, REQUEST_IMPORT);
			return true;
		} else if (menuId == R.string.local_menu_wifi_transfer) {
			startActivity(new Intent(this, WifiActivity.class));
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful import is passed through as this screen's own RESULT_OK, with no file path
		// attached.
		if (requestCode == REQUEST_IMPORT && resultCode == Activity.RESULT_OK) {
			// books were added: the caller refreshes its shelf from the same result
			setResult(Activity.RESULT_OK);
		}
	}

	@Override
	protected int getResultCode(Bundle out) {
		// A result is produced only after a file was tapped. Leaving without a selection reports
		// NO_RESULT.
		if (chosenPath != null) {
			out.putString("OP_OPEN_FILE_PATH", chosenPath);
			return Activity.RESULT_OK;
		}
		return NO_RESULT;
	}

	@Override
	public void onFileSelected(FileList control, String path) {
		chosenPath = path;
		// Finishing right away ends the screen on the first tap of a file.
		finish();
	}

	@Override
	public void onDirectoryChanged(FileList control, String path) {
		currentDir = path;
		if (titleView != null && path != null) {
			// The title shows the last name in the path, or the whole path when that name is
			// empty, for example for the root "/".
			titleView.setText(FileEntry.getFileName(path).length() > 0 ? FileEntry.getFileName(path) : path);
		}
	}

	@Override
	public void onEntryLongPress(FileList control, FileEntry entry, View viewAnchor) {
	}
}
