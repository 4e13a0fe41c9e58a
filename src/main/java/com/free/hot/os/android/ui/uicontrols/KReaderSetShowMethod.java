/*
 * Shows a panel of four buttons that choose how pages open (open mode 1 to 4) and highlights the
 * chosen one. show() takes the current document from the viewer, marks the button that matches the
 * document's stored open mode, plays the given animation and sets the viewer's back flag. hide()
 * undoes the visibility and the flag. A click writes the chosen mode into both the viewer's
 * picture settings and the document, so show() must run before any click to set document. Each
 * highlight method gives one button the selected background and the other three the plain one.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import com.base.R;
import com.free.hot.cache.PdfDocument;
import com.free.hot.os.android.model.AndroidKJViewer;

@SuppressLint("NewApi")
public class KReaderSetShowMethod extends FrameLayout implements View.OnClickListener {

	/**
	 * Found in initViews after the layout is inflated; their ids decide the mode in onClick.
	 */
	Button showBtn1, showBtn2, showBtn3, showBtn4;

	boolean showing = false;

	/**
	 * Set only by show(), from the viewer's doc cast to PdfDocument, and null until then.
	 */
	protected PdfDocument document;

	/**
	 * Set only by the two-argument constructor; the AttributeSet constructor leaves it null, and
	 * show and hide read it.
	 */
	protected AndroidKJViewer viewer;

	public KReaderSetShowMethod(Context context, AndroidKJViewer v) {
		super(context);
		viewer = v;
		initViews(context);
	}

	public KReaderSetShowMethod(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	protected void initViews(Context context) {
		LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.kr_new_show_method, this, true);
        showBtn1 = (Button) findViewById(R.id.kr_set_show1);
		showBtn2 = (Button) findViewById(R.id.kr_set_show2);
		showBtn3 = (Button) findViewById(R.id.kr_set_show3);
		showBtn4 = (Button) findViewById(R.id.kr_set_show4);
		showBtn1.setOnClickListener(this);
		showBtn2.setOnClickListener(this);
		showBtn3.setOnClickListener(this);
		showBtn4.setOnClickListener(this);

	}

	private void refreshSelection() {
		// Open modes 1 to 4 map to buttons 1 to 4; any other value matches no case and leaves the
		// backgrounds as they were.
		switch (document.getPageLayout().openMode) {
		case 1:
			highlightFirst();
			break;
		case 2:
			highlightSecond();
			break;
		case 3:
			highlightThird();
			break;
		case 4:
			highlightFourth();
			break;
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View evt) {
		int id = evt.getId();
		if (id == R.id.kr_set_show1) {
			highlightFirst();
			viewer.setting.pic.openMode = 1;
			// The mode is stored in two places, the viewer's settings and the open document, and
			// both are updated on every click.
			document.setOpenMode(1);
		} else if (id == R.id.kr_set_show2) {
			highlightSecond();
			viewer.setting.pic.openMode = 2;
			document.setOpenMode(2);
		} else if (id == R.id.kr_set_show3) {
			highlightThird();
			viewer.setting.pic.openMode = 3;
			document.setOpenMode(3);
		} else if (id == R.id.kr_set_show4) {
			highlightFourth();
			viewer.setting.pic.openMode = 4;
			document.setOpenMode(4);
		}
	}

	@SuppressLint("NewApi")
	private void highlightFirst() {
		showBtn1.setBackgroundResource(R.drawable.line_circle_select_bk);
		showBtn2.setBackgroundResource(R.drawable.line_circle_backgroud);
		showBtn3.setBackgroundResource(R.drawable.line_circle_backgroud);
		showBtn4.setBackgroundResource(R.drawable.line_circle_backgroud);
	}

	@SuppressLint("NewApi")
	private void highlightSecond() {
		showBtn1.setBackgroundResource(R.drawable.line_circle_backgroud);
		showBtn2.setBackgroundResource(R.drawable.line_circle_select_bk);
		showBtn3.setBackgroundResource(R.drawable.line_circle_backgroud);
		showBtn4.setBackgroundResource(R.drawable.line_circle_backgroud);
	}

	@SuppressLint("NewApi")
	private void highlightThird() {
		showBtn1.setBackgroundResource(R.drawable.line_circle_backgroud);
		showBtn2.setBackgroundResource(R.drawable.line_circle_backgroud);
		showBtn3.setBackgroundResource(R.drawable.line_circle_select_bk);
		showBtn4.setBackgroundResource(R.drawable.line_circle_backgroud);
	}

	private void highlightFourth() {
		showBtn1.setBackgroundResource(R.drawable.line_circle_backgroud);
		showBtn2.setBackgroundResource(R.drawable.line_circle_backgroud);
		showBtn3.setBackgroundResource(R.drawable.line_circle_backgroud);
		showBtn4.setBackgroundResource(R.drawable.line_circle_select_bk);
	}

	public void show(int anim) {
		document = (PdfDocument) viewer.doc;
		refreshSelection();
		// The animation starts before the view becomes visible; the null check skips it if none is
		// returned.
		Animation a = AnimationUtils.loadAnimation(getContext(), anim);
		if (a != null)
			this.startAnimation(a);
		setVisibility(VISIBLE);
		showing = true;
		// The back flag follows visibility: it is true while the panel shows and is cleared again
		// in hide.
		viewer.setBackFlag(true);
	}

	public void hide(int anim) {
		Animation a = AnimationUtils.loadAnimation(getContext(), anim);
		if (a != null)
			this.startAnimation(a);
		setVisibility(GONE);
		showing = false;
		viewer.setBackFlag(false);
	}

	public boolean getShowStatus() {
		return showing;
	}

}
