/*
 * Renders a reader's top bar and its drop-down menu, and turns each tap into an integer event code
 * sent with the bar itself to one registered OnBarClickListener. initView inflates the layout,
 * looks up the child views, wires their click listeners and then measures the bar. The auto-buy
 * row flips the ReaderSettings chapter flag between 0 and 1 and redraws its icon and text. The
 * measured height sets how far the slide-in and slide-out translate animations move, with 100 px
 * used when it is 0. toggleMenu, showMenu and hideMenu animate the menu content and switch the
 * menu's visibility, and an optional TextSupplier can relabel the bookmark row each time the menu
 * opens.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.zalratec.app.reader.ReaderSettings;
import com.zh.reader.book.status.BookStatusChecker;
import com.zh.base.thread.MainHandler;
import com.zh.base.thread.TextUtil;

@SuppressLint("ResourceAsColor")
public class CaptionBar2 extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Public so callers can reach the blank area view directly; it is looked up from llyt_blank
     * during initView.
     */
    public View blankView;
    private ImageView listenView;
    private ImageView shareImage;
    private ImageView scrollView;
    private View bookMarkView;
    private TextView bookMarkText;
    private ImageView menuImage;
    private LinearLayout menuLayout;
    private LinearLayout menuContentLayout;
    private LinearLayout searchLayout;
    private LinearLayout autoBuyLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout detailsLayout;
    private LinearLayout commentLayout;
    private LinearLayout desktopLayout;
    private LinearLayout locationLayout;
    private ImageView autoPayImage;
    private TextView autoPayTitle;


    private View backView;
    private OnBarClickListener eventListener;

    private Context context;

    private TextView titleView;
    private View moreView;
    private View shareView;
    private View commentView;

    /**
     * Built lazily on the first showWithAnimation call and reused afterwards, so its distance is
     * fixed by layoutHeight at that moment.
     */
    private TranslateAnimation showAnimation = null;

    private TranslateAnimation hideAnimation = null;

    /**
     * Filled once at the end of initView; 0 makes both bar animations fall back to a 100 px
     * travel.
     */
    private int layoutHeight;

    public CaptionBar2(Context context) {
        super(context);
        initView(context);
    }

    public CaptionBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Order matters: context must be stored before refreshAutoBuyState passes it to
     * MainHandler.getDrawable, the auto-pay views must be found before that call, and
     * getLayoutHeight runs last so the measurement includes every inflated child.
     */
    protected void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ctrl_caption_bar_3, this, true);
        blankView = findViewById(R.id.llyt_blank);
        backView = findViewById(R.id.back);
        listenView = (ImageView) findViewById(R.id.to_listen);
        scrollView = (ImageView) findViewById(R.id.to_scroll);
        bookMarkView = findViewById(R.id.to_book_mark);
        bookMarkText = (TextView) findViewById(R.id.to_book_mark_tv);
        shareImage = (ImageView) findViewById(R.id.to_share);
        menuImage = (ImageView) findViewById(R.id.menu);
        menuLayout = (LinearLayout) findViewById(R.id.ll_mune);
        menuContentLayout = (LinearLayout) findViewById(R.id.kr_menu_content);
        searchLayout = (LinearLayout) findViewById(R.id.kr_ll_search);
        feedbackLayout = (LinearLayout) findViewById(R.id.kr_ll_feecback);
        detailsLayout = (LinearLayout) findViewById(R.id.kr_ll_details);
        commentLayout = (LinearLayout) findViewById(R.id.kr_ll_comment);
        desktopLayout = (LinearLayout) findViewById(R.id.kr_ll_desktop);
        locationLayout = (LinearLayout) findViewById(R.id.kr_ll_location);
        autoBuyLayout = (LinearLayout) findViewById(R.id.kr_ll_auto_buy);
        autoPayImage = (ImageView) findViewById(R.id.auto_pay_image);
        autoPayTitle = (TextView) findViewById(R.id.auto_pay_title);
        refreshAutoBuyState();
        // Hidden from the start, but its listener is still set below, so making it visible is
        // enough for it to send event 3.
        shareImage.setVisibility(View.GONE);

        listenView.setOnClickListener(this);
        scrollView.setOnClickListener(this);
        bookMarkView.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        menuImage.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        detailsLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        desktopLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        autoBuyLayout.setOnClickListener(this);
        // This row is not kept in a field; it is only wired here and sends event 21.
        findViewById(R.id.kr_ll_inner_files).setOnClickListener(this);

        initTitleAndButtons();
        getLayoutHeight();
    }

    /**
     * A value of 1 means auto-buy is on, so the row offers to turn it off; any other value shows
     * the turn-on icon and text. It runs at construction, after each toggle and on every showMenu,
     * so the row follows changes made elsewhere.
     */
    public void refreshAutoBuyState() {
        if (ReaderSettings.getAutoBuyChapter() == 1) {
            autoPayImage.setImageDrawable(MainHandler.getDrawable(
                    context, R.drawable.icon_book_atuooff));
            autoPayTitle.setText(R.string.nv_turn_off_auto_buy);
        } else {
            autoPayImage.setImageDrawable(MainHandler.getDrawable(
                    context, R.drawable.icon_book_atuoon));
            autoPayTitle.setText(R.string.nv_turn_on_auto_buy);
        }
    }

    /**
     * Supplies the bookmark row label; showMenu asks it for text each time the menu opens.
     */
    public interface TextSupplier {
        public String getText();
    }

    private TextSupplier textSupplier;


    /**
     * These three buttons use their own listeners rather than the shared onClick switch: more
     * sends 5 (the same code as the menu icon), share sends 103 and comment sends 104.
     */
    private void initTitleAndButtons() {
        titleView = (TextView) findViewById(R.id.ccb_title);
        moreView = findViewById(R.id.page_fmn_more);
        shareView = findViewById(R.id.page_fmn_share);
        commentView = findViewById(R.id.page_fmn_comment);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one registered after construction still
                // receives these events.
                if (eventListener != null)
                    eventListener.onBarClick(CaptionBar2.this, 5);
            }
        });
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null)
                    eventListener.onBarClick(CaptionBar2.this, 103);
            }
        });
        commentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null)
                    eventListener.onBarClick(CaptionBar2.this, 104);
            }
        });
    }


    /**
     * Holds a single listener, so a later call replaces the earlier one; with null, taps send
     * nothing, though the auto-buy row still flips the setting.
     */
    public void setOnEventListener(OnBarClickListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Maps the tapped view's id to an event code, and ids with no branch are ignored; for example,
     * a tap on kr_ll_location sends 18 and one on kr_ll_feecback sends 101.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();

        if (vId == R.id.back) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 1);
                // The log line is written only when a listener exists.
                Log.i("testBack", "CaptionBar2=onClick=");
            }
        } else if (vId == R.id.to_listen) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 0);
            }
        } else if (vId == R.id.to_scroll) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 31);
            }
        } else if (vId == R.id.to_book_mark) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 10);
            }
        } else if (vId == R.id.to_share) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 3);
            }
        } else if (vId == R.id.menu) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 5);
            }
        } else if (vId == R.id.kr_ll_search) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 6);
            }
        } else if (vId == R.id.kr_ll_details) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 7);
            }
        } else if (vId == R.id.kr_ll_comment) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 8);
            }
        } else if (vId == R.id.kr_ll_desktop) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 9);
            }
        } else if (vId == R.id.kr_ll_location) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 18);
            }
        } else if (vId == R.id.kr_ll_feecback) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 101);
            }
        } else if (vId == R.id.kr_ll_inner_files) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 21);
            }
        } else if (vId == R.id.kr_ll_auto_buy) {
            // The setting is saved before the row is redrawn and before event 105 is sent, so a
            // callback that reads ReaderSettings sees the new value; for example, 1 becomes 0 and
            // the row then shows icon_book_atuoon with nv_turn_on_auto_buy.
            if (ReaderSettings.getAutoBuyChapter() == 1) {
                ReaderSettings.setAutoBuyChapter(0);
            } else {
                ReaderSettings.setAutoBuyChapter(1);
            }
            refreshAutoBuyState();
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 105);
            }
        }
    }

    /**
     * Uses the same codes as onClick for back through location, but has no feedback, inner-files
     * or auto-buy branches; it returns true for every view, so the long press is consumed even
     * when no branch matches.
     */
    @Override
    public boolean onLongClick(View v) {
        int vId = v.getId();

        if (vId == R.id.back) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 1);
                Log.i("testBack", "CaptionBar2=onLongClick=");
            }
        } else if (vId == R.id.to_listen) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 0);
            }
        } else if (vId == R.id.to_scroll) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 31);
            }
        } else if (vId == R.id.to_book_mark) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 10);
            }
        } else if (vId == R.id.to_share) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 3);
            }
        } else if (vId == R.id.menu) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 5);
            }
        } else if (vId == R.id.kr_ll_search) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 6);
            }
        } else if (vId == R.id.kr_ll_details) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 7);
            }
        } else if (vId == R.id.kr_ll_comment) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 8);
            }
        } else if (vId == R.id.kr_ll_desktop) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 9);
            }
        } else if (vId == R.id.kr_ll_location) {
            if (eventListener != null) {
                eventListener.onBarClick(CaptionBar2.this, 18);
            }
        }
        return true;
    }

    /**
     * 获取听书按钮的显示，供外部判断是否显示听书菜单，防止 错误出现听书菜单
     */
    public boolean getListenIsVisible() {
        if (null == listenView) {
            return false;
        }
        // Only VISIBLE counts, so INVISIBLE and GONE both report false.
        return listenView.getVisibility() == View.VISIBLE;
    }

    /**
     * eventId takes the same codes the bar sends (5 menu, 0 listen, 31 scroll, 10 bookmark), and
     * any other code is ignored; visibility is one of the View visibility constants.
     */
    public void setButtonVisibility(int eventId, int visibility) {
        switch (eventId) {
            case 5:
                menuImage.setVisibility(visibility);
                break;
            case 0:
                listenView.setVisibility(visibility);
                break;
            case 31:
                scrollView.setVisibility(visibility);
                break;
            case 10:
                bookMarkView.setVisibility(visibility);
                break;
            default:
                break;
        }
    }

    /**
     * Only hides rows and never shows them again, so calls add up: setDropList(1) then
     * setDropList(2) leaves desktop, location, search and comment all gone. Types 2, 3 and 4 have
     * the same effect, and other values change nothing.
     */
    public void setDropList(int type) {
        switch (type) {
            case 1:
                desktopLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
                break;
            case 2:
                searchLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                break;
            case 3:
                searchLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                break;
            case 4:
                searchLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                break;
        }
    }

    public void setPrcent(String percent) {
    }

    public void setTitle(String title) {
    }

    @SuppressWarnings("deprecation")
    private void getLayoutHeight() {
        // UNSPECIFIED in both directions lets the bar report the height its content wants, even
        // before it is attached or laid out.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(w, h);
        layoutHeight = getMeasuredHeight();
    }

    public void showWithAnimation() {

        if (null == showAnimation) {
            // Starts one bar height above its resting place and slides down to 0; for a 120 px bar
            // it moves from -120 to 0 over 300 ms.
            showAnimation = new TranslateAnimation(0, 0, -(layoutHeight == 0 ? 100 : layoutHeight), 0);
            showAnimation.setDuration(300);
            showAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        // The animation is attached to the bar and started before it is made visible, so the first
        // frame drawn is already offset.
        this.setAnimation(showAnimation);
        showAnimation.start();
        this.setVisibility(View.VISIBLE);
    }

    public void hideWithAnimation() {
        if (null == hideAnimation) {
            hideAnimation = new TranslateAnimation(0, 0, 0, -(layoutHeight == 0 ? 100 : layoutHeight));
            // Moves the bar up by its own height in 50 ms, much faster than the 300 ms show.
            hideAnimation.setDuration(50);
            hideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        this.setAnimation(hideAnimation);
        hideAnimation.start();
        this.setVisibility(View.GONE);
    }

    /**
     * The current visibility of menuLayout decides the direction, and each direction uses its own
     * top-in or top-out animation resource.
     */
    public final void toggleMenu() {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            hideMenu(R.anim.reader_more_top_out);
        } else {
            showMenu(R.anim.reader_more_top_in);
        }
    }

    public void showMenu(int animationResourcesId) {
        // Redrawn on every open so the auto-buy row matches the current setting.
        refreshAutoBuyState();
        Animation animation = AnimationUtils.loadAnimation(getContext(), animationResourcesId);
        if (null != animation) {
            menuContentLayout.startAnimation(animation);
        }
        // The bookmark label changes only when the supplier returns non-empty text; otherwise the
        // previous label stays.
        if (textSupplier != null) {
            String rea = textSupplier.getText();
            if (!TextUtil.isEmptyOrNull(rea)) {
                bookMarkText.setText(rea);
            }
        }
        // The outer menu becomes visible in the same call, while only the inner content runs the
        // entry animation.
        menuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * menuLayout goes GONE only in onAnimationEnd, so it stays visible while the exit animation
     * plays; when no animation is loaded, nothing is hidden.
     */
    public void hideMenu(int animationResourcesId) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), animationResourcesId);
        if (null != animation) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    menuLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            menuContentLayout.startAnimation(animation);
        }
    }

    public void updateTitleAndDetails(String title, long bookid) {
        titleView.setText(title);
        // Local books hide the details row and other books show it again, unlike setDropList,
        // which never restores a row.
        if (BookStatusChecker.isLocalBook(bookid)) {
            if (detailsLayout != null) {
                detailsLayout.setVisibility(View.GONE);
            }

        } else {
            detailsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the supplier that showMenu queries; a later call replaces it, and null leaves the
     * bookmark label unchanged when the menu opens.
     */
    public void setOnFunListener(TextSupplier textSupplier) {
        this.textSupplier = textSupplier;
    }


}
