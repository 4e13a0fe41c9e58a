package com.free.hot.novel.newversion.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.free.hot.TestServer;
import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.data.FeedbackBean;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.util.GuideHelper;
import com.free.hot.os.android.util.UpdateCheckListener;
import com.free.hot.os.android.util.VersionInfo;
import com.zh.base.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Daily check-in, feedback and the update check against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CheckInFeedbackUpdateTest {

	@After
	public void stopServer() {
		TestServer.stop();
	}

	private static ResultCallback collect(final List<Object> into) {
		return new ResultCallback() {
			@Override
			public void onFinished(Object result) {
				into.add(result);
			}
		};
	}

	private static String awaitDialog(Dialog before) throws Exception {
		TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(R.id.base_dialog_title)).getText() + " "
				+ ((TextView) d.findViewById(R.id.base_dialog_message)).getText();
	}

	@Test
	public void dailyCheckInGrantsCoinsOnceThenSaysAlreadyClaimed() throws Exception {
		String token = TestServer.start().createUser("签到用户", "pw123456", "13800000001");
		UserManager.getInstance().setToken(token);
		UserManager.getInstance().setCheckedIn();
		AccountClient.getInstance().refreshUserInfo(null); // the server says: not checked in yet today
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() { return !UserManager.getInstance().isCheckedInToday(); }
		});
		int before = UserManager.getInstance().getSignInCount();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] claimed = {0};

		RewardManager.claimDailyRewardWithCallback(act, () -> claimed[0]++);
		String first = awaitDialog(null);
		assertTrue(first, first.contains("签到成功") && first.contains("获得5金币"));
		assertEquals(1, claimed[0]);
		assertEquals(before + 5, UserManager.getInstance().getSignInCount());

		Dialog coinDialog = ShadowDialog.getLatestDialog();
		RewardManager.claimDailyRewardWithCallback(act, () -> claimed[0]++);
		String second = awaitDialog(coinDialog);
		assertTrue(second, second.contains("今日已签到"));
		assertEquals(1, claimed[0]);
		assertEquals(before + 5, UserManager.getInstance().getSignInCount());
		UserManager.getInstance().clearCheckIn();
		AccountClient.getInstance().refreshUserInfo(null);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() { return UserManager.getInstance().isCheckedInToday(); }
		});
	}

	@Test
	public void sentFeedbackIsListed() throws Exception {
		String token = TestServer.start().createUser("反馈用户", "pw123456", "13800000002");
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Object> sent = new ArrayList<>();
		KJApplicationInfo.nbsApi.submitUserSuggest(act, "内容", "12345", "", token, collect(sent), null);
		TestServer.await(() -> !sent.isEmpty());

		final List<Object> listed = new ArrayList<>();
		KJApplicationInfo.nbsApi.fetchUserSuggest(act, token, collect(listed), null);
		TestServer.await(() -> !listed.isEmpty());
		@SuppressWarnings("unchecked")
		List<FeedbackBean> items = (List<FeedbackBean>) listed.get(0);
		assertEquals(1, items.size());
		assertEquals("内容", items.get(0).getNvContent());
	}

	@Test
	public void updateCheckOffersTheNewerVersion() throws Exception {
		TestServer.start().setLatestVersion(2);
		final List<VersionInfo> seen = new ArrayList<>();
		GuideHelper.getInstance().setUpdateCheckListener(new UpdateCheckListener() {
			@Override
			public void showLoading() {
			}

			@Override
			public void showVersionInfo(VersionInfo info) {
				seen.add(info);
			}
		});
		GuideHelper.getInstance().startCheck(2);
		TestServer.await(() -> !seen.isEmpty());
		assertEquals(2, seen.get(0).versionCode);
		assertEquals(1, GuideHelper.getInstance().status);
	}

	@Test
	public void updateScreenSendsTheUserToTheNewVersionInTheAppMarket() throws Exception {
		TestServer.start().setLatestVersion(2);
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		android.content.Intent market = new android.content.Intent(android.content.Intent.ACTION_VIEW,
				android.net.Uri.parse("market://details?id=" + app.getPackageName()));
		android.content.pm.ResolveInfo store = new android.content.pm.ResolveInfo();
		store.activityInfo = new android.content.pm.ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "store.Details";
		org.robolectric.Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
		Activity screen = Robolectric.buildActivity(com.free.hot.os.android.ui.activity.OnlineUpdateActivity.class).setup().get();
		TestServer.await(() -> GuideHelper.getInstance().status == 1);
		screen.findViewById(R.id.update_ok).performClick();
		assertEquals(market.getData(), org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity().getData());
		assertTrue(screen.isFinishing());
	}
}
