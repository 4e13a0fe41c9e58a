/*
 * Shows a CHM book's table of contents either as a plain numbered list or as a collapsible tree,
 * and records which chapter the reader picks. setChapters stores the chapter list, finds the index
 * of the current chapter by its path and calls bindList, which hooks item clicks and runs refresh.
 * refresh uses the plain list when every chapter has the same level and otherwise installs a
 * ChapterAdapter, whose visible flags map on-screen rows back to indices in the shared chapters
 * list. Clicking a leaf stores it as selectedChapter and notifies the listener, and saveState
 * later writes that choice into the bundle; clicking a branch expands or collapses it.
 */
package com.free.hot.os.android.ui.page.chapterpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.base.R;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.os.android.ui.page.ReaderPage;
import com.free.hot.os.android.ui.uicontrols.BookItem;
import com.free.hot.os.android.ui.uicontrols.BookMultiList;
import com.free.hot.os.android.ui.uicontrols.ChoiceList;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * CHM 目录
 * 
 */
public class ChmChapterPage extends BookMultiList implements AdapterView.OnItemClickListener, ReaderPage
{

    /**
     * Chapters in reading order; the tree code treats items with a higher level that directly
     * follow a node as that node's descendants.
     */
    protected ArrayList<ChapterItem> chapters;

    private ChapterUpdateListener listener;

    protected ChapterItem selectedChapter;

    /**
     * Index into chapters of the current chapter, or -1 when setChapters found no path match;
     * refresh marks it and selects it in the plain list.
     */
    protected int selectedIndex;

    private String title;

    private ChapterAdapter adapter = null;

    /**
     * Starts true, and checkFlatList leaves it unchanged when the chapter list is null or empty.
     */
    private boolean flatList = true;

    private Context context;

    public ChmChapterPage(Context context)
    {
        super(context);
        this.context = context;
    }

    public ChmChapterPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public void setChapters(ArrayList<ChapterItem> chapters, ChapterItem ch)
    {

        // Only Error is caught here; an exception thrown during the lookup leaves the method
        // before bindList runs.
        try
        {
            this.chapters = chapters;

            // 当前选中的章节
            if (ch != null)
            {
                // The search runs from the end, so with duplicate paths the last match wins, and
                // with no match the loop leaves count at -1. Paths compare ignoring case, and
                // items with a null or empty path are skipped. When ch is null, selectedIndex
                // keeps its previous value.
                int count = (chapters == null) ? 0 : chapters.size();

                while (--count >= 0)
                {
                    ChapterItem vi = chapters.get(count);

                    if (vi != null && !StringUtils.isEmpty(vi.path) && ch.path.equalsIgnoreCase(vi.path))
                        break;
                }

                this.selectedIndex = count;
            }
        }
        catch (Error err)
        {
        }

        bindList();
    }

    @Override
    public void onPageHidden()
    {}

    /**
     * 设置监听
     * 
     * @param listener
     */
    public void setOnChapeterListener(ChapterUpdateListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int saveState(Bundle outState)
    {
        // Returns -1 with the chosen chapter under "OP_CHOOSE" once a leaf was clicked, otherwise
        // 0 with nothing written.
        int results = 0;

        if (selectedChapter != null)
        {
            results = -1;

            outState.putSerializable("OP_CHOOSE", selectedChapter);
        }

        return results;
    }

    protected void bindList()
    {
        this.setOnItemClickListener(this);
        refresh();
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * The list counts as flat when each non-null item has the first item's level, e.g. levels
     * 1,1,1 are flat but 1,2,2 are not.
     */
    private void checkFlatList()
    {
        if (this.chapters != null && chapters.size() > 0)
        {
            short depth = this.chapters.get(0).level;

            int count = this.chapters.size();
            boolean fl = true;

            for (int index = 1; index < count; index++)
            {
                ChapterItem item = this.chapters.get(index);

                if (item != null && item.level != depth)
                {
                    fl = false;
                    break;
                }
            }

            this.flatList = fl;
        }

    }

    public void refresh()
    {
        checkFlatList();

        // A null chapter list also takes this branch and yields an empty list.
        if (flatList || chapters == null)
        {
            // Numbers start at 1, and index advances even past null items, so selectedIndex ==
            // index - 1 compares against the item's position in chapters.
            int index = 1;

            // Clearing the adapter makes onItemClick use the clicked position directly as the
            // chapter index.
            adapter = null;

            Iterator<ChapterItem> iter = (chapters == null) ? new ArrayList<ChapterItem>().iterator() : chapters.iterator();
            ChoiceList list = new ChoiceList();
            while (iter.hasNext())
            {
                ChapterItem vi = iter.next();
                if (vi != null)
                    list.add(new BookItem("", vi.title, null, "" + index, selectedIndex == index - 1, 0, null));
                index++;
            }

            setItems(list, 15, 1);

            // A selectedIndex of -1 (no match) skips the selection.
            if (selectedIndex >= 0)
                setSelectionItem(selectedIndex);
        }
        else
        {

            // The adapter keeps the list it was given, so it is created again whenever setChapters
            // supplies a different list.
            if (adapter == null || adapter.chapters != chapters)
            {
                adapter = new ChapterAdapter(context, chapters);
            }

            // computeVisible runs again on a reused adapter so its rows follow the current
            // expanded flags.
            adapter.computeVisible();
            this.getBookList().getListView().setAdapter(adapter);
        }

        notifyListUpdated();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        // When the list reports an id different from the position and not -1, the id is taken as
        // the position.
        if (id != -1 && id != position)
        {
            position = (int) id;
        }

        // In tree mode the on-screen row is mapped to its index in chapters; toRawPosition gives
        // -1 past the last visible row, which ends the handler.
        int pos = (adapter != null) ? adapter.toRawPosition(position) : position;

        // The do/while(false) block lets the guards leave early with break.
        do
        {
            if (pos < 0 || this.chapters == null)
                break;

            ChapterItem ci = this.chapters.get(pos);

            if (ci.leaf)
            {
                this.selectedChapter = ci;

                if (listener != null)
                    listener.onChapterSelected();
            }
            else if (adapter != null)
            {
                adapter.toggleExpand(position); // 将输入的当前 position 转换成真实的 list
                                                // 位置
            }

        }
        while (false);
    }

    /**
     * Tree adapter over the chapters list; only rows whose visible flag is set are shown, and row
     * positions count visible rows only.
     */
    private class ChapterAdapter extends BaseAdapter
    {

        private Context context;

        private ArrayList<ChapterItem> chapters;

        /**
         * One flag per chapter, allocated on the first computeVisible call with the list's size at
         * that time.
         */
        private boolean[] visible;

        public ChapterAdapter(Context context, ArrayList<ChapterItem> chapters)
        {
            this.context = context;
            this.chapters = chapters;
            computeVisible();
        }

        /**
         * Counts visible rows on each call, e.g. flags true,false,false,true give 2.
         */
        @Override
        public int getCount()
        {
            int count = 0;
            for (int i = 0; i < visible.length; i++)
            {
                if (visible[i])
                    count++;
            }

            return count;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the row position itself, and getItemId does the same, so onItemClick sees an
            // id equal to the position.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.ctrl_tree_list_item, parent, false);
            }

            // 真实的位置
            int pos = toRawPosition(position);

            if (visible[pos])
            {
                ChapterItem vi = this.chapters.get(pos);

                View space = convertView.findViewById(R.id.space);
                // Indent in units of 15 density-scaled pixels: level minus one, and one fewer for
                // leaves, e.g. a level-3 branch gets 2 units (30 dp) and a level-3 leaf gets 1.
                int padding = vi.level - 1 - (vi.leaf ? 1 : 0);
                // The cast requires the context to be an Activity.
                DisplayMetrics dm = NetworkChecker.getDisplayMetrics((Activity) context);
                float scale = dm.density;
                space.setPadding((int) (padding * 15 * scale), 0, space.getPaddingRight(), 0);

                TextView tvNode = (TextView) convertView.findViewById(R.id.cover);
                TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
                tvTitle.setTextColor(Color.BLACK);
                if (vi.leaf)
                { // 本身的目录选择按钮
                    tvNode.setText(" ");
                    convertView.setBackgroundColor(Color.WHITE);
                    tvTitle.setTextColor(0xFF999999);
                    tvTitle.setPadding((int) (15 * scale), 0, 0, 0);
                }
                else if (vi.expanded)
                { // 展开按钮
                    tvNode.setText("-");
                    tvNode.setTextColor(0xFFD74738);
                    convertView.setBackgroundColor(Color.WHITE);
                    tvTitle.setTextColor(0xFFD74738);
                    tvTitle.setPadding((int) (6 * scale), 0, 0, 0);

                }
                else
                { // 收缩按钮
                    tvNode.setText("+");
                    tvNode.setTextColor(Color.BLACK);
                    convertView.setBackgroundColor(Color.WHITE);
                    tvTitle.setTextColor(0xFF333333);
                    tvTitle.setPadding((int) (6 * scale), 0, 0, 0);
                }

                TextView tv = (TextView) convertView.findViewById(R.id.title);
                tv.setText(vi.title);
            }
            return convertView;
        }

        /**
         * 展开树
         * 
         * @param position
         */
        public void toggleExpand(int position)
        {

            // 将输入的当前 position 转换成真实的 list 位置
            int pos = toRawPosition(position);

            ChapterItem current = this.chapters.get(pos);

            // The clicked node is flipped first; the sibling pass below skips only the climbed
            // node, so this flip survives when the climb stays at the clicked node.
            current.expanded = !current.expanded;

            // 从当前结点开始
            ChapterItem parent = current;

            // 向上寻找连续的上级结点
            int searchIndex = pos - 1;
            // Walks back while each preceding item has a lower level than the last one found, e.g.
            // levels 1,2,3 with the click on the level-3 item climb to the level-1 item; if the
            // item just before has an equal or higher level, parent stays the clicked node.
            while (searchIndex >= 0 && this.chapters.get(searchIndex).level < parent.level)
            {
                parent = this.chapters.get(searchIndex);
                searchIndex--;
            }

            if (parent != null)
            {
                // 收缩与该结点同级的其他已展开结点
                Iterator<ChapterItem> iter = this.chapters.iterator();

                // Every other expanded node at parent's level anywhere in the list is collapsed,
                // so afterwards at most one node of that level is expanded.
                while (iter.hasNext())
                {
                    ChapterItem vi = iter.next();

                    if (parent != vi && parent.level == vi.level)
                    {
                        if (vi.expanded)
                            vi.expanded = false;
                    }
                }
            }

            computeVisible();
            this.notifyDataSetChanged();
        }

        /**
         * Returns the chapters index of the given visible row, e.g. with flags true,false,true row
         * 1 maps to index 2; a row beyond the visible count gives -1.
         */
        public int toRawPosition(int position)
        {

            /**
             * 将输入的当前 position 转换成真实的 list 位置，这里输入的是通过将getCount()返回的 count
             * 过滤掉不可见的，重新分配索引号。
             * 
             * 现在需要根据这个索引号，对应于真实的在chapters 中的位置
             */

            int count = 0;

            for (int i = 0; i < this.visible.length; i++)
            {
                if (visible[i])
                {
                    if (position == count)
                    {
                        return i;
                    }

                    count++;
                }
            }

            return -1;
        }

        /**
         * One pass: after a collapsed branch, following items with a higher level are hidden until
         * an item at the same or a lower level appears, which is shown and ends the hiding. For
         * levels 1,2,2,1 with the first node collapsed the flags become true,false,false,true;
         * expanded nodes and leaves start no hiding.
         */
        public void computeVisible()
        {
            if (this.visible == null)
                this.visible = new boolean[chapters.size()];

            int index = 0;

            ChapterItem parent = null;
            Iterator<ChapterItem> iter = this.chapters.iterator();

            while (iter.hasNext())
            {
                ChapterItem current = iter.next();

                if (parent != null)
                {
                    if (parent.level < current.level)
                    {
                        this.visible[index++] = false;

                        continue;
                    }
                    parent = null;
                }

                this.visible[index++] = true;

                // 若当前节点展开了，那么就不再查看孩子
                if (current.expanded || current.leaf)
                    continue;

                parent = current;
            }
        }
    }

}
