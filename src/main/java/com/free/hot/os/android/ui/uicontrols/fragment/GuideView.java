/*
 * Shows a closable shelf banner with the text of one randomly chosen ad from an NBSAdInfoSet. Ads
 * come from the local cache at construction or later through the NotificationReceiver listener.
 * Both paths go through a main-looper Handler, where message 1 shows ads and message 2 hides them.
 * Tapping the text opens the ad's target for a logged-in user, either in an external viewer or
 * inside the book store. The context must be an Activity, because the handler setup and the store
 * launch cast it.
 */
package com.free.hot.os.android.ui.uicontrols.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.listener.AdInfoMsgListener;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSAdInfo;
import com.free.hot.os.android.model.nbs.NBSAdInfoSet;
import com.free.hot.os.android.net.account.ApiUrls;
import com.free.hot.os.android.net.download.EventStatistics;
import com.free.hot.os.android.service.NotificationReceiver;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.os.android.ui.activity.OnlineBookStoreActivity;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;

import java.util.Random;

/**
 * 
 * 深度广告提示界面
 * 
 * 
 */
public class GuideView extends LinearLayout implements View.OnClickListener {
	
	private Context context;
	private ImageButton closeButton;
	private TextView scrollText;
	/**
	 * Set only by the close button and never reset in this class.
	 */
	public boolean dismissed = false;
	
	/**
	 * 引导区
	 */
	private LinearLayout guideLayout;
	
	private TextView adTitleText;
	private TextView adDescText;
	private ImageView adContentImage;
	
	
	public GuideView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	@SuppressLint("NewApi")
	public GuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.ctrl_bookshelf_guide_item, null);
		addView(view);
		closeButton = (ImageButton) view.findViewById(R.id.ibtn_close);
		scrollText = (TextView) view.findViewById(R.id.tv_scroll);
		
		guideLayout = (LinearLayout)view.findViewById(R.id.llyt_guideLayout);
		
		adTitleText = (TextView)view.findViewById(R.id.tv_ad_title);
		adDescText = (TextView)view.findViewById(R.id.tv_ad_desc);
		adContentImage = (ImageView)view.findViewById(R.id.iv_ad_content);
		
		loadAds();


		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ibtn_close) {
			// Closing only hides the layout; a later listener delivery or setAdinfoMsg call runs
			// showAds, which makes it visible again.
			guideLayout.setVisibility(View.GONE);
			dismissed = true;
		}
	}

	
	private void loadAds() {
		// Both the cache path and the receiver listener post here, so showAds and hideAds always
		// run on the main looper.
		handler = new Handler(((Activity) context).getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					showAds();
					break;
				case 2:
					hideAds();
					break;
				}
			}
		};

		// A delivered set replaces adInfoSet, and message 1 then displays it.
		NotificationReceiver.setAdInfoSetListener(new NotificationReceiver.AdInfoSetListener() {
			@Override
			public void onAdInfoSetLoaded(NBSAdInfoSet adinfoset) {
				adInfoSet = adinfoset;
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			}
		});

		// With no network the banner is hidden at once and the cache is never read.
		if (!NetworkChecker.isNetworkAvailable(context)) {
			handler.sendEmptyMessage(2);
		} else {// 从缓存中检查广告是否有效
			if (BookDataManager.getInstance() != null) {
				adInfoSet = BookDataManager.getInstance().getAdInfoSet("");
				// When the cache is missing or empty, a fresh request goes out 200 ms later, and
				// its result comes back through the listener above.
				if (adInfoSet == null || adInfoSet.size() == 0) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							NotificationReceiver.AdRequester.requestAds(context, false, false);
						}
					}, 200);
				} else {
					// A cached set of more than 100 ads is deleted from storage and trimmed from
					// the front to its last 12 in memory; 150 entries lose the first 138.
					if (adInfoSet.size() > 100) {
						BookDataManager.getInstance().deleteMsg("");
						while (adInfoSet.size() > 12)
							adInfoSet.remove(0);
					}
					handler.sendEmptyMessage(1);
				}
			}
		}
	}

	/**
	 * Picks an index from 0 to size minus one and puts that ad's extra text in the scrolling text.
	 * It returns the index so the click handler finds the same ad. The set must not be empty,
	 * because nextInt throws on zero.
	 */
	int showRandomAd() {
		Random random = new Random();
		int n = random.nextInt(adInfoSet.size());
		String extra = adInfoSet.get(n).extra;
		scrollText.setText(extra);

		return n;
	}
	
	protected NBSAdInfoSet adInfoSet;
	private int currentAdIndex = -1;
	private Handler handler;
	
	private void showAds() {
		if (scrollText != null) {
			// A null or empty set hides the banner rather than calling showRandomAd, which needs
			// at least one ad.
			if (adInfoSet == null || adInfoSet.size() <= 0) {
				hideAds();
			} else {
				guideLayout.setVisibility(VISIBLE);
				scrollText.setVisibility(View.VISIBLE);
				currentAdIndex = showRandomAd();
				
				// The listener is replaced on each showAds call and reads currentAdIndex at click
				// time, so it always targets the ad on screen.
				scrollText.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (KJApplicationInfo.nbsApi.isLogin()) {
							try {
								if (adInfoSet != null) {
									NBSAdInfo info = adInfoSet
											.get(currentAdIndex);
									String goUrl = KJApplicationInfo.nbsApi
											.buildAdUrl(context, info);
									if (goUrl != null) {
										EventStatistics.onEvent(context,
												"local_bkshelf_scrolltxt_5",
												Long.toString(info.id));

										// The click event is logged first. URLs that do not start
										// with the book store URL (ignoring case) open through
										// ACTION_VIEW. Store URLs open in the in-app store, call
										// updateReaded with the ad id and user name, and report
										// the click.
										if (!goUrl.toLowerCase().startsWith(
												ApiUrls.bookStoreUrl.toLowerCase())) {
											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											intent.setData(Uri
													.parse(info.goUrl));
											context.startActivity(intent);
										} else {
											OnlineBookStoreActivity
													.openBookStore(
															(Activity) context,
															goUrl, null, null,
															R.string.recent_page_book_store);

											BookDataManager.getInstance()
													.updateReaded(String.valueOf(info.id),
															1,
															KJApplicationInfo.nbsApi
																	.getUserName());
											ReadingService.onScrollAdClick();
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}
	}
	
	protected void hideAds() {
		if (scrollText != null) {
			scrollText.setVisibility(View.GONE);
			guideLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the ad set from outside and shows a random ad at once; it touches views directly,
	 * so it must be called on the UI thread.
	 */
	public void setAdinfoMsg(NBSAdInfoSet adinfoSet) {
		adInfoSet = adinfoSet;
		showAds();
	}
	
	private AdInfoMsgListener adInfoMsgListener;

	public void setAdInfoMsgListener(AdInfoMsgListener adInfoMsgListener) {
		this.adInfoMsgListener = adInfoMsgListener;
	}
}
