/*
 * This is a popup menu that puts a header row of icon buttons, separated by thin grey dividers,
 * above the text items of PopupMenuDialog. addIcon builds the header lazily and appends buttons to
 * it. createListView attaches the header only when at least one icon exists and no header is
 * attached yet, so icons must be added before the list is first created. Taps on list rows are
 * shifted past the header and clear that item's "new" marker. Taps on icons report the icon's
 * index among the buttons to the OnIconClickListener, with dividers skipped.
 */
package com.free.hot.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.base.R;

public class IconMenuDialog extends PopupMenuDialog {

    private LinearLayout headerView;
    private LinearLayout iconContainer;// horizontal button container
    private ViewGroup.LayoutParams headerParams;
    private ListView dropDownList;
    private OnIconClickListener callback;

    /**
     * ListView positions include header views, so subtracting getHeaderViewsCount maps back to the
     * items array: with the icon header present, position 3 becomes item 2. A tap on the header
     * itself yields -1, which still reaches the listener; only the showNewIcon write is
     * bounds-checked.
     */
    private AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemClickListener != null) {
                int realPosition = position - dropDownList.getHeaderViewsCount();

                if (realPosition >= 0 && realPosition < items.length) {
                    items[realPosition].showNewIcon = false;
                }

                // Refreshing the list makes the cleared "new" marker disappear from the tapped
                // row.
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();

                itemClickListener.onClick(IconMenuDialog.this, realPosition);
            }
        }
    };

    public IconMenuDialog(Context context) {
        super(context);
    }

    /**
     * The layout is inflated with no parent, and the horizontal icon row is inserted at index 0,
     * ahead of any views the header layout already holds.
     */
    private void buildHeader() {
        headerView = (LinearLayout)((LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.ctrl_menudialog_list_item_header, null, false);
        iconContainer = new LinearLayout(context);
        iconContainer.setOrientation(LinearLayout.HORIZONTAL);
        headerView.addView(iconContainer, 0, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListView createListView() {
        // The same ListView is reused across calls, so the header and click listener stay attached
        // to one list.
        if (dropDownList == null) {
            dropDownList = new ListView(context, null, R.style.DropDownListView);
        }

        // The header-count check keeps the header from being added twice when createListView runs
        // again.
        if (dropDownList.getHeaderViewsCount() == 0 && iconContainer != null
                && iconContainer.getChildCount() > 0) {
            dropDownList.addHeaderView(headerView);

            // These are the LinearLayout.LayoutParams given in buildHeader; their height is
            // overridden so the icon row is as tall as one menu row.
            headerParams = iconContainer.getLayoutParams();
            if (headerParams != null) {
                headerParams.height = (int)context.getResources().getDimension(
                        R.dimen.dropdown_list_item_height);
                iconContainer.setLayoutParams(headerParams);
            }
        }

        if (itemClickListener2 != null) {
            dropDownList.setOnItemClickListener(itemClickListener2);
        }

        dropDownList.setAdapter(adapter);
        dropDownList.setSelector(R.drawable.ctrl_menudialog_list_item_selector);

        return dropDownList;
    }

    /**
     * This removes every button and detaches the header; createListView reattaches it only once
     * new icons have been added.
     */
    public void clearIcons() {
        if (iconContainer != null) {
            iconContainer.removeAllViews();
            if (dropDownList != null) {
                dropDownList.removeHeaderView(headerView);
            }
        }
    }

    public void addIcon(int iconId) {
        if (iconContainer == null) {
            buildHeader();
        }

        // A divider goes only between buttons, never before the first: three icons give icon,
        // divider, icon, divider, icon.
        if (iconContainer.getChildCount() > 0) {
            View view = new View(context);
            view.setBackgroundColor(0xffe6e6e6);
            int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                    context.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(
                    (int)context.getResources().getDimension(R.dimen.dropdown_list_divider),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            divParams.topMargin = margin;
            divParams.bottomMargin = margin;

            iconContainer.addView(view, divParams);
        }

        ImageButton icon = new ImageButton(context);
        icon.setBackgroundResource(R.drawable.ctrl_menudialog_list_item_selector);
        icon.setImageResource(iconId);

        icon.setOnClickListener(iconClickListener);

        // Every button gets weight 1, so the buttons share the row width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.gravity = Gravity.CENTER;
        iconContainer.addView(icon, params);
    }

    public void setIconCallback(OnIconClickListener callback) {
        this.callback = callback;
    }

    private View.OnClickListener iconClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (iconContainer == null || callback == null) {
                return;
            }

            // safeStep counts the non-button children seen up to the tapped view, so the reported
            // index counts buttons only. Example: with children icon, divider, icon, divider,
            // icon, tapping child 4 gives safeStep 2 and position 2.
            int count = iconContainer.getChildCount();
            int safeStep = 0;
            for (int i = 0; i < count; i++) {
                if (!(iconContainer.getChildAt(i) instanceof ImageButton)) {
                    safeStep++;
                }

                if (iconContainer.getChildAt(i).equals(v)) {
                    callback.onIconClick(IconMenuDialog.this, v, i - safeStep);
                    return;
                }
            }
        }
    };

    public interface OnIconClickListener {
        public void onIconClick(DialogInterface dialog, View view, int position);
    }
}
