package com.zh.base.readermodule.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookShelfDaoTest {

	@Test
	public void shelfRowIsFoundAgainAfterRestart() {
		BookShelfList row = new BookShelfList();
		row.setBookId(1001);
		row.setBookname("测试书");
		row.setChapterOid(3);
		row.setTxtpos(120);
		BookShelfDao.saveOrUpdate(row);

		LitePal.initialize(RuntimeEnvironment.getApplication());
		BookShelfList found = BookShelfDao.findByBookId(1001);
		assertEquals("测试书", found.getBookname());
		assertEquals(3, found.getChapterOid());
		assertEquals(120, found.getTxtpos());
		assertNull(BookShelfDao.findByBookId(1002));
	}
}
