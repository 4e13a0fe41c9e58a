/*
 * Builds an AlertDialog over an adapter that turns three parallel arrays into icon-and-title rows,
 * shows it at once and returns it. Rows are indexed by position, but both the adapter's item ids
 * and the value passed to the listener are entries of menuIds.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A list of menu entries (icon and title) in a dialog. A click closes the dialog and tells the
 * listener the chosen entry's menu id (not its row).
 */
public class MenuListDialog {

    public static AlertDialog show(final Activity activity, int titleRes, final int[] menuIds, final int[] icons,
            final int[] titles, final DialogInterface.OnClickListener listener) {
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // The row count comes from menuIds alone, so icons and titles must be at least as
                // long or getView throws.
                return menuIds.length;
            }

            @Override
            public Object getItem(int position) {
                return menuIds[position];
            }

            @Override
            public long getItemId(int position) {
                return menuIds[position];
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused only when it is a TextView; every property is set again
                // below, so it never keeps an old title or icon.
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        activity.getResources().getDisplayMetrics());
                row.setPadding(pad, pad, pad, pad);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setCompoundDrawablePadding(pad);
                // A title of 0 gives empty text instead of a resource lookup; an icon of 0 below
                // shows no icon.
                row.setText(titles[position] != 0 ? activity.getString(titles[position]) : "");
                row.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
                return row;
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before the listener runs. Example: with menuIds {7, 9}, a tap
                        // on the second row sends 9 as which.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, menuIds[which]);
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
