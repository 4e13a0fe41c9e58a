package com.free.hot.novel.newversion.ui.bookcity.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.hot.novel.newversion.ui.BookView;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.ikan.novel.R;
import com.zh.base.module.BookItem;

import java.util.List;

/**
 * The rows of the hot-theme list: cover, name of the theme and its summary; a tap opens the item.
 */
public class HotThemeAdapter extends RecyclerView.Adapter<HotThemeAdapter.Holder> {

    private final List<BookItem> mList;
    private final Activity mActivity;

    public HotThemeAdapter(List<BookItem> list, Activity activity) {
        mList = list;
        mActivity = activity;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mActivity).inflate(R.layout.book_city_item_row, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final BookItem item = mList.get(position);
        holder.cover.load(item.iconUrl);
        holder.name.setText(item.name);
        holder.author.setText(item.author);
        holder.desc.setText(item.description);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookCityOnClickDispatcher.dispatch(mActivity, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        BookView cover;
        TextView name;
        TextView author;
        TextView desc;

        Holder(View itemView) {
            super(itemView);
            cover = (BookView) itemView.findViewById(R.id.bcm_item_cover);
            name = (TextView) itemView.findViewById(R.id.bcm_item_name);
            author = (TextView) itemView.findViewById(R.id.bcm_item_author);
            desc = (TextView) itemView.findViewById(R.id.bcm_item_desc);
        }
    }
}
