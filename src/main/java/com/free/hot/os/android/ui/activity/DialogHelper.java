/*
 * Static helpers that build and show the app's dialogs, most of them on MessageDialog, plus two
 * methods that update the reading history. Each dialog method inflates or builds a view and wires
 * button or item listeners. Those listeners change ViewerController settings, save data through
 * the BookDataManager singleton, or hand the user's choice to a caller's listener. Shared state
 * lives outside this class: the password and stored history in BookDataManager, the in-memory
 * history in KJApplicationInfo.history, and the active charset name in CharClassifier.charsetName.
 * showPasswordDialog and the fallback branch of addToHistory call BookDataManager.init before
 * getInstance, while the other methods call getInstance directly.
 */
package com.free.hot.os.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.base.R;
import com.free.hot.cache.Bookmark2;
import com.free.hot.cache.BookRecord;
import com.free.hot.cache.BookUrl;
import com.free.hot.os.android.ui.main.storage.BookEntry;
import com.free.hot.cache.PageLayout;
import com.free.hot.cache.PdfDocument;
import com.free.hot.cache.ReadHistory;
import com.free.hot.cache.TextPosition;
import com.free.hot.cache.ViewerController;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.reader.filetype.text.CharClassifier;
import com.free.hot.os.android.callback.ResultCallback;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.uicontrols.ColorPickerDialog;
import com.free.hot.os.android.ui.uicontrols.ColorPickerDialog.ColorChangeListener;
import com.free.hot.os.android.ui.uicontrols.FloatingPanel;
import com.free.hot.os.android.ui.uicontrols.FloatingTextToolbar;
import com.free.hot.os.android.ui.uicontrols.MenuListDialog;
import com.free.hot.os.android.ui.uicontrols.MessageDialog;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.AppInfoUtil;
import com.free.hot.os.android.util.StringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;

/**
 * Keeps no state of its own: every method is static, and the two nested interfaces are the
 * callbacks that the recharge and add-to-shelf dialogs report through.
 */
public class DialogHelper {
	/**
	 * Lets the user set or change a password on the first page (flipper child 0) or clear it on
	 * the second (child 1). The stored password is read once when the dialog opens, so the OK
	 * handler compares typed text against that snapshot. When no password is stored, the
	 * old-password row, the clear tab and the clear page are hidden, so only a new password can be
	 * set. Returns the dialog already shown.
	 */
	public static Dialog showPasswordDialog(Activity activity) {
		LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = factory.inflate(R.layout.dlg_paswd_page, (ViewGroup) activity.findViewById(R.id.layout_root));
		
		// init rather than getInstance is used here, so the manager exists for the getInstance
		// calls made later in the OK handler.
		BookDataManager sa = BookDataManager.init(activity);
		final String password = sa.loadPassword();
		
		final ViewFlipper flipper = (ViewFlipper) dialogView.findViewById(R.id.flipper);
		final Button tab1 = (Button) dialogView.findViewById(R.id.tab1);
		final Button tab2 = (Button) dialogView.findViewById(R.id.tab2);
		tab1.setText(R.string.password_dlg_tab1);
		tab2.setText(R.string.password_dlg_tab2);
		tab1.setSelected(true);
		tab2.setSelected(false);
		
		// Switches back to the change page. With no stored password, neither tab is drawn as
		// selected, matching the state set up when the views are hidden below.
		tab1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (flipper.getDisplayedChild() == 1) {
					flipper.setDisplayedChild(0);
				}
				if (StringUtils.isEmpty(password)) {
					tab1.setSelected(false);
					tab2.setSelected(false);
				} else {
					tab1.setSelected(true);
					tab2.setSelected(false);
				}
			}
		});
		// Shows the clear page and marks only the second tab as selected; this tab is hidden when
		// no password is stored.
		tab2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (flipper.getDisplayedChild() == 0) {
					flipper.setDisplayedChild(1);
				}
				tab1.setSelected(false);
				tab2.setSelected(true);
			}
		});
		
		final View changeView = dialogView.findViewById(R.id.change);
		final View clearView = dialogView.findViewById(R.id.clear);
		
		final ViewGroup oldPwdContainer = (ViewGroup) changeView.findViewById(R.id.old_pwd_container);
		final EditText oldPwdInput = (EditText) changeView.findViewById(R.id.old_pwd);
		final EditText newPwdInput = (EditText) changeView.findViewById(R.id.new_pwd);
		final EditText newPwdInput2 = (EditText) changeView.findViewById(R.id.new_pwd2);
		
		final EditText clearOldPwdInput = (EditText) clearView.findViewById(R.id.old_pwd);
		
		// An empty stored string is treated the same as null. For example, "" hides the
		// old-password row, the clear tab and the clear page.
		if (password == null || password.length() < 1) {
			oldPwdContainer.setVisibility(View.GONE);
			tab2.setVisibility(View.GONE);
			clearView.setVisibility(View.GONE);
			tab1.setSelected(false);
		}
		
		MessageDialog dlg = new MessageDialog(activity);
		
		dlg.setCustomView(dialogView);
		
		Window dlgWindow = dlg.getWindow();
		// Asks the dialog window to show the soft keyboard when it gets focus, so the password
		// fields can be typed into at once.
		dlgWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(oldPwdContainer, 0);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				
				// Change page: when a password is stored, the old one must be typed first and must
				// match it ignoring case. Otherwise a failure toast is shown and the handler
				// returns without saving.
				if (flipper.getDisplayedChild() == 0) {
					if (password != null && password.length() > 0) {
						Editable editable = oldPwdInput.getEditableText();
						String pwd = null;
						if (editable.length() > 0) {
							pwd = editable.toString();
						}
						if (pwd == null || !password.equalsIgnoreCase(pwd)){
							ToastUtil2.show(activity, R.string.operation_fail);
							return;
						}
					}
					String pwd = null;
					String pwd2 = null;
					Editable editable = newPwdInput.getEditableText();
					Editable editable2 = newPwdInput2.getEditableText();
					// The two new entries must be the same length before any text is compared. For
					// example, "abc" and "abcd" fail here.
					if (editable.length() != editable2.length()) {
						ToastUtil2.show(activity, R.string.operation_fail);
						return;
					}
					
					// When both new fields are empty, pwd and pwd2 stay null. The next check then
					// lets them through, and null is saved, just as the clear page does.
					if (editable.length() > 0) {
						pwd = editable.toString();
						pwd2 = editable2.toString();
					}
					
					// The reference test passes the both-null case. Otherwise the match ignores
					// case, so "Abc" and "aBC" count as equal and "Abc" is what gets saved.
					if (pwd != pwd2 && !pwd.equalsIgnoreCase(pwd2)){
						ToastUtil2.show(activity, R.string.operation_fail);
						return;
					}
					
					BookDataManager sa = BookDataManager.getInstance();
					sa.savePassword(pwd);
					
					ToastUtil2.show(activity, R.string.operation_succ);
				} else {
					// Clear page: a stored password must be typed again (case ignored) before null
					// is saved in its place.
					if (password != null) {
						Editable editable = clearOldPwdInput.getEditableText();
						String pwd = null;
						if (editable.length() > 0) {
							pwd = editable.toString();
						}
						if (pwd == null || !password.equalsIgnoreCase(pwd)){
							ToastUtil2.show(activity, R.string.operation_fail);
							return;
						}
					}
					BookDataManager sa = BookDataManager.getInstance();
					sa.savePassword(null);
					
					ToastUtil2.show(activity, R.string.operation_succ);
				}
			}
		});
		
		dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		
		dlg.show();
		
		return dlg;
	}

	/**
	 * Expects viewer.doc to be a PdfDocument, and the cast fails for any other type. Open modes
	 * are stored 1-based while the list is 0-based, so stored mode 2 preselects item 1, and
	 * tapping item 0 stores mode 1. A tap writes the mode to the viewer's picture settings and to
	 * the document in one expression.
	 */
	public static Dialog showPicZoomModeDialog(Activity activity, final ViewerController viewer) {
		final PdfDocument pdf = (PdfDocument) viewer.doc;
		PageLayout pl = pdf.getPageLayout();
		MessageDialog dlg = new MessageDialog(activity);
		dlg.setTitle(R.string.TBI_Pic_ZoomMode);
		dlg.setSingleChoiceItems(R.array.pic_set_open_mode_title, pl.openMode - 1, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface arg0, int arg1) {
				pdf.setOpenMode(viewer.setting.pic.openMode = (byte) (arg1 + 1));
			}
		});
		// The mode already takes effect on each tap, so this button has no listener of its own.
		dlg.setNegativeButton(R.string.ok, null);
		
		dlg.show();
		return dlg;
	}
	/**
	 * The tapped list index is stored as the convert mode as is. The viewer is then refreshed so
	 * the text is shown with the new mode, and the dialog closes.
	 */
	public static Dialog showChineseConvertDialog(Activity activity, final ViewerController viewer) {
		MessageDialog dlg = new MessageDialog(activity);
		dlg.setTitle(R.string.TBI_ChineseCovertMode);
		dlg.setSingleChoiceItems(R.array.txt_set_chinese_convert_mode_title, viewer.setting.typeset.chineseConvertMode, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				viewer.setting.typeset.chineseConvertMode = arg1;
				viewer.refresh(true, null);
				arg0.dismiss();
			}
		});
		dlg.setNegativeButton(R.string.ok, null);
		
		dlg.show();
		return dlg;

	}
	
    /**
     * Maps the boolean autoFitScreenWidth to list positions: true is item 1 and false is item 0. A
     * tap writes the flag back. When the viewer has an owner, the owner is asked to apply the view
     * settings; without one, the flag is only stored.
     */
    public static Dialog showWebZoomModeDialog(Activity activity, final ViewerController viewer) {
        MessageDialog dlg = new MessageDialog(activity);
        dlg.setTitle(R.string.TBI_Pic_ZoomMode);
        
        int value = viewer.setting.html.autoFitScreenWidth ? 1 : 0;
        dlg.setSingleChoiceItems(R.array.web_browser_zoom_mode_title, value, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                viewer.setting.html.autoFitScreenWidth = (arg1 == 1);
                if(viewer.getOwner() != null){
                    viewer.getOwner().applyViewSettings();
                }
            }
        });
        dlg.setNegativeButton(R.string.ok, null);
        
        dlg.show();
        return dlg;
    }
	
	/**
	 * Moves the viewer to the given position only from the positive button. The negative button's
	 * listener does nothing.
	 */
	public static Dialog showJumpConfirmDialog(Activity activity, final ViewerController viewer, final TextPosition position) {
		MessageDialog dlg = new MessageDialog(activity);
		dlg.setMessage(R.string.search_bar_confirm_pos);
		dlg.setPositiveButton(R.string.seekbar_bar_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				viewer.jumpToBm(position);
			}
		});
		dlg.setNegativeButton(R.string.seekbar_bar_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
		
		dlg.show();
		return dlg;
	}
	
	/**
	 * Lists the platform's registered charsets that can encode, skipping any whose display name
	 * starts with "ISO-" or "windows-". Two lists are kept in step. names holds display names, one
	 * of which is written to CharClassifier.charsetName when picked. charsetArray holds the labels
	 * shown, where Big5, GBK and HZ-GB-2312 get fixed Chinese labels. Returns null without showing
	 * anything when no charset passes the filter.
	 */
	public static Dialog showCharsetDialog(Activity activity, final ViewerController viewer) {
		final SortedMap<String, Charset> charsets = Charset.availableCharsets();
		String currentName = CharClassifier.charsetName;
		MessageDialog dlg = null;
		// Stays -1 when the current charset name matches none of the listed entries, for example
		// when it was filtered out.
		int currentCharsetIndex = -1;
		List<String> names = new ArrayList<String>();
		List<String> charsetArray = new ArrayList<String>();
		if (charsets != null) {
			Iterator<Charset> iter = charsets.values().iterator();
			int n = 0;
			while (iter.hasNext()) {
				Charset cs = iter.next();
				if (!cs.isRegistered() || !cs.canEncode()) {
					continue;
				}
				String name = cs.displayName();
				if (!name.startsWith("ISO-") && !name.startsWith("windows-")) {
					// The current charset is matched by its canonical name, ignoring case, while
					// names stores display names. n counts only kept entries, so it is the index
					// into both lists.
					if (cs.name().equalsIgnoreCase(currentName)) {
						currentCharsetIndex = n;
					}
					names.add(name);
					if (name.equalsIgnoreCase("Big5")) {
						name = "繁体中文BIG5";
					} else if (name.equalsIgnoreCase("GBK")) {
						name = "简体中文GBK(默认编码)";
					} else if (name.equalsIgnoreCase("HZ-GB-2312")) {
						name = "简体中文GB2312";
					}
					
					charsetArray.add(name);
					n++;
				}
			}
		}
		
		if (names.size() == 0) {
			return null;
		}
		
		CharSequence[] chars = new CharSequence[charsetArray.size()];
		charsetArray.toArray(chars);
		// Every entry uses the same icon; the array only has to be as long as the label array.
		int[] icons = new int[chars.length];
		
		for (int i = 0; i < icons.length; i++) {
			icons[i] = R.drawable.kr_icon_bianma;
		}
		
		dlg = new MessageDialog(activity);
		dlg.setSingleChoiceItems(chars, icons, currentCharsetIndex, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface param, int which) {
				// The pick updates a static field, so the new charset applies beyond this viewer
				// from here on.
				CharClassifier.charsetName = names.get(which);
				param.dismiss();
				
				int type = viewer.getDocType();
				// text documents are reopened with the newly chosen charset
				if (type == 1) {
					String filename = (String) viewer.doc.getFilePath();
					viewer.asyncOpenFile(filename, null, 109);
				}
			}
		});
		
		dlg.show();
		
		return dlg;
	}
	
	/**
	 * Builds icon and title resource arrays parallel to menuIds through BitmapHelper and shows
	 * them in a MenuListDialog. The value passed to the click listener goes to viewer.onViewerCmd.
	 * A null or empty menuIds shows nothing. The method returns false in every case.
	 */
	public static boolean showTextToolbarMenu(Activity activity, final ViewerController viewer, int[] menuIds) {
		if (menuIds != null && menuIds.length > 0) {
			int[] icons = new int[menuIds.length];
			int[] titles = new int[menuIds.length];
			for (int i = 0; i < menuIds.length; i++) {
				icons[i] = BitmapHelper.getIconRes(menuIds[i]);
				titles[i] = BitmapHelper.getTitleRes(menuIds[i]);
			}
			MenuListDialog.show(activity, R.string.common_dlg_text_toolbar_menu, menuIds, icons, titles, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					viewer.onViewerCmd(arg1);
				}
			});
		}
		return false;
	}
	
	/**
	 * Posts its work with runOnUiThread, so callers may use it from another thread. The dialog
	 * names up to three books from the list. Only the negative button reports "OK" to the
	 * listener. The positive button sends nothing, so the listener hears nothing when the user
	 * declines.
	 */
	public static void showUpdateConfirmDialog(final Activity activity, final List<BookRecord> bookRecords, final ResultCallback listener) {
		
		// 创建对话框，显示升级确认
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = factory.inflate(R.layout.dlg_update_confirm, null);
				LinearLayout llytBooks = (LinearLayout)view.findViewById(R.id.llyt_books);
				appendTopItems(activity, llytBooks, bookRecords);
				MessageDialog dialog = new MessageDialog(activity);
				dialog.setCustomView(view);
				dialog.setPositiveButton(Html.fromHtml(activity.getString(R.string.see_you_next_time)), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// 取消升级
					}
				});
				dialog.setNegativeButton(Html.fromHtml(activity.getString(R.string.update_immediately)), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// 立即升级
						if (listener != null) {
							listener.onResult("OK");
						}
					}
				});
				dialog.show();
			}
		});
	}
	
	/**
	 * Adds one grey 15sp TextView per record, numbered from 1. For example, five records add
	 * "1.name", "2.name" and "3.name" and stop there. An empty list adds nothing, and the list
	 * must not be null.
	 */
	private static void appendTopItems(Activity activity, LinearLayout llytBooks, List<BookRecord> bookRecords) {
		int n = 0;
		for (BookRecord br : bookRecords) {
			n++;
			// n is increased before this test, so the fourth record breaks out before anything is
			// added for it.
			if (n > 3) {
				break;
			}
			TextView item = new TextView(activity);
			item.setTextColor(0xff6e6e6e);
			item.setTextSize(15);
			item.setText(n + "." + br.bookName);
			llytBooks.addView(item);
		}
	}
	
	/**
	 * Asks whether to clear the local cache of books that left the cloud shelf (the first three
	 * are named); the listener gets "OK" when the user agrees.
	 */
	public static void showClearCacheDialog(final Activity activity, final List<BookRecord> bookRecords, final com.free.hot.os.android.listener.AdInfoMsgListener listener) {
		// Built on the UI thread like the update dialog. A message TextView goes above the
		// numbered list, and the negative button reports "CANCEL" to the listener.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LinearLayout llytBooks = new LinearLayout(activity);
				llytBooks.setOrientation(LinearLayout.VERTICAL);
				TextView message = new TextView(activity);
				message.setTextSize(15);
				message.setText(R.string.shelffix_clear_cache_books);
				llytBooks.addView(message);
				appendTopItems(activity, llytBooks, bookRecords);
				MessageDialog dialog = new MessageDialog(activity);
				dialog.setTitle(R.string.base_dialog_clear_cache_title);
				dialog.setCustomView(llytBooks);
				dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						if (listener != null) {
							listener.onMessage("OK");
						}
					}
				});
				dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						if (listener != null) {
							listener.onMessage("CANCEL");
						}
					}
				});
				dialog.show();
			}
		});
	}

	/** Tells that the file (a PDF) opens with the PDF reading plugin. */
	public static void showFileHint(Activity activity, String path) {
		// Only the file-name part of the path is put into the formatted toast text.
		String name = com.free.hot.filetype.FileEntry.getFileName(path);
		ToastUtil2.show(activity, activity.getString(R.string.shelffix_file_hint, name));
	}

	/**
	 * Same as buildViewDialogOptionalShow with show set to true, so the returned dialog is already
	 * on screen.
	 */
	public static MessageDialog buildViewDialog(Context context, View contentView, OnClickListener listener, OnClickListener listener2) {
		return buildViewDialogOptionalShow(context, contentView, listener, listener2, true);
	}
	
	/**
	 * A button is added only for a non-null listener, so passing null for both gives a dialog
	 * holding just the custom view. With show false, the caller must call show on the returned
	 * dialog.
	 */
	public static MessageDialog buildViewDialogOptionalShow(Context context, View contentView, OnClickListener listener, OnClickListener listener2, boolean show) {
		MessageDialog dlg2 = new MessageDialog(context);
		dlg2.setCustomView(contentView);
		if (listener != null) {
			dlg2.setPositiveButton(R.string.ok, listener);
		}
		if (listener2 != null) {
			dlg2.setNegativeButton(R.string.cancel, listener2);
		}
		if (show) {
			dlg2.show();
		}
		return dlg2;
	}
	
	/**
	 * Turns dismiss-on-click off so that OK can leave the dialog open while the amount is invalid.
	 * Every path that closes it therefore calls dismiss itself. The input is parsed with
	 * StringUtils.parseCents into a long. A live preview shows that value formatted as a price
	 * alongside the raw number.
	 */
	public static void showRechargeDialog(final Context context, final AmountListener listener) {
		final MessageDialog dlg2 = new MessageDialog(context);
		dlg2.setDismissOnClick(false);
		final Context paramContext = context;
		LayoutInflater factory = (LayoutInflater) paramContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = factory.inflate(R.layout.ctrl_recharge_input_money, null);
		dlg2.setCustomView(contentView);
		final EditText inputText = (EditText) contentView.findViewById(R.id.input);
		final TextView bookMoneyView = (TextView) contentView.findViewById(R.id.book_money);
		final TextView cellView = (TextView) contentView.findViewById(R.id.cell);
		inputText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void afterTextChanged(Editable s) {
				String cell = s.toString();
				long paramLong = StringUtils.parseCents(cell);
				// Any parsed value below 1 shows the prompt string and hides the cell view. For
				// example, a parsed 500 shows the price formatted from 500 next to 500.
				if (paramLong >= 1) {
					String money = StringUtils.formatPrice(paramLong);
					
					String messageFormat = context.getString(R.string.input_money_txt5);
					
					// The resource format is filled with one string built from the price and the
					// count, then rendered as HTML.
					cell = String.format(messageFormat, (money + "元=" + paramLong + "书币"));
					bookMoneyView.setText(Html.fromHtml(cell));
					cellView.setVisibility(View.VISIBLE);
				} else {
					bookMoneyView.setText(R.string.input_money_txt1);
					cellView.setVisibility(View.GONE);
				}
			}
		});
		dlg2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// Empty text or an amount below 1 returns early. The dialog stays open because
				// dismiss-on-click is off.
				String money = inputText.getText().toString();
				if (StringUtils.isEmpty(money)) {
					return;
				}
				long paramLong = StringUtils.parseCents(money);
				if (paramLong < 1) {
					return;
				}
				
				// Closes the dialog, hides the keyboard through the input's window token, and only
				// then reports the parsed amount.
				dlg2.dismiss();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
				
				if (listener != null) {
					listener.onAmountChosen(paramLong);
				}
			}
		});
		// Cancel must dismiss the dialog explicitly because dismiss-on-click was turned off above.
		dlg2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				dlg2.dismiss();
			}
		});
		dlg2.show();
	}
	
	/**
	 * Builds the dialog but does not show it; the caller calls show. The title is a string
	 * resource followed by AppInfoUtil.getVersion(). Clearing the dim and blur flags leaves the
	 * screen behind unchanged.
	 */
	public static Dialog createAboutDialog(Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dlg_about_us, null);
		TextView titleView = (TextView) view.findViewById(R.id.tvTitle);
		String version = AppInfoUtil.getVersion();
		titleView.setText(activity.getString(R.string.txt_about_line) + version);
		MessageDialog dlg = new MessageDialog(activity);
		dlg.setCustomView(view);
		dlg.setPositiveButton(R.string.close, null);
		
		Window window = dlg.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		return dlg;
	}
	
	/**
	 * Returns the dialog unshown, which is why the contact link in showPerfectCommentDialog calls
	 * show on the result. Dim and blur are cleared as in the about dialog.
	 */
	public static Dialog showCustomServiceDialog(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ctrl_custom_service_dlg, null);
		
		// These three arrays run in parallel: the item view id, its icon and its text share an
		// index. With one entry each, only item4 is filled.
		final int[] pays = new int[] {
				R.id.item4
		};

		final int[] pay_icons = new int[] {
				R.drawable.app_logo
		};
		final int[] pay_txts = new int[] {
				R.string.app_name
		};
		
		for (int i = 0; i < pays.length; i++) {
			View payItemView = view.findViewById(pays[i]);
			ImageView imgPayIcon = (ImageView) payItemView.findViewById(R.id.icon_channal);
			imgPayIcon.setImageResource(pay_icons[i]);
			TextView payTxt = (TextView) payItemView.findViewById(R.id.txt_channal);
			payTxt.setText(pay_txts[i]);
		}

		MessageDialog dlg = new MessageDialog(context);
		dlg.setTitle(Html.fromHtml(context.getString(R.string.ct_dlg_tile)));
		dlg.setCustomView(view);
		dlg.setNegativeButton(R.string.ok, null);
		
		Window window = dlg.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		return dlg;
	}
	
	/**
	 * Receives the amount from showRechargeDialog, in the units StringUtils.parseCents returns,
	 * only after it passed the at-least-1 check.
	 */
	public interface AmountListener {
		void onAmountChosen(long paramLong);
	}
	
	/**
	 * A title id of 0 leaves the dialog untitled. The OK and cancel buttons get the given
	 * listeners as they are.
	 */
	public static void showSimpleDialog(Activity context, int titleId, int contentMsgId, OnClickListener posOnClickListener, OnClickListener negOnClickListener){
		MessageDialog dlg = new MessageDialog(context);
		if(titleId != 0){
			dlg.setTitle(titleId);
		}
		dlg.setMessage(contentMsgId);
		dlg.setPositiveButton(R.string.ok, posOnClickListener);
		dlg.setNegativeButton(R.string.cancel, negOnClickListener);
		dlg.show();
		
	}
	
	/**
	 * Same as showSimpleDialog, but the message is a Spanned, so styled text keeps its spans.
	 */
	public static void showSpannedDialog(Activity context, int titleId, Spanned contentMsg, OnClickListener posOnClickListener, OnClickListener negOnClickListener){
		MessageDialog dlg = new MessageDialog(context);
		if(titleId != 0){
			dlg.setTitle(titleId);
		}
		dlg.setMessage(contentMsg);
		dlg.setPositiveButton(R.string.ok, posOnClickListener);
		dlg.setNegativeButton(R.string.cancel, negOnClickListener);
		dlg.show();
		
	}
	
	/**
	 * Button labels are looked up from the given ids and rendered through Html.fromHtml, so they
	 * may carry markup. The message is set from its resource id, and a title id of 0 means no
	 * title.
	 */
	public static void showHtmlDialog(Activity context, int titleId, int contentMsg, int posId, int negId, OnClickListener posOnClickListener, OnClickListener negOnClickListener){
		MessageDialog dlg = new MessageDialog(context);
		if(titleId != 0){
			dlg.setTitle(titleId);
		}
		dlg.setMessage(contentMsg);
		
		String posstr =  context.getString(posId);
		String negstr =  context.getString(negId);
		dlg.setPositiveButton(Html.fromHtml(posstr), posOnClickListener);
		dlg.setNegativeButton(Html.fromHtml(negstr), negOnClickListener);

		dlg.show();
		
	}
	
	/**
	 * Same as showHtmlDialog, plus a listener that runs whenever the dialog is dismissed, whatever
	 * closed it.
	 */
	public static void showHtmlDialogWithDismiss(Activity context, int titleId, int contentMsg, int posId, int negId, OnClickListener posOnClickListener, OnClickListener negOnClickListener, OnDismissListener dismissListener){
		MessageDialog dlg = new MessageDialog(context);
		if(titleId != 0){
			dlg.setTitle(titleId);
		}
		dlg.setMessage(contentMsg);
		
		String posstr =  context.getString(posId);
		String negstr =  context.getString(negId);
		dlg.setPositiveButton(Html.fromHtml(posstr), posOnClickListener);
		dlg.setNegativeButton(Html.fromHtml(negstr), negOnClickListener);
		dlg.setOnDismissListener(dismissListener);
		dlg.show();
	}
	
	/**
	 * Same as showHtmlDialog, except the message is passed as a ready-made string.
	 */
	public static void showTextDialog(Activity context, int titleId, String contentMsg, int posId, int negId, OnClickListener posOnClickListener, OnClickListener negOnClickListener){
		MessageDialog dlg = new MessageDialog(context);
		if(titleId != 0){
			dlg.setTitle(titleId);
		}
		dlg.setMessage(contentMsg);
		
		String posstr =  context.getString(posId);
		String negstr =  context.getString(negId);
		dlg.setPositiveButton(Html.fromHtml(posstr), posOnClickListener);
		dlg.setNegativeButton(Html.fromHtml(negstr), negOnClickListener);

		dlg.show();
	}
	
	/**
	 * Shows a FloatingPanel inside a full-screen, untitled Dialog. Returns true once menuIds,
	 * menuIcons2 and the listener are all non-null; otherwise it returns false and shows nothing.
	 * A tap on a menu entry closes the frame before forwarding the view and object to the caller's
	 * listener. A click on the panel itself only closes the frame.
	 */
	public static boolean showFloatingPanel(Activity context, 
			final int[] menuIds, final int[] menuIcons2, 
			int x, int y, Object object, FloatingTextToolbar.ToolbarListener viewerToolbarListener){
		boolean handle = false;
		if(menuIds != null && menuIcons2 != null && viewerToolbarListener != null) {
			handle = true;
			
			FloatingPanel	panel		=	new FloatingPanel(context);
			if(panel == null) {
				return handle;
			}
			
			final Dialog	popFrame	=	new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
			popFrame.setContentView(panel);
			// A fully transparent background lets only the panel's own drawing appear over the
			// current screen.
			popFrame.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));

			final FloatingTextToolbar.ToolbarListener	fTbl	=	viewerToolbarListener;
			
			panel.setMenu(x, y, menuIds, menuIcons2, new FloatingTextToolbar.ToolbarListener() {
				@Override
				public void onClick(View v, Object object) {
					popFrame.dismiss();
					if(fTbl != null) {
						fTbl.onClick(v, object);
					}
				}
			}, object);
			panel.setAnchor(x, x);
			panel.setVisibility(View.VISIBLE);
			
			panel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popFrame.dismiss();
				}
			});
			popFrame.show();
		}
		return	handle;
	}
	
	/**
	 * Opens a ColorPickerDialog starting at color, with the title and change listener set before
	 * it is shown. Dim and blur are cleared so the screen behind stays visible while a color is
	 * picked.
	 */
	public static void showTitledDialog(Context context, int color, int titleId, boolean entable, ColorChangeListener listener){
		ColorPickerDialog dialog = new ColorPickerDialog(context, color);
			dialog.setChangeListener(listener);
			dialog.setTitle(titleId);
			// setAlphaVisible is called only to show the alpha slider. When entable is false, the
			// dialog keeps its default.
			if (entable) {
				dialog.setAlphaVisible(true);
			}
			Window window = dialog.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

			dialog.show();
	}
	
	/**
	 * Records a file in the reading history and saves that history through BookDataManager. When
	 * KJApplicationInfo.history is loaded, a new entry with an empty Bookmark2 is added. For names
	 * without "PDF", an existing entry for the same book is reused instead. When the in-memory
	 * history is null, the stored history is loaded, updated and saved without any shelf refresh.
	 * Any exception is printed and swallowed.
	 */
	public static void addToHistory(Activity activity, String filename) {
		try {
			boolean add = true;
			BookUrl bookUrl = new BookUrl(filename);
			//设置书签
			bookUrl.position = new Bookmark2();
			bookUrl.init();
			BookUrl book = null;
			if(KJApplicationInfo.history!=null){
				book = KJApplicationInfo.history.find(bookUrl);
				// contains is case-sensitive: "a.pdf" takes this branch, while "A.PDF" skips it
				// and adds the fresh entry.
				if(!filename.contains("PDF")){
					if (book != null) {
						bookUrl = book;
						// the place stored since the history was loaded, not the one loaded with it
						Bookmark2 kept = BookDataManager.getInstance().getLastPosition(filename);
						if (kept != null) {
							bookUrl.position = kept;
						}
					}
					// add becomes false for every name without "PDF", found or not, so the shelf
					// refresh below runs for those names only.
					add = false;
				}
				
				// The list addBook returns is removed from storage before the whole history is
				// saved again.
				List<BookUrl> modifiedHistory = KJApplicationInfo.history.addBook(bookUrl, true);
				if(BookDataManager.getInstance()!=null){
					BookDataManager.getInstance().removeHistory(modifiedHistory);
					bookUrl.id = 0;
					BookDataManager.getInstance().saveHistory(KJApplicationInfo.history);
				}
				if(KJApplicationInfo.nbookShelfPage!=null){
					if(!add){
						KJApplicationInfo.nbookShelfPage.shelfView.refresh();
					}
				}
			}else{
				// No in-memory history exists on this path, so the manager is initialised and its
				// stored history is searched. A match replaces the new entry, keeping its stored
				// data, before the same add, remove and save steps run.
				BookDataManager.init(activity);
				ReadHistory bookHistory = BookDataManager.getInstance().getHistory();
				BookUrl bhBook = bookHistory.find(bookUrl);
				if (bhBook == null) {
					bhBook = bookUrl;
				}
				List<BookUrl> modifiedHistory = bookHistory.addBook(bhBook, true);
				if(BookDataManager.getInstance()!=null){
					BookDataManager.getInstance().removeHistory(modifiedHistory);
					bhBook.id = 0;//bookId
					BookDataManager.getInstance().saveHistory(bookHistory);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when all of these hold: the path is non-empty, the manager exists, the
	 * path parses with a non-empty file part, and a stored book for the full path exists and
	 * reports isStarted. That book is deleted from storage. A stored book that has not started
	 * leaves everything unchanged and returns false.
	 */
	public static boolean removeFromHistory(Activity activity, String path) {
		boolean removed = false;
		
		if(StringUtils.isEmpty(path)){
			return removed;
		}
		
		BookDataManager manager = BookDataManager.getInstance(); 
		if(manager == null){
			return removed;
		}
		
		ArchivePath ap = ArchivePath.parse(path);
		if (ap == null) {
			return removed;
		}
		
		String filename = ap.path;
		if (StringUtils.isEmpty(filename)) {
			return removed;
		}
		
		BookEntry chapter = manager.findBookByPath(path);
		if (chapter != null && chapter.isStarted()) {
			manager.deleteBook(chapter.id);
		} else {
			return removed;
		}
		
		removed = true;
		
		if (KJApplicationInfo.history != null) {
			int size = KJApplicationInfo.history.getCount();
			// Removes the first in-memory entry whose parsed path equals the file part, ignoring
			// case. The loop breaks right after, so at most one entry is removed and no index is
			// read after the shift.
			for (int i = 0; i < size; ++i) {
				BookUrl url = KJApplicationInfo.history.getItem(i);
				if(url != null && url.fullPath != null) {
					ArchivePath ap2 = ArchivePath.parse(url.fullPath);
					if(!filename.equalsIgnoreCase(ap2.path)) {
						continue;
					}
					KJApplicationInfo.history.removeBook(i);
					break;
				}
			}
		} 
		return removed;
	}
	
	/**
	 * context must be an OnlineBookStoreActivity, or the cast throws, and a finishing activity
	 * gets no dialog. A positive explain id shows that text plus a contact link that opens the
	 * customer service dialog. Zero or less shows the upload title instead. The image row appears
	 * only for a non-null bitmap.
	 */
	public static void showPerfectCommentDialog(final Context context, final int explain, 
			final Bitmap bitmap, final int negTxt, int posTxt,
			OnClickListener negClickListener, OnClickListener posClickListener){
		if(( (OnlineBookStoreActivity)context).isFinishing()){
			return;
		}
		
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.dlg_perfect_comment, null);
		View uploadTitleView = view.findViewById(R.id.upload_title);
		View noImageLayout = view.findViewById(R.id.no_image_layout);
		
		TextView explainView = (TextView) view.findViewById(R.id.explain_txt);
		//图片
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		//联系我们
		TextView contactView = (TextView) view.findViewById(R.id.contact);
		
		if (explain > 0) {
			uploadTitleView.setVisibility(View.GONE);
			noImageLayout.setVisibility(View.VISIBLE);
			explainView.setText(Html.fromHtml(context.getString(explain)));
			contactView.setText(Html.fromHtml(context.getString(R.string.perfect_comment_txt4)));
			contactView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showCustomServiceDialog(context).show();
				}
			});
		} else {
			uploadTitleView.setVisibility(View.VISIBLE);
			noImageLayout.setVisibility(View.GONE);
		}
		
		if(bitmap != null){
			imageView.setImageBitmap(bitmap);
			imageView.setVisibility(View.VISIBLE);
		}else{
			imageView.setVisibility(View.GONE);
		}
		// Both button labels are read from resources and rendered as HTML, like the title of the
		// customer service dialog.
		String negStr = context.getString(negTxt);
		String posStr = context.getString(posTxt);
		MessageDialog dlg = new MessageDialog(context);
		dlg.setCustomView(view);
		dlg.setNegativeButton(Html.fromHtml(negStr), negClickListener);
		dlg.setPositiveButton(Html.fromHtml(posStr), posClickListener);
		dlg.show();
	}
	
	/**
	 * Uses a plain Dialog with buttons from its own layout instead of MessageDialog. Each button
	 * therefore dismisses the dialog itself before calling onConfirm or onCancel. A null detail
	 * leaves the layout's default text in place.
	 */
	public static void showAddToShelfDialog(Context context, String detail, final ConfirmListener listener){
		final Dialog dlg = new Dialog(context, R.style.new_alert_frame);
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View renewconfirm = factory.inflate(R.layout.dlg_mark_add_to_shelf, null);
		
		TextView text = (TextView) renewconfirm.findViewById(R.id.detail);
		Button ok = (Button) renewconfirm.findViewById(R.id.btn_confirm);
		Button cancel = (Button) renewconfirm.findViewById(R.id.btn_close);
		if(detail!=null){
			text.setText(detail);
		}
		ok.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(dlg!=null){
					dlg.dismiss();
				}
				if(listener!=null){
					listener.onConfirm();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(dlg!=null){
					dlg.dismiss();
				}
				if(listener!=null){
					listener.onCancel();
				}
			}
		});
		dlg.setContentView(renewconfirm);
		dlg.show();
	}
	
	/**
	 * 确认事件监听器
	 */
	public interface ConfirmListener{
		
		/**
		 * 确定事件
		 */
		void onConfirm();
		
		/**
		 * 取消事件
		 */
		void onCancel();
	}
}
