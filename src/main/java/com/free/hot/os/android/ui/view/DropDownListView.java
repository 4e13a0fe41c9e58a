/*
 * A TextView that holds a list of strings and a marked position. setItems fills both, and a tap
 * builds a single-choice AlertDialog from a copy of the list with the marked entry checked. The
 * chosen position becomes the new mark and goes to the listener, but the shown text is not
 * changed; callers update it through setItems.
 */
package com.free.hot.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A drop-down chooser: it shows the current entry; a tap opens the list of entries and the one
 * tapped goes to the OnSelectListener by its position.
 */
public class DropDownListView extends TextView implements View.OnClickListener {

    public interface OnSelectListener {
        void onSelect(int index);
    }

    private final ArrayList<String> items = new ArrayList<String>();
    /**
     * -1 means no entry is checked when the dialog opens.
     */
    private int selected = -1;
    private OnSelectListener selectListener;

    public DropDownListView(Context context) {
        this(context, null);
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(this);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * items: the entries; current: the text shown; index: the entry marked (-1 none); add: the
     * entries are added to those there, else they replace them.
     */
    public void setItems(ArrayList<String> newItems, String current, int index, boolean add) {
        // With add false the old entries are dropped first, so a null list then leaves the chooser
        // empty.
        if (!add) {
            items.clear();
        }
        if (newItems != null) {
            items.addAll(newItems);
        }
        // index is stored as given and is not checked against the list size.
        selected = index;
        setText(current);
    }

    @Override
    public void onClick(View v) {
        // With no entries a tap does nothing instead of opening an empty dialog.
        if (items.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(items.toArray(new String[items.size()]), selected,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                selected = which;
                                if (selectListener != null) {
                                    selectListener.onSelect(which);
                                }
                            }
                        })
                .show();
    }
}
