/*
 * Shows the page reached at the end of a book, built from intent extras for id, name, cover URL
 * and file path. It shows the book name, the last volume name from the stored local record and the
 * rewritten cover, then asks the server for book info to show the total chapter count beside the
 * locally downloaded count. When that info carries a non-empty bton and showLike is still true, up
 * to three recommended books are fetched into likeList and shown in fixed slots, and tapping a
 * slot opens that book's store detail page. The refresh button clears showLike, so a reload only
 * shows a toast. The download button opens SearchWapActivity.
 */
package com.free.hot.os.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.cache.BookRecord;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.FileEntry;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.data.LikeModel;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.ActivityStack;
import com.free.hot.os.android.util.CommonUtil;
import com.free.hot.os.android.util.ImageLoader;
import com.free.hot.os.android.util.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍阅读结束页
 */
public class EndPageActivity extends BaseActivity implements View.OnClickListener {

	private TextView bookNameText, bookNumText, titleText, contentText,
			downloadText, refreshText, bookNameOne, bookNameTwo, bookNameThree, likeTitle;

	/**
	 * Both hold extras turned into text, so a missing key becomes the text "null". bookId goes
	 * through Long.parseLong, so it must be decimal digits.
	 */
	String bookId, bookName;
	/**
	 * Stays null when this user has no stored record for the book. The volume label and the local
	 * chapter count both check for that.
	 */
	BookRecord bookRecord = null;

	private ImageView bookTitleImage, bookCoverOne, bookCoverTwo, bookCoverThree;
	private LinearLayout likeLayout;

	ImageLoader imageLoader;
	
	/**
	 * Null until fetchBookInfo answers. The download handler checks it before falling back to the
	 * stored record.
	 */
	NBSBookInfo bookInfo;
	
	/**
	 * Starts true, and the refresh handler sets it to false. Nothing in this class sets it back,
	 * so after one refresh, later loads never show recommendations.
	 */
	boolean showLike = true;
	
	/**
	 * Replaced as a whole by loadLikeList. onClick reads it by slot, so its order must match the
	 * order used by showLikeBooks.
	 */
	private List<LikeModel> likeList = new ArrayList<LikeModel>();

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.end_page_layout);

		Intent intent = this.getIntent();
		// All setup, including initViews, happens only when the intent carries extras. Without
		// extras the layout shows with no listeners and no data.
		if (intent != null && intent.getExtras() != null) {

			Bundle bundle = intent.getExtras();
			bookId = "" + bundle.get("id");
			String coverUrl = "" + bundle.get("coverUrl");
			bookName = "" + bundle.get("name");
			String path = "" + bundle.get("filepath");
			String title = "" + bundle.get("title");
			String status = "" + bundle.get("index");

			// Created before any displayImage call. The cover here and the recommendation covers
			// later all use this one loader.
			imageLoader = new ImageLoader(EndPageActivity.this);

			System.out.println(bookId);

			// Must run before the setText calls below, because it assigns every view field they
			// use.
			initViews();
			// 根据path获取书籍名称
			String filename = FileEntry.getFileName(ArchivePath.parse(path).path);
			if (!StringUtils.isEmpty(filename)) {
				// Cuts the name at its first dot, so "story.txt" becomes "story". A name starting
				// with a dot has index 0 and is left whole.
				int index = filename.indexOf(".");
				if (index > 0)
					filename = filename.substring(0, index);
				if (filename.length() > 10) {
					filename.substring(0, 10);
				}
			}
			bookNameText.setText(bookName);
			titleText.setText(bookName);

			// 读取本地书籍记录
			String storeID = KJApplicationInfo.nbsApi.getUserName();
			// The record is keyed by the current user name plus the numeric book id. A non-numeric
			// id throws here.
			bookRecord = BookDataManager.getInstance().getBookRecord(
					storeID, Long.parseLong(bookId));
			if (bookRecord != null) {
				bookNumText.setText(bookRecord.lastVolumeName);
			}

			// The cover URL is not used as given. buildCoverUrl turns its last segment into an
			// encoded ".jpg" name.
			imageLoader.displayImage(bookTitleImage,
					buildCoverUrl(coverUrl));

			// Asynchronous. The chapter counts and recommendations fill in only when the callback
			// runs.
			loadBookInfo();
			ActivityStack.getInstance().addActivity(this);

		}
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		bookNameText = (TextView) findViewById(R.id.tv_book_name);
		bookNumText = (TextView) findViewById(R.id.tv_book_num);
		bookTitleImage = (ImageView) findViewById(R.id.img_book_title);
		titleText = (TextView) findViewById(R.id.tv_title);

		contentText = (TextView) findViewById(R.id.tv_book_content);
		downloadText = (TextView) findViewById(R.id.tv_book_down);
		refreshText = (TextView) findViewById(R.id.tv_book_refresh);

		bookCoverOne = (ImageView) findViewById(R.id.img_book1);
		bookNameOne = (TextView) findViewById(R.id.tv_bookname1);
		bookCoverTwo = (ImageView) findViewById(R.id.img_book2);
		bookNameTwo = (TextView) findViewById(R.id.tv_bookname2);
		bookCoverThree = (ImageView) findViewById(R.id.img_book3);
		bookNameThree = (TextView) findViewById(R.id.tv_bookname3);
		//推荐书籍标题
		likeTitle = (TextView)findViewById(R.id.tv_title_like);
		//推荐书籍区域
		likeLayout = (LinearLayout)findViewById(R.id.ll_like);
		
		// 监听下载按钮
		downloadText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network the user is prompted and nothing opens.
				if (!NetworkChecker.isNetworkAvailable((Context) EndPageActivity.this)) {
					KJApplicationInfo.youNeedToOpenNet(EndPageActivity.this);
					return;
				}

				/** 调用WAP下载 */
				String storeID = KJApplicationInfo.nbsApi.getUserName();
				// The record is read again at click time rather than reusing the field.
				BookRecord record = BookDataManager
						.getInstance().getBookRecord(storeID, Long.parseLong(bookId));

				Intent i = new Intent(EndPageActivity.this,
						SearchWapActivity.class);
				String wapurl = "http://m.baidu.com/s?word="+bookName;
				i.putExtra("IP_WAP_URL", wapurl+"&bid="+bookId);

				// This is a new local object, separate from the field of the same name. It is
				// handed over through the static SearchWapActivity.setBookInfo before
				// startActivity.
				NBSBookInfo bookInfo = new NBSBookInfo();
				bookInfo.id = bookId;
				bookInfo.name = bookName;
				// Before the book info request returns, the chapter total comes from the stored
				// record, if one exists, which must then hold integer text.
				if (EndPageActivity.this.bookInfo != null)
					bookInfo.volumeCount = EndPageActivity.this.bookInfo.volumeCount;
				else if (record != null)
					bookInfo.volumeCount = Integer.parseInt(record.vct);
				bookInfo.name = bookName;
				SearchWapActivity.setBookInfo(bookInfo);
				startActivity(i);
			}
		});

		// 点击刷新，则不再显示推荐书籍，只提示章节数已刷新
		refreshText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning showLike off makes this reload refresh only the chapter text and show a
				// toast, leaving the recommendation area as it is.
				showLike = false;
				loadBookInfo();
			}
		});
		bookCoverOne.setOnClickListener(this);
		bookCoverTwo.setOnClickListener(this);
		bookCoverThree.setOnClickListener(this);
	}

	// 获取书籍总章节
	public void loadBookInfo() {
		// With no network the user is only prompted, and the previous counts stay on screen.
		if (!NetworkChecker.isNetworkAvailable((Context) EndPageActivity.this)){
			KJApplicationInfo.youNeedToOpenNet(EndPageActivity.this);
		}else{
			LoadingDialog loadingDialog = new LoadingDialog(EndPageActivity.this, true);
			KJApplicationInfo.nbsApi.fetchBookInfo(EndPageActivity.this, bookId,new ResultCallback() {
		
				@SuppressLint("NewApi")
				@Override
				public void onFinished(Object responseObj) {
					super.onFinished(responseObj);
					try { 
						// Reads bookRecord.downCount; with no stored record the local count shows
						// as 0.
						bookInfo = (NBSBookInfo) responseObj;
						// For example, volumeCount 120 and downCount 30 give "最大章节120  本地已有30章".
						contentText.setText("最大章节"
								+ bookInfo.volumeCount+"  本地已有"+(bookRecord == null ? 0 : bookRecord.downCount)+"章");
						System.out.println(bookInfo);
						// 默认显示推荐书籍
						if(showLike){
							// An empty bton hides both the title and the area. A null bton throws,
							// and the catch below swallows it, so the area stays as laid out.
							if(!bookInfo.bton.isEmpty()){
								likeTitle.setText("猜你喜欢");
								loadLikeList(bookInfo.bton);
							}else{
								likeTitle.setVisibility(View.GONE);
								likeLayout.setVisibility(View.GONE);
							}
						}else {
							ToastUtil2.show(EndPageActivity.this, "总章节数已刷新");
						}
					}catch (Exception e) {
				}
				}
				
			}, loadingDialog);
		}
	}

	/**
	 * 调用接口获取推荐书籍
	 */
	private void loadLikeList( String bton) {
		// No fetch is made when nbsApi is null, so likeList stays empty and cover taps do nothing.
		if (!CommonUtil.isNull(KJApplicationInfo.nbsApi)) {
				KJApplicationInfo.nbsApi.fetchBookFromBton(EndPageActivity.this, new ResultCallback() {
	
					@Override
					public void onFinished(Object responseObj) {
						try { 
						if (responseObj != null) {
							JSONArray list = (JSONArray) responseObj;
							System.out.println(responseObj);
							List<LikeModel> tempList = new ArrayList<LikeModel>();
							for (int i = 0; i < list.length(); i++) {
								try {
									LikeModel likeModel = new LikeModel();
									// Each item needs the keys bn, fm and bid. A missing key
									// throws JSONException and only that item is skipped. A
									// non-numeric bid throws NumberFormatException instead, which
									// escapes to the outer catch and drops the whole list.
									JSONObject itemObject = (JSONObject) list.get(i);
									likeModel.setBn(itemObject.get("bn") + "");
									likeModel.setFm(itemObject.get("fm") + "");
									likeModel.setBid(Integer.parseInt(itemObject.get("bid") + ""));
									tempList.add(likeModel);
							
								} catch (JSONException e) {
									e.printStackTrace();
								}
							
							}
							// likeList is assigned before display, so a tap on slot n reads the
							// same item that slot n shows.
							likeList = tempList;
							showLikeBooks(tempList);
						}
						}catch (Exception e) {
					}

				}
		
			},
			null, bton);
	  }
	}

	/**
	 * 显示推荐书籍的封面和书名
	 */
	private void showLikeBooks(List<LikeModel> likeModels) {
		try {
			// Only sizes 1, 2 and 3 fill slots. A list of 0 or more than 3 items leaves every slot
			// unchanged. Only the 3-item case passes covers through buildCoverUrl.
			int size = likeModels.size();
			if (size == 1) {
				imageLoader.displayImage(bookCoverOne, likeModels.get(0).getFm());
				bookNameOne.setText(likeModels.get(0).getBn());
			} else if (size == 2) {
				imageLoader.displayImage(bookCoverOne, likeModels.get(0).getFm());
				bookNameOne.setText(likeModels.get(0).getBn());
				bookCoverTwo = (ImageView) findViewById(R.id.img_book2);
				imageLoader.displayImage(bookCoverTwo, likeModels.get(1).getFm());
				bookNameTwo.setText(likeModels.get(1).getBn());
			} else if (size == 3) {
				imageLoader.displayImage(bookCoverOne,
						buildCoverUrl(likeModels.get(0).getFm()));
				bookNameOne.setText(likeModels.get(0).getBn());
				bookCoverTwo = (ImageView) findViewById(R.id.img_book2);
				imageLoader.displayImage(bookCoverTwo, 
						 buildCoverUrl(likeModels.get(1).getFm()));
				bookNameTwo.setText(likeModels.get(1).getBn());
				imageLoader.displayImage(bookCoverThree,
						 buildCoverUrl(likeModels.get(2).getFm()));
				bookNameThree.setText(likeModels.get(2).getBn());
			}
		} catch (Exception e) {
		}

	}

	public void tip(View view) {
	}

	//点击屏幕页返回
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumes reach here. Any press on such an area closes
		// the page.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			finish();
		}

		return super.onTouchEvent(event);
	}

	// 去掉文件名称的后缀，组成封面
	private String buildCoverUrl(String coverPath) {
		StringBuffer sb = null;
		try {
			String regex = "/";
			String[] pathStrings = coverPath.split(regex);
			String imageName = pathStrings[pathStrings.length - 1].substring(0,
					pathStrings[pathStrings.length - 1].length() - 4);
			imageName = URLEncoder.encode(imageName);

			sb = new StringBuffer();
			for (int i = 0; i < pathStrings.length; i++) {
				if (i != pathStrings.length - 1) {
					sb.append(pathStrings[i]).append("/");
				}
			}
			sb.append(imageName).append(".jpg");
		} catch (Exception e) {
		}
		return sb + "";
	}

	// 点击封面进入该书籍的书城页面
	@Override
	public void onClick(View v) {
	
		// With no recommendations loaded, cover taps are ignored.
		if (likeList.size()==0)
			return;
		// Shows the network prompt but does not return, so the store page still opens.
		if (!NetworkChecker.isNetworkAvailable((Context) EndPageActivity.this)) {
			KJApplicationInfo.youNeedToOpenNet(EndPageActivity.this);
		}
		
		try {
			// The global flag is set before the store page opens, on every tap of a cover slot.
			KJApplicationInfo.EndPageFlag = true;
			int id = v.getId();
			// Slots 1 to 3 map to likeList indexes 0 to 2. Tapping a slot beyond the list size
			// throws IndexOutOfBoundsException, which the catch swallows.
			if (id == R.id.img_book1) {
				OnlineBookStoreActivity.openBookStore(EndPageActivity.this,
						KJApplicationInfo.nbsApi.buildBookDetailUrl(EndPageActivity.this,
								Long.toString(likeList.get(0).getBid()), "cb_detail"), null, null, R.string.recent_page_book_store);
			} else if (id == R.id.img_book2) {
				OnlineBookStoreActivity.openBookStore(EndPageActivity.this,
						KJApplicationInfo.nbsApi.buildBookDetailUrl(EndPageActivity.this,
								Long.toString(likeList.get(1).getBid()), "cb_detail"), null, null, R.string.recent_page_book_store);
			} else if (id == R.id.img_book3) {
				OnlineBookStoreActivity.openBookStore(EndPageActivity.this,
						KJApplicationInfo.nbsApi.buildBookDetailUrl(EndPageActivity.this,
								Long.toString(likeList.get(2).getBid()), "cb_detail"), null, null, R.string.recent_page_book_store);
			}
		} catch (Exception e) {
		}
	}
}
