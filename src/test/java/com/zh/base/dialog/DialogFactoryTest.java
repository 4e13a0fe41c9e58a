package com.zh.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.zh.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void deleteBooksDialogShowsItsTextsAndAnswersItsButtons() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConfirmDialog dialog = (ConfirmDialog) DialogFactory.create(DialogFactory.DELETE_BOOKS);
		dialog.attach(activity);
		final StringBuilder answer = new StringBuilder();
		dialog.getDialogView().setCallback(new DialogView.DialogCallback() {
			@Override
			public void onConfirm() {
				answer.append("confirm");
			}

			@Override
			public void onCancel() {
				answer.append("cancel");
			}
		});
		dialog.show();

		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals("提示", text(shown, R.id.base_dialog_title));
		assertEquals("确定从书架删除选中的书籍吗？", text(shown, R.id.base_dialog_message));
		shown.findViewById(R.id.base_dialog_positive).performClick();
		assertEquals("confirm", answer.toString());
	}
}
