/*
 * Lists coin-earning records, shows each amount with a plus sign, and ends with one footer row
 * that reports the paging state of a load-more list. getItemCount is the record count plus one,
 * and getItemViewType marks the last slot as the footer. onCreateViewHolder branches on that type,
 * and onBindViewHolder branches on the holder class. Callers set hasMore through setHasMore, which
 * rebinds every row, and can read isNoMoreData, which changes only when the footer is bound.
 * clearRecords empties the list it shares with the caller.
 */
package com.free.hot.novel.newversion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.hot.novel.newversion.adapter.model.CoinRecord;
import com.ikan.novel.R;

import java.util.List;

public class IncomeRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<CoinRecord> records;
    /**
     * hasMore is the paging flag set by the caller, while noMoreData is worked out during the
     * footer bind and is what isNoMoreData returns.
     */
    private boolean hasMore = true;
    private boolean noMoreData = false;

    public IncomeRecordAdapter(Context context, List<CoinRecord> recordList) {
        this.context = context;
        this.records = recordList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.history_item, null);
            holder = new RecordHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.nv_item_footer, null);
            holder = new FooterHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecordHolder) {
            CoinRecord record = records.get(position);
            ((RecordHolder) holder).titleText.setText(record.title);
            ((RecordHolder) holder).subtitleText.setText(record.date);
            // A nonzero amount gets a plus sign and is put into an HTML format string, so coins of
            // 30 become "+30" inside history_coin_format. A zero amount hides the line instead.
            if (record.coins != 0) {
                String template = context.getResources().getString(R.string.history_coin_format);
                String coin = String.format(template, "+" + record.coins);
                ((RecordHolder) holder).coinText.setText(Html.fromHtml(coin));
                ((RecordHolder) holder).coinText.setVisibility(View.VISIBLE);

            } else {
                ((RecordHolder) holder).coinText.setVisibility(View.GONE);
            }

            // Gift coins follow the same rule with their own format string, so 5 gift coins show
            // as "+5", and zero hides the line.
            if (record.giftCoins != 0) {
                String template = context.getResources().getString(R.string.history_give_coin_format);
                String giftCoin = String.format(template, "+" + record.giftCoins);
                ((RecordHolder) holder).giftCoinText.setText(Html.fromHtml(giftCoin));
                ((RecordHolder) holder).giftCoinText.setVisibility(View.VISIBLE);
            } else {
                ((RecordHolder) holder).giftCoinText.setVisibility(View.GONE);
            }
        } else {
            ((FooterHolder) holder).tipsText.setVisibility(View.VISIBLE);

            // While hasMore is true, the footer shows the loading text only when there are more
            // than 15 records. With 16 records it shows; with 15 it is hidden.
            if (hasMore) {
                noMoreData = false;
                if (records.size() > 15) {
                    ((FooterHolder) holder).tipsText.setText("正在加载更多...");
                } else {
                    ((FooterHolder) holder).tipsText.setVisibility(View.GONE);
                }
            } else {
                // When hasMore is false and there are records, the footer is hidden, noMoreData
                // becomes true, and hasMore is set back to true. The next footer bind then takes
                // the hasMore branch and clears noMoreData again, unless setHasMore(false) is
                // called before it. With no records, the footer stays visible and noMoreData is
                // left unchanged.
                if (records.size() > 0) {
                    ((FooterHolder) holder).tipsText.setText("没有更多数据了");
                    ((FooterHolder) holder).tipsText.setVisibility(View.GONE);
                    noMoreData = true;
                    hasMore = true;
                }
            }

        }
    }


    @Override
    public int getItemCount() {
        // Always at least 1 because of the footer row, and records must be non-null.
        return records.size() + 1;
    }

    public int getRecordCount() {
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }


    public boolean isNoMoreData() {
        return noMoreData;
    }

    /**
     * Empties the list it shares with the caller but does not notify the RecyclerView; setHasMore
     * is one call that rebinds afterwards.
     */
    public void clearRecords() {
        records.clear();
    }

    class RecordHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView subtitleText;
        private TextView coinText;
        private TextView giftCoinText;

        public RecordHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(com.zh.base.R.id.title);
            subtitleText = (TextView) itemView.findViewById(R.id.subtitle);
            coinText = (TextView) itemView.findViewById(R.id.coin);
            giftCoinText = (TextView) itemView.findViewById(R.id.gift_coin);
        }

    }

    /**
     * Holds only the tips text, whose text and visibility the footer branch of onBindViewHolder
     * sets on every bind.
     */
    class FooterHolder extends RecyclerView.ViewHolder {

        private TextView tipsText;

        public FooterHolder(View itemView) {
            super(itemView);
            tipsText = (TextView) itemView.findViewById(R.id.tips);
        }

    }

    /**
     * Rebinds every row, so the footer branch runs again with the new flag.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

}
