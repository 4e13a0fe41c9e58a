/*
 * Combines an inflated text field and a search button into one vertical control whose outside
 * click listener serves as the search callback. A button tap and the keyboard's search action both
 * lead into performSearch. performSearch reads the current text and calls the stored listener only
 * when the text is non-empty, or when empty searches have been allowed. setOnClickListener is
 * overridden so that the listener is kept for this purpose instead of being attached to the layout
 * itself.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.util.StringUtils;

public class SearchBar extends LinearLayout {
	private EditText contentEdit;
	private View searchButton;
	/**
	 * When true, performSearch fires even for empty text; the default is false.
	 */
	private boolean nullCanSearch=false;
	/**
	 * Set by setOnClickListener and invoked only from performSearch, never registered on this
	 * view.
	 */
	private OnClickListener clickListener;
	//标记是否可用
	private boolean enabled=true;
	
	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's children become children of this bar and the
		// findViewById calls below can find them.
		inflater.inflate(R.layout.ctrl_search_bar, this,true);
		this.setOrientation(LinearLayout.VERTICAL);
		contentEdit=(EditText) this.findViewById(R.id.content);
		searchButton=findViewById(R.id.search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performSearch();
			}
		});
		
		contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is consumed; returning false leaves other actions to
				// the field's default handling.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					performSearch();
					return true;
				}
				return false;
			}
		});
		
		// All three callbacks are empty, so typing triggers nothing beyond the edit itself.
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	public void setHint(int textId) {
		setHint(getContext().getString(textId));
	}
	
	public void setHint(String content) {
		contentEdit.setHint(content);
	}
	
	public String getSearchContent() {
		return contentEdit.getText().toString();
	}
	
	public void setSearchContent(String content) {
		contentEdit.setText(content);
	}
	
	public EditText getEdit() {
		return contentEdit;
	}
	
	public void performSearch() {
		// Example: with nullCanSearch false, text that StringUtils.isEmpty reports as empty does
		// nothing, while "abc" calls the listener with this bar as the view.
		String content=getSearchContent();
		if(nullCanSearch || !StringUtils.isEmpty(content)){
			if(clickListener!=null){
				clickListener.onClick(SearchBar.this);
			}
		}
	}
	
	public void setNullCanSearch(boolean nullCanSearch) {
		this.nullCanSearch = nullCanSearch;
	}
	
	/**
	 * A later call replaces the earlier callback, and null disables searching without touching the
	 * child views.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener=l;
	}
}
