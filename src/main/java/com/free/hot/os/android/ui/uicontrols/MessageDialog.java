/*
 * Builds an alert-style dialog in two phases. The setters only record the title, message, buttons,
 * custom view and choice list in fields. The first show() then inflates dlg_alert once, fills its
 * title, message, custom and button panels from those fields, and marks the dialog created. Button
 * clicks go through a DialogHandler message queue, which calls the matching
 * DialogInterface.OnClickListener and then, if dismissOnClick is set, dismisses the dialog. A
 * single-choice list is a BookList fed a ChoiceList and installed as the custom view, with the
 * selection kept in the BookItem selected flags.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.ui.uicontrols.widget.HeaderTabView;

import java.lang.ref.WeakReference;

/**
 * A subclass of the Dialog class that can display a title, buttons, a message,
 * a list or a custom view.  
 */
public class MessageDialog extends Dialog implements View.OnClickListener
{
    /**
     * Title and message text are read only by the first show(), so they must be set before it.
     */
    protected CharSequence title;
    protected CharSequence message;
    /**
     * spannedMessage and message never both hold text, because each setMessage overload clears the
     * other.
     */
    protected Spanned spannedMessage;
    protected CharSequence positiveText;
    protected CharSequence negativeText;
    protected CharSequence neutralText;
    /**
     * Each listener is posted through handler, with its DialogInterface BUTTON_* code as the
     * message what.
     */
    protected OnClickListener positiveListener;
    protected OnClickListener negativeListener;
    protected OnClickListener neutralListener;

    /**
     * Receives the dialog and the chosen list position on every tap in the choice list.
     */
    protected OnClickListener listItemListener;

    protected View customView;
    /**
     * Drawable resources that setupButtons applies to the three buttons.
     */
    protected int positiveBackground = R.drawable.dlg_btn_def_selector;
    protected int negativeBackground = R.drawable.dlg_btn_def_selector;
    protected int neutralBackground = R.drawable.dlg_btn_def_selector;
    /**
     * Kept so show() can check whether the owning Activity is finishing; it must be an Activity,
     * because show() casts it.
     */
    private Context context;
    
    /**
     * Tab-header state read by setupTabHeader; in tab mode the HeaderTabView takes the place of
     * the title panel.
     */
    private HeaderTabView.OnTabClickListener tabClickListener;
    private int tabIndex;
    private boolean tabMode;
    private boolean tabExpanded = false;
    
    /**
     * Background given to the body panel when no title is shown and tab mode is off; null removes
     * the background.
     */
    private Integer bodyBackground =  R.drawable.popup_full_bright;

    /**
     * Set by the first show(). It guards the one-time inflation and lets setCustomView update the
     * live panels afterwards.
     */
    private boolean created = false;
    
    /**
     * dismiss dialog after onClick
     */
    private boolean dismissOnClick = true;

    private boolean resizeWindow = false;

    /**
     * The handler is created with the dialog, so it binds to the Looper of the thread that
     * constructs the dialog, and button messages are handled on that thread.
     */
    private DialogHandler handler = new DialogHandler(this);
    
    /**
     * Set true to size the window to 95% of the display width and 65% of its height when created.
     */
    public void setResizeWindow(boolean resize)
    {
        this.resizeWindow = resize;
    }
    
    /**
     * Called from the first super.show(), after show() has already inflated dlg_alert. The int
     * casts truncate; for example, a 1080x1920 display gives a 1026x1248 window.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (resizeWindow)
        {
            Display d = this.getWindow().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.width = (int)(d.getWidth()*0.95);
            p.height = (int)(d.getHeight()*0.65);
    
            getWindow().setAttributes(p);
        }
    }

	/**
	 * Required by View.OnClickListener but does nothing, because the buttons use
	 * buttonClickListener.
	 */
	public void onClick(View v) {};
    
    public MessageDialog(Context context)
    {
        this(context, R.style.Theme_Dialog_Base);
    }

    /**
     * The dialog can be cancelled both with the back key and by a touch outside the window.
     */
    public MessageDialog(Context context, int theme)
    {
        super(context, theme);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.context = context;
    }
    
    /**
     * @see #setPositiveButton(CharSequence, android.content.DialogInterface.OnClickListener)
     * @param textId String id from resources
     */
    public MessageDialog setPositiveButton(int textId, OnClickListener listener)
    {
        // Resolves the resource to text with the dialog's context and delegates; it returns this
        // so calls can be chained.
        return setPositiveButton(getContext().getText(textId), listener);
    }

    public MessageDialog setPositiveButton(CharSequence text, OnClickListener listener)
    {
        // Null or empty text hides the positive button when setupButtons runs.
        this.positiveText = text;
        this.positiveListener = listener;
        
        return this;
    }

    /**
     * @see #setNegativeButton(CharSequence, android.content.DialogInterface.OnClickListener)
     * @param textId String id from resources
     */
    public MessageDialog setNegativeButton(int textId, OnClickListener listener)
    {
        return setNegativeButton(getContext().getText(textId), listener);
    }

    public MessageDialog setNegativeButton(CharSequence text, OnClickListener listener)
    {
        this.negativeText = text;
        this.negativeListener = listener;
        
        return this;
    }
    
    public void setTitle(int textId)
    {
        // Resolved through getString, so any styling in the resource text is dropped.
        this.setTitle(getContext().getString(textId));
    }
    
    public void setTitle(CharSequence title)
    {
        // super.setTitle sets the window title; the field fills the title view in dlg_alert at the
        // first show().
        super.setTitle(title);
        this.title = title;
    }

    public void setMessage(int textId)
    {
        this.setMessage(getContext().getString(textId));
    }

    public void setMessage(CharSequence text)
    {
        this.message = text;
        spannedMessage = null;
    }

    public void setMessage(Spanned text)
    {
        spannedMessage = text;
        message = null;
    }

    /**
     * Before the first show() the view is only stored and added there; once the dialog has been
     * shown, the panels exist and are updated at once.
     */
    public void setCustomView(View view)
    {
        boolean isFirst = customView == null;
        this.customView = view;
        
        if (!isFirst && created)
        {
            ViewGroup cp = (ViewGroup)findViewById(R.id.customPanel);

            if (customView != null)
            {
                cp.setVisibility(View.VISIBLE);
                FrameLayout container = (FrameLayout) findViewById(R.id.custom);
                // Clearing the container first keeps only one custom view in it.
                container.removeAllViews();
                container.addView(customView);
                // After addView the container has given the view FrameLayout.LayoutParams, so this
                // cast holds; the width is then forced to fill the panel.
                FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) customView.getLayoutParams();
                clp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                customView.setLayoutParams(clp);
            }
            else
            {
                cp.setVisibility(View.GONE);
            }
        }
    }

    public void setBodyBackground(Integer bodyBackground)
    {
        this.bodyBackground = bodyBackground;
    }

    public void setDismissOnClick(boolean dismissOnClick)
    {
        this.dismissOnClick = dismissOnClick;
    }

    public MessageDialog setSingleChoiceItems(int itemsId, int checkedItem, OnClickListener listener)
    {
        // Loads the item texts from an array resource.
        return setSingleChoiceItems(getContext().getResources().getTextArray(itemsId), checkedItem, listener);
    }

    public MessageDialog setSingleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener listener)
    {
        return setSingleChoiceItems(items, (Drawable[]) null, checkedItem, listener);
    }

    public MessageDialog setSingleChoiceItems(CharSequence[] items, int[] iconsId, int checkedItem,
            OnClickListener listener)
    {
        if (iconsId == null)
            return setSingleChoiceItems(items, (Drawable[]) null, checkedItem, listener);

        Drawable[] icons = new Drawable[iconsId.length];
        for (int i = 0; i < iconsId.length; i++)
        {
            // A 0 id gives that row no icon; every other id is loaded as a Drawable.
            icons[i] = iconsId[i] == 0 ? null : getContext().getResources().getDrawable(iconsId[i]);
        }

        return setSingleChoiceItems(items, icons, checkedItem, listener);

    }

    public MessageDialog setSingleChoiceItems(CharSequence[] items, Drawable[] icons, int checkedItem,
            OnClickListener listener)
    {
        this.listItemListener = listener;
        // When icons is given, it needs at least as many entries as items, because setupChoiceList
        // indexes it by item position.
        setupChoiceList(items, icons,checkedItem);

        return this;
    }

    @Override
    public void show()
    {
        
        // Nothing is shown while the owning Activity is finishing.
        if (context != null && ((Activity)context).isFinishing())
        {
            return;
        }
        

        // One-time build. Later calls only show the already filled layout again, so changes to
        // title, message or buttons made after the first show do not appear.
        if (!created)
        {
            created = true;
            // dlg_alert must provide every view id that is looked up below.
            super.setContentView(R.layout.dlg_alert);
            setupTabHeader();
            setupTitle();
    
            ViewGroup cp = (ViewGroup)findViewById(R.id.contentPanel);
    
            // A Spanned message comes before a plain one; with neither set, the content panel is
            // hidden.
            if (spannedMessage != null)
            {
                cp.setVisibility(View.VISIBLE);
                TextView mesv = (TextView) findViewById(R.id.message);
                mesv.setText(spannedMessage);
            }
            else if (message != null)
            {
                cp.setVisibility(View.VISIBLE);
                TextView mesv = (TextView) findViewById(R.id.message);
                mesv.setText(message);
            }
            else
            {
                cp.setVisibility(View.GONE);
            }
    
            cp = (ViewGroup)findViewById(R.id.customPanel);
            if (customView != null)
            {
                cp.setVisibility(View.VISIBLE);
                FrameLayout container = (FrameLayout) findViewById(R.id.custom);
                // A view set before the first show is attached to the container here for the first
                // time.
                container.addView(customView);
                FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) customView.getLayoutParams();
                clp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                customView.setLayoutParams(clp);
            }
            else
            {
                cp.setVisibility(View.GONE);
            }
    
            setupButtons();
        }
        super.show();
    }
    
    
    
    private void setupTabHeader() {
        if (tabMode) {
            findViewById(R.id.titlePanel).setVisibility(View.GONE);
            findViewById(R.id.tab_header).setVisibility(View.VISIBLE);
            HeaderTabView ht = (HeaderTabView) findViewById(R.id.tabs);
            if (tabClickListener != null) {
                ht.setOnTabCllickListener(tabClickListener);
            }
            
            // initTabs receives the expanded flag and the starting tab index.
            ht.initTabs(tabExpanded, tabIndex);
            
        } else {
            findViewById(R.id.tab_header).setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Removes dimming and blurring behind the window, as showConfirmDialog does before show().
     */
    public void clearDimFlags() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    /**
     * Connect the title TextView with the title and show/hide the title panel when needed
     */
    private void setupTitle()
    {
        TextView titleView = (TextView) findViewById(R.id.title);
        
        if (title != null)
        {
            
            titleView.setText(title);
        }
        else
        {
            
            // With no title in normal mode, the title panel is hidden and the body takes
            // bodyBackground instead.
            if (!tabMode) {
                findViewById(R.id.titlePanel).setVisibility(View.GONE);
    
                if (bodyBackground != null)
                    findViewById(R.id.bodyPanel).setBackgroundResource(bodyBackground);
                else
                    findViewById(R.id.bodyPanel).setBackgroundDrawable(null);
            }
        }
        
        // Outside tab mode, the body panel's side margins are set to zero when it sits in a
        // LinearLayout.
        if (!tabMode) {
            ViewGroup.LayoutParams lp; 
            View v  = findViewById(R.id.bodyPanel);
            if (v != null && ((lp = v.getLayoutParams()) != null) && lp instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams)lp).leftMargin = 0;
                ((LinearLayout.LayoutParams)lp).rightMargin = 0;
            }
        }
    }

    /**
     * Setup buttons and display buttons panel when needed
     * @return true if there is at least one button
     */
    private boolean setupButtons()
    {
        // bit flags of the shown buttons: 1 positive, 2 negative, 4 neutral
        int whichButtons = 0;
        Button first1 = null;
        Button button1 = (Button) findViewById(R.id.button1);
        button1.setOnClickListener(buttonClickListener);
        button1.setBackgroundResource(positiveBackground);
        // Null or empty text leaves the button hidden, so a button that was never set does not
        // appear.
        if (TextUtils.isEmpty(positiveText))
        {
            button1.setVisibility(View.GONE);
        }
        else
        {
            button1.setText(positiveText);
            button1.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | 1;
            first1 = button1;
        }

        Button button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(buttonClickListener);
        button2.setBackgroundResource(negativeBackground);
        if (TextUtils.isEmpty(negativeText))
        {
            button2.setVisibility(View.GONE);
        }
        else
        {
            button2.setText(negativeText);
            button2.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | 2;
            first1 = first1 != null ? first1 : button2;
        }

        Button button3 = (Button) findViewById(R.id.button3);
        button3.setOnClickListener(buttonClickListener);
        button3.setBackgroundResource(neutralBackground);
        if (TextUtils.isEmpty(neutralText))
        {
            button3.setVisibility(View.GONE);
        }
        else
        {
            button3.setText(neutralText);
            button3.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | 4;
        }
        
        // The single-button cases change horizontal gravity through centerButton.
        if (whichButtons == 1)
        {
            centerButton(button1);
        }
        else if (whichButtons == 2)
        {
            centerButton(button3);
        }
        else if (whichButtons == 4)
        {
            centerButton(button3);
        }
        
        boolean hasButtons = whichButtons != 0;

        // The whole button bar is hidden when no button has text.
        findViewById(R.id.buttonPanel).setVisibility(hasButtons ? View.VISIBLE : View.GONE);
        
        // The spacers depend on which buttons are shown. For example, positive and neutral give
        // 1|4 = 5, which shows only the left spacer, and positive and negative give 3, which shows
        // only the right one. A single button or none leaves the spacers as laid out.
        switch (whichButtons)
        {
        case 1|4:
            findViewById(R.id.leftSpacer).setVisibility(View.VISIBLE);
            findViewById(R.id.rightSpacer).setVisibility(View.GONE);
            break;

        case 1|2:
            findViewById(R.id.leftSpacer).setVisibility(View.GONE);
            findViewById(R.id.rightSpacer).setVisibility(View.VISIBLE);
            break;
        case 2|4:
            findViewById(R.id.leftSpacer).setVisibility(View.GONE);
            findViewById(R.id.rightSpacer).setVisibility(View.VISIBLE);
            break;
        case 1|2|4:
            findViewById(R.id.leftSpacer).setVisibility(View.VISIBLE);
            findViewById(R.id.rightSpacer).setVisibility(View.VISIBLE);
            break;

        }

        return hasButtons;
    }

    /**
     * The listener call and the dismiss are posted as separate messages to the same queue, so the
     * listener always runs before the dialog is dismissed.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        public void onClick(View button)
        {
            int which = 0;
            int id = button.getId();
            if (id == R.id.button1)
            {
                // BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL are -1, -2 and -3, so they
                // never clash with the dismiss code 1.
                which = DialogInterface.BUTTON_POSITIVE;
                if (positiveListener != null)
                    handler.obtainMessage(which, positiveListener).sendToTarget();
            }
            else if (id == R.id.button2)
            {
                which = DialogInterface.BUTTON_NEGATIVE;
                if (negativeListener != null)
                    handler.obtainMessage(which, negativeListener).sendToTarget();
            }
            else if (id == R.id.button3)
            {
                which = DialogInterface.BUTTON_NEUTRAL;
                if (neutralListener != null)
                    handler.obtainMessage(which, neutralListener).sendToTarget();
            }

            // message 1 makes the handler dismiss the dialog
            if (dismissOnClick)
                handler.obtainMessage(1, MessageDialog.this).sendToTarget();
        }
    };

    private void centerButton(Button button)
    {
        // The button must sit in a LinearLayout, because its layout params are cast to
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        button.setLayoutParams(lp);
    }

    /**
     * Builds a single-choice BookList from the items and shows it as the custom view.
     */
    private void setupChoiceList(CharSequence[] items, Drawable[] icons, int checkedItem)
    {
        // A null items array adds no list, but the listener stays stored.
        if (items != null)
        {
            final BookList bl = new BookList(getContext());

            ChoiceList cl = new ChoiceList();
            
            for(int i = 0; i< items.length; ++i) {
                BookItem p = new BookItem();
                // A null entry gives a row with a null name.
                p.name = items[i] != null ? items[i].toString() : null;
                p.icon = icons != null ? icons[i] : null;
                // A checkedItem outside 0 to items.length-1, such as -1, marks no row as selected.
                p.selected = (checkedItem == i); 
                cl.add(p);
            }
            
            bl.setDataModel(cl);

            bl.setListMode(6);
            
            // Only a non-negative index is passed on as the initial selection.
            if (checkedItem >= 0)
                bl.setSelectionItem(checkedItem);
            
            bl.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // A row id other than -1 overrides the position; for example, position 3 with
                    // id 2 selects item 2, while id -1 keeps the position.
                    if (!(id == -1) && !(id == position)) {
                        position = (int) id;
                    }

                    ChoiceList cl = bl.getDataModel();

                    // Every item is reset, so at most the tapped one stays selected.
                    for (int i = 0; i < cl.size(); i++) {
                        BookItem p = cl.get(i);
                        p.selected = (position == i);
                    }

                    // Redraws the list so the new selection shows before the listener runs.
                    bl.refresh();
                    
                    // The listener is called directly rather than through handler, and a list tap
                    // does not dismiss the dialog.
                    if (listItemListener != null)
                        listItemListener.onClick(MessageDialog.this, position);
                }
            });

            // Before the first show this only stores the list, and show() attaches it later.
            setCustomView(bl);
        }
    }

    /**
     * Runs on the Looper of the thread that built the dialog; the what code is either one of the
     * button constants or 1 for dismiss.
     */
    private static final class DialogHandler extends Handler
    {
        private WeakReference<DialogInterface> dialogRef;

        public DialogHandler(DialogInterface dialog)
        {
            // The dialog is held weakly, so get() can return null once it is gone, and the
            // listener then receives null as its dialog.
            dialogRef = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
            case BUTTON1:
            case BUTTON2:
            case BUTTON3:
                ((OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                break;

            // obj carries the dialog to dismiss.
            case 1:
                ((DialogInterface) msg.obj).dismiss();
                break;
            }
        }
    }

    /**
     * A titleId of 0 skips the title, and the cancel button is added only when cancelListener is
     * not null. The OK button is always added; with a null okListener it only dismisses.
     */
    public static void showConfirmDialog(Activity activity, int titleId, int messageId,
            OnClickListener okListener, OnClickListener cancelListener)
    {
        MessageDialog dlg = new MessageDialog(activity);
        if (titleId != 0)
            dlg.setTitle(titleId);
        dlg.setMessage(messageId);
        dlg.setPositiveButton(R.string.ok, okListener);
        if (cancelListener != null)
        {
            dlg.setNegativeButton(R.string.cancel, cancelListener);
        }
        dlg.clearDimFlags();
        dlg.show();
    }

}
