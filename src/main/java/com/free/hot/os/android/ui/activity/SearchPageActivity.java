/*
 * Builds the search screen: a text box, a list of up to five past searches kept in the "Search"
 * shared preferences, and a panel of hot words fetched from the server. Submitting a term, by the
 * search button or the keyboard's search action, puts it at the head of the history, drops
 * repeats, stores the list and redraws it, then opens WebBookListActivity with a URL from
 * nbsApi.buildSearchUrl. Tapping a history row or a hot word runs the same network and login
 * checks and opens the same screen, but leaves the history untouched. The history field is shared
 * state: refreshHistory replaces it from storage, and both submit paths add to its front before
 * saving.
 */
package com.free.hot.os.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.base.R;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.data.WordModel;
import com.free.hot.os.android.util.ListUtil;
import com.free.hot.os.android.util.StringUtils;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.zh.base.thread.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPageActivity extends BaseActivity {
	private EditText searchEdit;
	private ImageView searchButton;
	private ArrayAdapter<String> suggestAdapter;
	private ListView historyList;
	private TextView clearView;
	/**
	 * Holds the displayed history, at most five entries after refreshHistory; a submit adds one to
	 * its front, so a saved list can hold six entries while only five are shown.
	 */
	List<String> history = new ArrayList<String>();
	LayoutInflater inflater;
	/**
	 * Container to which showHotWords appends one horizontal row for each wrapped line of hot
	 * words.
	 */
	private LinearLayout commonPanel;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		setTitle(R.string.tip_title);
		findViewById(R.id.titlebar).setVisibility(View.GONE);
		initViews();
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Inflates the layout by hand and wires every listener before setContentView, then starts the
	 * hot-word fetch and fills the history list.
	 */
	private void initViews() {
		inflater = LayoutInflater.from(SearchPageActivity.this);
		View search = inflater.inflate(R.layout.serach_page_layout, null);
		searchEdit = (EditText) search.findViewById(R.id.autotext);
		clearView = (TextView) search.findViewById(R.id.tv_clear);
		searchButton = (ImageView) search.findViewById(R.id.img_search);
		commonPanel = (LinearLayout) search.findViewById(R.id.ll_common_panl);
		historyList = (ListView) search.findViewById(R.id.lv_search_histroy);

		searchEdit.addTextChangedListener(textWatcher);
		clearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing empties the whole "Search" preferences file, not only the searchKey
				// entry, so refreshHistory then finds nothing and shows an empty list.
				SharedPreferences preferences = getSharedPreferences("Search",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.clear();
				editor.commit();
				refreshHistory();
				clearView.setText("暂无记录");
			}
		});
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable etext = searchEdit.getText();
				// Empty input only shows a toast and saves nothing. Example: history [a,b,c,d,e]
				// and input "c" become [c,a,b,c,d,e], which is deduplicated to [c,a,b,d,e] and
				// saved.
				if (etext != null && etext.length() != 0) {
					history.add(0, etext + "");
					List newHistory = removeDuplicates(history);
					saveHistory(SearchPageActivity.this, "searchKey", newHistory);
					refreshHistory();
					// The term is saved before these checks, so it stays in the history even with
					// no network or no login; with no login the handler simply returns.
					if (!NetworkChecker.isNetworkAvailable(SearchPageActivity.this)) {
						KJApplicationInfo.youNeedToOpenNet(SearchPageActivity.this);
					} else if (!KJApplicationInfo.logined(SearchPageActivity.this)) {
						return;
					} else {
						String url = KJApplicationInfo.nbsApi.buildSearchUrl(SearchPageActivity.this, etext + "");
						WebBookListActivity.open(SearchPageActivity.this, url,
								null, null, R.string.recent_page_book_store);
					}
				} else {
					Toast.makeText(SearchPageActivity.this, "请输入搜索内容",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		historyList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView mSearchText = (TextView) view
						.findViewById(R.id.text_show);
				// The row's tag, set in HistoryAdapter.getView, carries the raw term that is
				// turned into a search URL.
				String url = mSearchText.getTag() + "";
				if (!NetworkChecker.isNetworkAvailable(SearchPageActivity.this)) {
					KJApplicationInfo
							.youNeedToOpenNet(SearchPageActivity.this);
				} else if (!KJApplicationInfo.logined(SearchPageActivity.this)) {
					return;
				} else {
					url = KJApplicationInfo.nbsApi.buildSearchUrl(SearchPageActivity.this, url);
					WebBookListActivity.open(SearchPageActivity.this, url,
							null, null, R.string.recent_page_book_store);
				}
			}
		});
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is consumed; returning false for any other
				// action lets the EditText handle it as usual.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					/* 隐藏软键盘 */
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive())
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					// Repeats the search button's save-and-open sequence step for step, so a
					// change to one path needs the same change here.
					Editable etext = searchEdit.getText();
					if (etext != null && etext.length() != 0) {

						history.add(0, etext + "");
						List newHistory = removeDuplicates(history);
						saveHistory(SearchPageActivity.this, "searchKey", newHistory);
						refreshHistory();
						if (!NetworkChecker.isNetworkAvailable(SearchPageActivity.this)) {
							KJApplicationInfo.youNeedToOpenNet(SearchPageActivity.this);
						} else if (!KJApplicationInfo.logined(SearchPageActivity.this)) {
							return true;
						} else {
							String url = KJApplicationInfo.nbsApi.buildSearchUrl(
									SearchPageActivity.this, etext + "");
							WebBookListActivity.open(SearchPageActivity.this,
									url, null, null, R.string.recent_page_book_store);
						}
					} else {
						Toast.makeText(SearchPageActivity.this, "请输入搜索内容",
								Toast.LENGTH_SHORT).show();
					}
					return true;
				}

				return false;
			}

		});
		ImageButton ibtn_back = (ImageButton) search.findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchPageActivity.this.finish();
			}
		});
		// loadHotWords runs after setContentView, and its rows go into commonPanel, which is
		// already part of the shown layout.
		setContentView(search);
		loadHotWords();
		refreshHistory();
	}

	/**
	 * Reads the stored list and shows at most its first five entries. A null result, from a
	 * missing, empty or unreadable entry, resets history to a new empty list and sets the empty
	 * label.
	 */
	public void refreshHistory() {
		List<String> Frhistory = getHistory(SearchPageActivity.this,
				"searchKey");
		if (null != Frhistory) {
			if (Frhistory.size() >= 5) {
				history = Frhistory.subList(0, 5);
			} else {
				history = Frhistory;
			}
			suggestAdapter = new ArrayAdapter<String>(SearchPageActivity.this,
					R.layout.auto_search_item_layout, history);
			historyList.setAdapter(new HistoryAdapter(history,
					SearchPageActivity.this));
			clearView.setText("清空历史记录");
		} else {
			history = new ArrayList<String>();
			historyList.setAdapter(new HistoryAdapter(
					new ArrayList<String>(), SearchPageActivity.this));
			clearView.setText("暂无记录");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the history every time the screen becomes visible, so it is current again on
		// return from the results screen.
		refreshHistory();
	}

	/**
	 * Keeps the first occurrence of each element in its original order, using a HashSet, so equals
	 * and hashCode decide what counts as a repeat: [b,a,b,c] becomes [b,a,c].
	 */
	public static List removeDuplicates(List list) {
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		return newList;
	}

	/**
	 * Fetches only when nbsApi is present. The callback turns each object's kw, ccu, oid and pt
	 * into a WordModel, converting values by string concatenation, so a JSON null becomes the text
	 * "null". An entry that throws JSONException is skipped and the rest are still shown.
	 */
	private void loadHotWords() {
		if (!ListUtil.isNull(KJApplicationInfo.nbsApi)) {
			Logger.logInfo("SearchPageActivity---getData---!==null");
			ResultCallback savedAccountsCallback = new ResultCallback() {

				@Override
				public void onFinished(Object result) {
					if (null != result) {
						// Treats a non-null result as a JSONArray; a null result adds no hot
						// words.
						JSONArray jsonArray = (JSONArray) result;
						List<WordModel> list = new ArrayList<WordModel>();
						for (int i = 0; i < jsonArray.length(); i++) {
							try {
								WordModel wordModel = new WordModel();
								JSONObject jsonObject = (JSONObject) jsonArray
										.get(i);
								wordModel.setKw(jsonObject.get("kw") + "");
								wordModel.setCcu(jsonObject.get("ccu") + "");
								wordModel.setOid(Integer
										.parseInt(jsonObject.get("oid") + ""));
								wordModel.setPt(jsonObject.get("pt") + "");
								list.add(wordModel);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						showHotWords(list);
					}
				}
			};
			KJApplicationInfo.nbsApi.fetchRemKeyword(SearchPageActivity.this,
					savedAccountsCallback, null);
		}
	}

	/**
	 * Lays the words out in wrapped rows. Each word's budget is its measured text width plus 10dp
	 * when it starts a row and 20dp otherwise, and a new row begins when the running total would
	 * reach the screen width less 20dp. Example at density 2 on a 720px screen (680px usable) with
	 * 100px words: the totals run 120, 260, 400, 540, then 680 reaches the limit, so four words
	 * fit per row.
	 */
	public void showHotWords(List<WordModel> list) {
		float screen = getScreenWidth() - dpToPx(this, 20);
		 LinearLayout lin = null;
		float lineLeftWidth= 0;
		for (int i = 0; i < list.size(); i++) {
			final View view = LayoutInflater.from(this).inflate(
					R.layout.search_gv_item, null);
			TextView gvText = (TextView) view.findViewById(R.id.tv_item);
			gvText.setText(list.get(i).getKw());
			LayoutParams linParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			//每个TextView所占的尺寸
            float everyTvWidth = measureTextWidth(list.get(i).getKw(), gvText); 
            if(lineLeftWidth!=0&&i!=0){
                  everyTvWidth+=dpToPx(this, 20); 
            } else {
                  everyTvWidth += dpToPx(this, 10); 
            }               
            //当前行的长度已容不下此TextView时换行
           
            if(lineLeftWidth + everyTvWidth >= screen||lineLeftWidth + everyTvWidth==0||i==0)   {
	              // i==0 makes sure a row exists before lin is used. A row's first word gets only
	              // a top margin; later words also get a 10dp left margin.
	              lin = new LinearLayout(this); 
	              
	              LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 
	                          LayoutParams.WRAP_CONTENT); 
	              lin.setOrientation(LinearLayout.HORIZONTAL); 
	              lin.setLayoutParams(params); 
	              commonPanel.addView(lin); 

	                // The new row's running width starts from this word's budget, which keeps the
	                // 20dp allowance it was measured with when i is not 0.
	                lineLeftWidth = everyTvWidth; 
	                linParams.setMargins(0, dpToPx(this, 10), 0,0);
	            } else { 
	               lineLeftWidth += everyTvWidth; 
	               linParams.setMargins(dpToPx(this, 10), dpToPx(this, 10), 0,0); 
	            } 

			view.setLayoutParams(linParams);
			lin.addView(view);
			// The tag holds the keyword, and the click handler reads it back when the word is
			// tapped.
			view.setTag(list.get(i).getKw());
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!NetworkChecker.isNetworkAvailable(SearchPageActivity.this)) {
						KJApplicationInfo.youNeedToOpenNet(SearchPageActivity.this);
					} else if (!KJApplicationInfo.logined(SearchPageActivity.this)) {
						return;
					} else {
						String url = view.getTag() + "";
						url = KJApplicationInfo.nbsApi.buildSearchUrl(SearchPageActivity.this, url);
						WebBookListActivity.open(SearchPageActivity.this, url,
								null, null, R.string.recent_page_book_store);
					}
				}
			});
		}
	}

	/**
	 * Adapter over a fixed list of terms. Each row's text_show TextView shows the term and also
	 * keeps it as its tag for the history item click handler.
	 */
	class HistoryAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		public List<String> items;
		private Context context;

		public HistoryAdapter(List<String> items, Context context) {
			this.items = items;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return this.items.size();
		}

		public Object getItem(int i) {
			return this.items.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		/**
		 * Inflates a fresh row on every call instead of reusing convertView.
		 */
		public View getView(int position, View convertView, ViewGroup container) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View hisLy = inflater.inflate(R.layout.auto_search_item_layout,
					null);
			TextView mSearchText = (TextView) hisLy.findViewById(R.id.text_show);
			mSearchText.setText(items.get(position));
			mSearchText.setTag(items.get(position));
			return hisLy;
		}
	}

	/**
	 * Serializes the list with Java object serialization and Base64-encodes the bytes with
	 * Base64.DEFAULT; decodeHistory reverses this with the same flag.
	 */
	public static String encodeHistory(List<String> history) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(os);
		oos.writeObject(history);
		String plist = new String(Base64.encode(os.toByteArray(),
				Base64.DEFAULT));
		oos.close();
		return plist;
	}

	/**
	 * Reverses encodeHistory. The unchecked cast returns whatever object was stored as the list,
	 * with no check of its element type.
	 */
	public static List<String> decodeHistory(String y)
			throws StreamCorruptedException, IOException,
			ClassNotFoundException {
		byte[] bytes = Base64.decode(y.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = new ObjectInputStream(bais);
		List<String> history = (List<String>) ois.readObject();
		ois.close();
		return history;
	}

	/**
	 * Writes under key in the "Search" file and returns the result of commit. If encoding throws,
	 * the error is printed and commit still runs without the new value.
	 */
	public static boolean saveHistory(Context context, String key,
			List<String> histories) {
		SharedPreferences preferences = context.getSharedPreferences("Search",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		try {
			editor.putString(key, encodeHistory(histories));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return editor.commit();
	}

	/**
	 * Returns null when the key is absent or empty, or when decoding throws; refreshHistory treats
	 * null as no history.
	 */
	@SuppressLint("NewApi")
	public static List<String> getHistory(Context context, String key) {
		List<String> history = null;
		SharedPreferences preferences = context.getSharedPreferences("Search",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			String m = preferences.getString(key, "");
			if (!StringUtils.isEmpty(m)) {
				try {
					history = decodeHistory(m);
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return history;
	} 
	/**
	 * Rounds dp to the nearest pixel: density 1.5 with 10dp gives 15.0 + 0.5, cast to 15; density
	 * 2.75 gives 27.5 + 0.5, cast to 28.
	 */
	public  int dpToPx(Context context,float f){
		   return (int) (context.getResources().getDisplayMetrics().density*f+0.5f); 
		 }

	/**
	 * Returns the pixel width the TextView's own paint, with its size and typeface, would use to
	 * draw str.
	 */
	public float measureTextWidth(String str,TextView t){ 
	  float sMax=0; 
	   sMax = t.getPaint().measureText(str); 
	   return sMax; 
	  } 
	//获取屏幕宽度 
	public  float getScreenWidth(){ 
	   // Full display width in pixels; showHotWords subtracts 20dp from it to get the row limit.
	   return this.getWindowManager().getDefaultDisplay().getWidth(); 
	} 
}
