/*
 * A plain list of BookItem rows that serves as a BookList data model.
 */
package com.free.hot.os.android.ui.uicontrols;

import java.util.ArrayList;

public class ChoiceList extends ArrayList<BookItem>
{
}
