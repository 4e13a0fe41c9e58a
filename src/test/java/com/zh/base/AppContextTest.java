package com.zh.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.free.hot.novel.newversion.image.CoinFormatter;
import com.zh.base.thread.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

	@Test
	public void appStartsWithItsContextReadyForPrefsAndResources() {
		assertSame(RuntimeEnvironment.getApplication(), AppContext.getContext());

		PrefsHelper.getInstance().putInt("font_size", 22);
		assertEquals(22, PrefsHelper.getInstance().getInt("font_size", 0));

		assertEquals("赠币：0", CoinFormatter.formatGivenCoins(-5));
		assertEquals("充值币：12", CoinFormatter.formatRechargeCoins(12));
	}
}
