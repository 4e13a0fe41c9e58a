/*
 * Shows recharge amounts as a grid, one cell per AmountEntry with price, coin count and an
 * optional bonus badge, and tracks which cell is selected. setParams stores the list, preselects
 * the last entry and installs a new adapter. A tap moves the selection, redraws the cells through
 * notifyDataSetChanged and reports the position to the registered listener. The adapter reads
 * amounts and selectedIndex from the outer view on every bind, so changing them and calling
 * refresh is enough to redraw.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.net.pay.AmountEntry;
import com.free.hot.os.android.net.pay.AmountList;
import com.free.hot.os.android.ui.view.GridViewForScrollView;
import com.free.hot.os.android.util.ListUtil;

/**
 * 充值面额选择
 */
public class PayAmountSelector extends LinearLayout implements AdapterView.OnItemClickListener{
	
	private Context context;
	private GridViewForScrollView gridView;
	private AmountAdapter adapter;
	private AmountList amounts;
	/**
	 * Index into amounts of the highlighted cell; setParams with an empty list makes it -1, so no
	 * cell is highlighted.
	 */
	private int selectedIndex;
	private OnChannelListener channelListener;
	
	
	public PayAmountSelector(Context context){
		super(context);
		this.context = context;
		initView();
	}
	
	public PayAmountSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	/**
	 * 设置参数
	 */
	public void setParams(AmountList amounts){
		this.amounts = amounts;
		// Defaults to the last entry; for example, 4 amounts select index 3.
		selectedIndex = amounts.size() - 1;
		refreshAdapter();
	}
	
	public void setOnChannalListener(OnChannelListener listener){
		this.channelListener = listener;
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		View view = LayoutInflater.from(context).inflate(R.layout.recharge_money_layout, this,true);
		gridView = (GridViewForScrollView)view.findViewById(R.id.gv_list);
		gridView.setOnItemClickListener(this);
	}
	
	/**
	 * 刷新adapter
	 */
	public void refreshAdapter(){
		// A new adapter is built on every call, and it reads amounts when the grid asks for its
		// count, so setParams must have set the list first.
		adapter = new AmountAdapter();
		gridView.setAdapter(adapter);
	}
	
	public void refresh(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedIndex = position;
		refresh();
		if(channelListener != null){
			// Passes the grid position, which is also the index into the amount list.
			channelListener.onChannelSelected(position);
		}
	};
	
	
	/**
	 * 充值面额Adapter
	 */
	public class AmountAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return amounts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AmountViewHolder holder = null;
			// A recycled cell keeps its holder in the tag, so findViewById runs only when a cell
			// is first inflated.
			if(convertView == null){
				holder = new AmountViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.recharge_item,null);
				holder.container = (RelativeLayout)convertView.findViewById(R.id.layout);
				holder.priceText = (TextView)convertView.findViewById(R.id.recharge_price);
				holder.coinText = (TextView)convertView.findViewById(R.id.recharge_coin);
				holder.addCoinText = (TextView)convertView.findViewById(R.id.recharge_add_coin);
				holder.remarkIcon = (ImageView)convertView.findViewById(R.id.recharge_conrermark);
				convertView.setTag(holder);
			}else{
				holder = (AmountViewHolder)convertView.getTag();
			}
			
			AmountEntry entry = (AmountEntry) amounts.get(position);
			// For example, amount 30 with discountedAmount 3000 shows "¥30" and "3000书币".
			String price = "¥"+entry.amount;
			String coin = entry.discountedAmount+"书币";
			String addCoin = entry.bonus;
			
			holder.priceText.setText(price);
			holder.coinText.setText(coin);
			// The badge is hidden first because a recycled cell may still show it from an earlier
			// entry; it is shown again only when this entry has a bonus.
			holder.remarkIcon.setVisibility(View.GONE);
			if(!ListUtil.isEmpty((Object) addCoin)){
				holder.addCoinText.setText(addCoin);
				holder.remarkIcon.setVisibility(View.VISIBLE);
			}
			// The highlight is drawn from selectedIndex on every bind, so calling refresh after a
			// tap moves it.
			if(selectedIndex == position){
				holder.container.setBackgroundResource(R.drawable.charge_kuang_sel);
			}else{
				holder.container.setBackgroundResource(R.drawable.charge_kuang);
			}
			
			return convertView;
		}
	}
	
	/**
	 * 选择充值面额回调
	 */
	public interface OnChannelListener{
		/**
		 * Called after the selection has moved and the cells have been asked to redraw.
		 */
		public abstract void onChannelSelected(int position);
	}
	
	class AmountViewHolder{
		RelativeLayout container;
		TextView priceText;
		TextView coinText;
		TextView addCoinText;
		ImageView remarkIcon;
	}
	
}
