/*
 * A GridView whose cells come from three parallel arrays given to setItems: item ids, drawable ids
 * and string ids, with one entry per cell at the same position. setItems stores the arrays and
 * installs a new ToolboxAdapter. The adapter's getView inflates or reuses a cell and fills its
 * icon and label. getItemIdAt maps a clicked position back to the caller's item id. The attrs
 * constructor reads the column count from a fixed style.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.R;

public class ToolboxGrid extends GridView {
	private int itemIds[];
	private int imageIds[];
	private int textIds[];
	
	public ToolboxGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The four-argument View constructor needs API 21, so the style is read here instead.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.numColumns }, 0,
				R.style.Widget_GridView_Toolbox);
		// Uses the style's numColumns, or AUTO_FIT when the style does not define it.
		setNumColumns(a.getInt(0, AUTO_FIT));
		a.recycle();
	}
	
	public ToolboxGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ToolboxGrid(Context context) {
		super(context);
	}
	
	public void setItems(int itemIds[],int imageIds[],int textIds[]) {
		// If any array is null the call does nothing, keeping the earlier arrays and adapter.
		if(itemIds==null||imageIds==null||textIds==null){
			return;
		}
		this.itemIds=itemIds;
		this.imageIds=imageIds;
		this.textIds=textIds;
		setAdapter(new ToolboxAdapter());
	}
	
	public int getItemIdAt(int position) {
		// Out-of-range positions give -1; e.g. with 4 items, position 4 gives -1.
		return (position<0||position>=itemIds.length)?-1:itemIds[position];
	}
	
	public class ToolboxAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The cell count comes from itemIds alone, so imageIds and textIds need at least as
			// many entries, since getView indexes them by the same position.
			return itemIds.length;
		}
		@Override
		public Object getItem(int position) {
			// Both return the position itself; callers get the real id through getItemIdAt.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated once and its child views are cached in its tag, so reused
			// cells skip findViewById.
			if(convertView==null){
				holder=new ViewHolder();
				LayoutInflater inflater=LayoutInflater.from(getContext());
				convertView=inflater.inflate(R.layout.ctrl_toolbox_item, parent,false);
				holder.imageView=(ImageView) convertView.findViewById(R.id.image);
				holder.textView=(TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			Integer imageId=imageIds[position];
			Integer textId=textIds[position];
			if(textId!=null){
				holder.textView.setText(textId);
			}
			if(imageId!=null){
				holder.imageView.setImageResource(imageId);
			}
			return convertView;
		}
		
		private class ViewHolder{
			public ImageView imageView;
			public TextView textView;
		}
	}
}
