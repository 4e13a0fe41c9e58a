/*
 * This builds a dropdown menu shown in a PopupWindow beside an anchor view, while reusing the
 * AlertDialog.Builder setItems and setAdapter API. setItems wraps the strings in MenuItem entries
 * served by MenuAdapter. Subclasses supply the ListView through createListView; the base returns
 * null, which makes show return without displaying anything. show builds the popup once, taking
 * its height from the measured row height times the item count, trimmed to fit the screen, and
 * repositions it on every call according to anchorMode and dropDirection. reset discards the
 * cached popup and list so that the next show rebuilds them.
 */
package com.free.hot.os.android.ui.uicontrols.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.R;

public class PopupMenuDialog extends AlertDialog.Builder implements DialogInterface {

    private final static int DEFAULT_WIDTH = 101;
    private final static int DEFAULT_HEIGHT = 203;

    /**
     * The context in which the popup menu is running.
     */
    protected Context context;

    /**
     * The list of popup menu items to display.
     */
    protected MenuItem[] items;

    /**
     * A custom adapter for the list of popup items.
     */
    protected BaseAdapter adapter;

    /**
     * The listener to invoke when the user selects a menu item.
     */
    protected OnClickListener itemClickListener;

    /**
     * View used to manage the lifetime of the popup.
     */
    private PopupWindow popupWindow;

    private LayoutInflater inflater;

    private int defaultWidth = DEFAULT_WIDTH;
    private int defaultHeight = DEFAULT_HEIGHT;

    /**
     * The constructor replaces both offsets with dimension resources whenever the context is
     * non-null, so these initial values apply only without a context.
     */
    private int verticalOffset = 0;
    private int horizontalOffset = 10;
    /**
     * The popup width is at least the anchor width times this factor.
     */
    private float widthScale = 4;

    protected ListView listView;

    /**
     * 0 left, 1 right, 2 centered.
     */
    private int anchorMode = 0;
    /**
     * 4 shows the popup from the bottom edge, anything else below the anchor.
     */
    private int dropDirection = 3;

    private WindowManager windowManager;
    private int screenHeight;
    private int screenWidth;

    /**
     * Invoked when the popup is dismissed.
     */
    private View.OnClickListener dismissListener;

    public PopupMenuDialog(Context context) {
        super(context);
        this.context = context;

        // With a null context none of this setup runs, and the screen sizes stay 0.
        if (this.context != null) {
            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);

            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;

            // The cast expects a state-list drawable; the padding of its current state is later
            // added to the popup height.
            background = (StateListDrawable) context.getResources().getDrawable(R.drawable.ctrl_menudialog_bg_v5);

            horizontalOffset = (int) context.getResources().getDimension(R.dimen.dropdown_list_hoffset);
            verticalOffset = (int) context.getResources().getDimension(R.dimen.dropdown_list_voffset);
        }
    }

    StateListDrawable background;

    public void setAnchorMode(int mode) {
        anchorMode = mode;
    }

    public void setDropDirection(int dir) {
        dropDirection = dir;
    }

    /**
     * The width is forced to the given value, and the height is left unspecified unless the layout
     * params carry a positive fixed height.
     */
    private void measureListView(ListView view, int width) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (lp != null && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && lp.height > 0) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        }
        view.measure(widthMeasureSpec, heightMeasureSpec);

    }

    public ListView createListView() {
        return null;
    }

    public void show(View anchor) {
        int[] xy = new int[] {
                0, 0
        };
        // xy receives the anchor's screen position, and xy[1] (its top edge) drives both the space
        // calculation and the TOP placement.
        anchor.getLocationOnScreen(xy);

        // The popup and its size are computed only on the first show; later calls just reposition
        // it, so reset() is needed for changed items or icons to take effect.
        if (popupWindow == null) {
            if (listView == null) {
                listView = createListView();
            }

            if (listView == null) {
                return;
            }

            Adapter adapter = listView.getAdapter();
            listView.setDividerHeight(0);

            int menuCount = (adapter == null ? 0 : adapter.getCount());

            // try to measure
            int menuHeight = 0;
            if (menuCount > 0) {
                // With an unspecified height, a ListView measures to about one row plus padding,
                // which is why its measured height is used as the height of one item.
                measureListView(listView, anchor.getWidth());
                int itemHeight = listView.getMeasuredHeight();

                menuHeight = itemHeight * menuCount;

                // Direction 4 takes the larger of what lies below the anchor and what lies above
                // it; any other direction drops below the anchor, so only the space below counts.
                // Example: screen 1920, anchor top 1500, height 100 gives max(320, 1500) = 1500.
                int avaliableHeight = dropDirection == 4
                        ? Math.max(screenHeight - xy[1] - anchor.getHeight(), xy[1])
                        : screenHeight - xy[1] - anchor.getHeight() - verticalOffset;

                // Whole rows are dropped until the list fits: rows of 100 with 8 items give 800,
                // and 550 available trims that to 500, which is five rows.
                while (menuHeight > avaliableHeight) {
                    menuHeight -= itemHeight;
                }

                // The divider height was set to 0 above, so this term adds nothing here.
                menuHeight += (menuCount - 1) * listView.getDividerHeight();

                Rect p = new Rect();
                // The background's padding is added so that its frame does not eat into the rows.
                if (background.getCurrent().getPadding(p)) {
                    menuHeight += p.top + p.bottom;
                }
            }

            // A view may have only one parent, so the list is detached before the PopupWindow
            // adopts it as its content.
            if (listView != null && listView.getParent() != null) {
                ((ViewGroup)listView.getParent()).removeView(listView);
            }

            // For example, an anchor 100 wide with scale 4 gives 400, unless the measured list is
            // wider.
            popupWindow = new PopupWindow(listView, (int)Math.max(
                    anchor.getWidth() * widthScale, listView.getMeasuredWidth()), menuHeight);

            // The dismiss listener is passed a null view.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (dismissListener != null) {
                        dismissListener.onClick(null);
                    }
                }
            });

            popupWindow.setBackgroundDrawable(background);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            popupWindow.update();
        }

        // A focusable, outside-touchable popup with a background closes when the user touches
        // outside it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // In mode 1 the right edges line up: an anchor at x 600, width 100, with a 400-wide popup
        // gives 300. In mode 2 the popup is centred: 600 + 100 - 50 - 200 = 450. Any other mode
        // gives 0.
        int xOffset = 0;
        if (anchorMode == 1) {
            xOffset = xy[0] + anchor.getWidth() - popupWindow.getWidth();
        } else if (anchorMode == 0) {
            xOffset = xy[0];
        } else if (anchorMode == 2) {
            xOffset = xy[0] + anchor.getWidth() - anchor.getWidth() / 2
                    - (popupWindow.getWidth() / 2);
        }

        // With BOTTOM gravity, y is measured up from the screen bottom, so the popup sits anchor
        // height plus offset above it. With TOP, y is the anchor top plus its height plus the
        // offset, which places the popup just below the anchor.
        int dir = dropDirection == 4 ? Gravity.BOTTOM : Gravity.TOP;
        if (dropDirection == 4) {
            popupWindow.showAtLocation(anchor, Gravity.LEFT | dir,
                    xOffset + horizontalOffset, verticalOffset + anchor.getHeight());
        } else {
            popupWindow.showAtLocation(anchor, Gravity.LEFT | dir,
                    xOffset + horizontalOffset, verticalOffset + xy[1] + anchor.getHeight());
        }
    }

    @Override
    public AlertDialog.Builder setItems(CharSequence[] items, OnClickListener listener) {

        AlertDialog.Builder builder;

        // A null array returns null and leaves the current items and adapter untouched.
        if (items == null) {
            builder = null;
        } else {
            this.items = new MenuItem[items.length];
            for (int i = 0; i < items.length; i++) {
                this.items[i] = new MenuItem();
                this.items[i].text = items[i];
                this.items[i].showNewIcon = false;
            }

            // Every item starts without the new marker; the listener is stored for subclasses to
            // wire to their list.
            setAdapter(new MenuAdapter(), listener);
            builder = this;
        }

        return builder;
    }

    /**
     * Provides a custom implementation for the listview used by the popup. In this case, you provide just
     * the adapter, not the entire list -- the {@link PopupMenuDialog} still manages the listview object.
     */
    public AlertDialog.Builder setAdapter(BaseAdapter adapter, OnClickListener listener) {
        this.adapter = adapter;
        this.itemClickListener = listener;
        return this;
    }

    /**
     * This reads the outer items array at every call, so setItems must have run before the list
     * binds.
     */
    public class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                // The inflater is created on first use and cached on the outer dialog.
                if (inflater == null) {
                    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }

                view = inflater
                        .inflate(R.layout.ctrl_menudialog_list_item_v5, parent, false);
            }

            // A holder found in the view's tag is reused; otherwise the text, divider and
            // new-marker views are looked up.
            ItemHolder holder = (ItemHolder)view.getTag();
            if (holder == null) {
                holder = new ItemHolder();
                holder.textView = (TextView)view.findViewById(R.id.text);
                holder.dividerView = view.findViewById(R.id.line);
                holder.newIconView = view.findViewById(R.id.new_menu_icon);
            }

            holder.textView.setText(items[pos].text);

            // Only the last row hides its divider line.
            holder.dividerView.setVisibility(pos == items.length - 1 ? View.GONE : View.VISIBLE);
            if (items[pos].showNewIcon) {
                holder.newIconView.setVisibility(View.VISIBLE);
            } else {
                holder.newIconView.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            return items.length == 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }

    public static class ItemHolder {
        public TextView textView;

        public View dividerView;

        public View newIconView;
    }

    @Override
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        // This reports false until the first show has created the popup.
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    public void setVerticalOffset(int offset) {
        verticalOffset = offset;
    }

    public void setHorizontalOffset(int offset) {
        horizontalOffset = offset;
    }

    public void setWidthScale(float scale) {
        widthScale = scale;
    }

    @Override
    public void cancel() {
        dismiss();
    }

    public void reset() {
        // The next show calls createListView again and re-measures from scratch.
        popupWindow = null;
        listView = null;
    }

    public void setDismissListener(View.OnClickListener listener) {
        dismissListener = listener;
    }
}
