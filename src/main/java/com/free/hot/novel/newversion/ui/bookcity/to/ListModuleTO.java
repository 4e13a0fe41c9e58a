/*
 * Holds one list module's items with its title, footer and image entries. list and imageTO start
 * non-null and empty, while titleTO and footTO stay null until assigned.
 */
package com.free.hot.novel.newversion.ui.bookcity.to;

import com.zh.base.module.BookItem;
import com.zh.base.module.ModuleData;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of a book-city module that shows a list of items under a title row, with an optional
 * footer link and header image.
 */
public class ListModuleTO extends ModuleData {
    public List<BookItem> list = new ArrayList<BookItem>();
    public ModuleItemTO titleTO;
    public ModuleItemTO footTO;
    public ModuleItemTO imageTO = new ModuleItemTO();
}
