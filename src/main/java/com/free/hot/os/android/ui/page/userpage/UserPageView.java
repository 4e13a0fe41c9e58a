/*
 * Inflates start_user_page once in the constructor and makes its login button start an activity by
 * class name through the Context the page was built with.
 */
package com.free.hot.os.android.ui.page.userpage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.base.R;

/**
 * The login page shown as the last page of the first-run guide when no one is signed in: its
 * button opens the login screen.
 */
public class UserPageView {
	/**
	 * setClassName resolves this class in the package of the Context passed at click time.
	 */
	private static final String LOGIN_ACTIVITY = "com.free.hot.novel.newversion.activity.LoginActivity";
	private final Context context;
	private final View contentView;

	public UserPageView(Context context) {
		this.context = context;
		// Inflated with no parent; the caller attaches getContentView to its own container.
		this.contentView = LayoutInflater.from(context).inflate(R.layout.start_user_page, null);
		contentView.findViewById(R.id.start_user_page_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Named rather than referenced, so the guide does not depend on the login screen's
				// code being built.
				Intent intent = new Intent();
				intent.setClassName(UserPageView.this.context, LOGIN_ACTIVITY);
				UserPageView.this.context.startActivity(intent);
			}
		});
	}

	public View getContentView() {
		return contentView;
	}
}
