/*
 * Builds a comment section from BookCommentTO items whose own viewType field picks the row: 110 is
 * a title, 112 an empty placeholder, 113 a loading footer, and any other value a comment. The
 * footer's look comes from loadState. a(), b() and c() set it and rebind the last position, and
 * WidgetHolder.refresh then passes that state and onRetry to LoadingFooterView. a(int, List)
 * inserts a page of comments at an index. e() and d() scan backwards for the last item with an id,
 * giving the insertion point after it and that id as an int.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.hot.novel.newversion.adapter.recycleradapter.BaseRecyclerAdapter;
import com.free.hot.novel.newversion.image.ImageLoader;
import com.free.hot.novel.newversion.to.BookCommentTO;
import com.free.hot.novel.newversion.ui.BookLikeTextView;
import com.ikan.novel.R;
import com.zh.base.thread.TextUtil;
import com.zh.base.widget.LoadingFooterView;

import java.util.List;

public class BookCommentAdapter extends BaseRecyclerAdapter<BookCommentTO, RecyclerView.ViewHolder> {

    /**
     * Passed on to each comment's BookLikeTextView together with the comment id and praise count.
     */
    private String sourceTag;/*资源标记*/
    private Activity activity;

    /**
     * Per-instance footer state, as in the book adapters.
     */
    private LoadingFooterView.LoadState loadState = LoadingFooterView.LoadState.LOADING;
    private Runnable onRetry;

    /**
     * onRetry is stored, not called here. It is handed to the footer view on each refresh.
     */
    public BookCommentAdapter(Activity activity, String sourceTag, Runnable onRetry) {
        this.activity = activity;
        this.sourceTag = sourceTag;
        this.onRetry = onRetry;
    }

    @Override
    public int getItemViewType(int position) {
        // The data decides the row kind. Its values must match the constants checked in
        // onCreateViewHolder and onBindViewHolder.
        return getItem(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {



        RecyclerView.ViewHolder holder;

        if (viewType == 110) {//标题
            View v = LayoutInflater.from(activity).inflate(R.layout.nv_item_commond_title, null);
            holder = new TitleHolder(v);

        } else if (viewType == 113) {//底部加载

            // The footer view is built in code; the RecyclerView attaches it (a view added to parent
            // here would already be attached, which RecyclerView rejects).
            LoadingFooterView loadingFooterView = new LoadingFooterView(activity);
            holder = new WidgetHolder(loadingFooterView);

        } else if (viewType == 112) {//空布局

            View v = LayoutInflater.from(activity).inflate(R.layout.nv_item_commond_empty, null);
            holder = new EmptyHolder(v);

        } else {

            View v = LayoutInflater.from(activity).inflate(R.layout.nv_item_book_comment, null);
            holder = new CommentHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);



        BookCommentTO comment = getItem(position);

        // The types are tested as in onCreateViewHolder, so each cast matches the holder built for
        // that type. Type 112 rows get no binding.
        if (comment.viewType == 113) {

            ((WidgetHolder) holder).refresh();

        } else if (comment.viewType == 110) {

            ((TitleHolder) holder).bind(comment);

        } else if (comment.viewType != 112) {

            //是否是本模块最后一项
            boolean needDivider = false;
            // Example: with types [110, 111, 111, 113], position 1 is followed by 111 and shows a
            // divider, while position 2 is followed by 113 and does not. The final item always
            // gets one.
            if (position + 1 < getItemCount()) {
                BookCommentTO preComment = getItem(position + 1);
                if (preComment.viewType == 111) {
                    needDivider = true;
                }
            } else {
                needDivider = true;
            }

            ((CommentHolder) holder).bind(comment, needDivider);
        }
    }

    /**
     * 加载中
     */
    public void a() {
        // The state is set before the notify so that the footer's rebind reads the new value. An
        // empty list skips the notify.
        loadState = LoadingFooterView.LoadState.LOADING;
        if (getItemCount() >= 1)
            notifyItemChanged(getItemCount() - 1);
    }

    /**
     * 加载失败
     */
    public void b() {

        // On rebind the footer gets ERROR together with onRetry.
        loadState = LoadingFooterView.LoadState.ERROR;
        if (getItemCount() >= 1)
            notifyItemChanged(getItemCount() - 1);
    }

    /**
     * 加载完成,后面没有更多
     */
    public void c() {

        // On rebind the footer gets COMPLETE.
        loadState = LoadingFooterView.LoadState.COMPLETE;
        if (getItemCount() >= 1)
            notifyItemChanged(getItemCount() - 1);
    }


    /**
     * Items are added one by one at index + i, so the list keeps its order. Example: index 3 with
     * two comments puts them at 3 and 4. A null list changes nothing.
     */
    public void a(int index, List<BookCommentTO> commentList) {
        if (commentList != null) {
            int size = commentList.size();
            for (int i = 0; i < size; i++) {
                add(index + i, commentList.get(i));
            }

            // The item just before the block is rebound because its divider depends on the
            // viewType of the item after it, which has just changed.
            if (index - 1 >= 0) {
                notifyItemChanged(index - 1);
            }
        }
    }

    public int d() {

        // Scans from the last position down to 1, never checking position 0, and parses the first
        // non-empty id. A non-numeric id throws NumberFormatException. It returns 0 when no such
        // item exists, including when the list is empty.
        for (int i = getItemCount() - 1; i > 0; i--) {

            BookCommentTO item = getItem(i);
            if (!TextUtil.isEmptyOrNull(item.id)) {
                return Integer.parseInt(item.id);
            }

        }

        return 0;
    }

    //返回最后一条带 id 的评论之后的位置
    public int e() {
        // Example: [title, id 5, id 7, footer] returns 3, because the footer has no id and
        // position 2 has one. Passing 3 to a(int, List) inserts before the footer.
        for (int i = getItemCount() - 1; i > 0; i--) {
            BookCommentTO item = getItem(i);
            if (!TextUtil.isEmptyOrNull(item.id)) {
                return i + 1;
            }
        }

        return 0;
    }

    class CommentHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView nickname;
        TextView time;
        TextView content;
        BookLikeTextView likeView;
        View divider;

        public CommentHolder(View itemView) {
            super(itemView);

            avatar = (ImageView) itemView.findViewById(R.id.ijcc_icon);
            nickname = (TextView) itemView.findViewById(R.id.ijcc_nikename);
            time = (TextView) itemView.findViewById(R.id.ijcc_time);
            content = (TextView) itemView.findViewById(R.id.ijcc_cotnent);
            likeView = (BookLikeTextView) itemView.findViewById(R.id.ijcc_like);
            divider = itemView.findViewById(R.id.ijcc_divider_line);
        }

        public void bind(BookCommentTO comment, boolean needDivider) {
            ImageLoader.loadDefault(avatar, comment.avatarUrl);
            nickname.setText(comment.nickname);
            time.setText(comment.commendCount);
            content.setText(comment.content);
            // The like view gets sourceTag, the comment id and praiseCount together, so that each
            // tag and id pair keeps its own like state.
            likeView.setTextView(sourceTag, comment.id, comment.praiseCount);

            divider.setVisibility(needDivider ? View.VISIBLE : View.GONE);
        }
    }

    class WidgetHolder extends RecyclerView.ViewHolder {

        LoadingFooterView widget;

        public WidgetHolder(View itemView) {
            super(itemView);
            // WidgetHolder is only created in onCreateViewHolder around a LoadingFooterView, so
            // this cast matches.
            widget = (LoadingFooterView) itemView;
        }

        public void refresh() {
            // Reads the adapter's current loadState each time, which is why the setters only need
            // to rebind the last position.
            widget.setState(loadState, onRetry);
        }
    }

    class TitleHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public TitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.ijct_title);
        }

        public void bind(BookCommentTO comment) {
            // A title row shows the item's content field as its heading.
            titleView.setText(comment.content);
        }
    }

    //空Holder
    class EmptyHolder extends RecyclerView.ViewHolder {

        /**
         * The empty layout has nothing to bind, so the holder keeps no views.
         */
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
