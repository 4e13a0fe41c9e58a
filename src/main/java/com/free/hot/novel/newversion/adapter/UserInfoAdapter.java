/*
 * Shows the signed-in user's profile as a list of rows in a RecyclerView, followed by a footer
 * row. Clicking a row opens the matching editor: a head-image dialog, a phone-binding or password
 * screen, or a nickname, sex or age dialog. Each edit sends all four profile fields to
 * AccountClient.changeUserInfo. The unchanged fields are read back from PrefsHelper or
 * UserManager. On success the new value is stored locally and a UserChangedEvent is posted, while
 * the completion callback logs the user out and reopens LoginActivity.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.StatusCallback;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.accountsystem.utils.AccountValidator;
import com.free.hot.accountsystem.utils.DimenUtils;
import com.free.hot.novel.newversion.activity.BindPhoneActivity;
import com.free.hot.novel.newversion.activity.ChangePasswordActivity;
import com.free.hot.novel.newversion.activity.LoginActivity;
import com.free.hot.novel.newversion.adapter.model.UserInfoItem;
import com.free.hot.novel.newversion.image.ActivityLauncher;
import com.free.hot.novel.newversion.image.ImageLoader;
import com.free.hot.novel.newversion.ui.dialog.ChooseHeadDialog;
import com.ikan.novel.R;
import com.zh.base.dialog.AgeDialog;
import com.zh.base.dialog.DialogFactory;
import com.zh.base.dialog.NicknameDialog;
import com.zh.base.dialog.SexDialog;
import com.zh.base.dialog.listener.DialogListener;
import com.zh.base.dialog.option.OptionListener;
import com.zh.base.event.UserChangedEvent;
import com.zh.base.thread.Analytics;
import com.zh.base.thread.MainHandler;
import com.zh.base.thread.NetworkUtils;
import com.zh.base.thread.PrefsHelper;
import com.zh.base.thread.TextUtil;
import com.zh.base.thread.listener.ClickListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Renders UserInfoItem rows keyed by strings such as "userIcon" and "userTel", and routes row
 * clicks to the profile editors below.
 */
public class UserInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Row data, indexed by adapter position; the adapter keeps the caller's list rather than
     * copying it.
     */
    private List<UserInfoItem> items;
    /**
     * Posted through MainHandler when the footer view is clicked.
     */
    private Runnable footerAction;
    /**
     * Used for inflation, toasts and launching screens; the sex, age and nickname flows cast it to
     * Activity, so it must be one for those paths.
     */
    private Context context;
    /**
     * Set only when the head-image row is clicked with a network available, so it stays null until
     * then; dismissHeadDialog checks for that.
     */
    private ChooseHeadDialog headDialog;

    /**
     * Stores the list, context and footer callback as given; no view work happens until the
     * RecyclerView asks for holders.
     */
    public UserInfoAdapter(List<UserInfoItem> items, Context context, Runnable footerAction) {
        this.items = items;
        this.footerAction = footerAction;
        this.context = context;
    }

    /**
     * Returns 1001 (footer) for the last position and 1002 (normal row) for the others, but only
     * when the list has at least two entries. With 5 items, position 4 is the footer; with a
     * single item, position 0 is an ordinary row because of the position > 0 test.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1 && position > 0) {
            return 1001;
        } else {
            return 1002;
        }
    }

    /**
     * Inflates the footer layout for type 1001 and the regular row layout for every other type,
     * matching the codes from getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == 1001){
            View view= LayoutInflater.from(context).inflate(R.layout.nv_item_userinfo_footer,parent,false);
            holder = new FooterViewHolder(view);
            return holder;
        }else{
            View view=LayoutInflater.from(context).inflate(R.layout.nv_item_userinfo,parent,false);
            holder = new UserInfoViewHolder(view);
            return holder;
        }
    }

    /**
     * The count comes straight from the backing list, so the footer occupies one of the list's own
     * entries rather than an extra slot.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Fills a recycled row from its item. Each branch sets the visibility of every sub-view,
     * because a reused holder would otherwise keep the icon, arrow or red dot from whatever row it
     * showed before.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UserInfoItem item = items.get(position);
        // A hidden item binds nothing, so its holder keeps its current contents and gets no new
        // click listener.
        if(!item.hidden){
            // Only the five keys below get special layouts; any other key, such as "nickName" or
            // "userPassword", falls to the default branch.
            switch(item.getKey()){
                case "userIcon":
                    ((UserInfoViewHolder)holder).arrowView.setVisibility(View.VISIBLE);
                    ((UserInfoViewHolder) holder).iconView.setVisibility(View.VISIBLE);
                    ((UserInfoViewHolder) holder).infoView.setVisibility(View.INVISIBLE);
                    ((UserInfoViewHolder) holder).redDotView.setVisibility(View.GONE);
                    // An empty URL skips loading and leaves whatever image the view already holds;
                    // a null URL would throw here.
                    if(!item.getIconUrl().equals("")){
                        ImageLoader.loadUrl(item.getIconUrl(), ((UserInfoViewHolder) holder).iconView);
                    }
                    // The avatar row is made taller (72dp) than the other rows so that the image
                    // fits.
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,DimenUtils.dpToPx(72));
                    ((UserInfoViewHolder) holder).itemLayout.setLayoutParams(params1);
                    break;
                case "userTel":
                    ((UserInfoViewHolder) holder).arrowView.setVisibility(View.VISIBLE);
                    ((UserInfoViewHolder) holder).infoView.setVisibility(View.VISIBLE);
                    ((UserInfoViewHolder) holder).iconView.setVisibility(View.INVISIBLE);
                    // The red dot appears only while the stored flag is still true (it defaults to
                    // true when unset) and UserManager's phone number fails AccountValidator. A
                    // user with a valid bound phone never sees it.
                    if(PrefsHelper.getInstance().getBoolean("USER_IS_SHOW_RED_DOT",true) && !AccountValidator.isValidPhone(UserManager.getInstance().getPhoneNumber())){
                        ((UserInfoViewHolder) holder).redDotView.setVisibility(View.VISIBLE);
                    }else{
                        ((UserInfoViewHolder) holder).redDotView.setVisibility(View.GONE);
                    }
                    ((UserInfoViewHolder) holder).infoView.setText(item.getValue());
                    break;

                // The account row has no arrow, because its click only records an analytics event
                // and opens nothing.
                case "userName":
                    ((UserInfoViewHolder)holder).infoView.setVisibility(View.VISIBLE);
                    ((UserInfoViewHolder) holder).iconView.setVisibility(View.INVISIBLE);
                    ((UserInfoViewHolder) holder).arrowView.setVisibility(View.GONE);
                    ((UserInfoViewHolder) holder).redDotView.setVisibility(View.GONE);
                    ((UserInfoViewHolder) holder).infoView.setText(item.getValue());
                    // Pins the value text to the right edge, centred vertically, with a 12dp right
                    // margin, replacing the params from the row layout.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.setMargins(0,0,DimenUtils.dpToPx(12),0);
                    ((UserInfoViewHolder) holder).infoView.setLayoutParams(params);
                    break;

                case "userSex":
                    ((UserInfoViewHolder)holder).arrowView.setVisibility(View.VISIBLE);
                    ((UserInfoViewHolder) holder).infoView.setVisibility(View.VISIBLE);
                    ((UserInfoViewHolder) holder).iconView.setVisibility(View.INVISIBLE);
                    ((UserInfoViewHolder) holder).redDotView.setVisibility(View.GONE);
                    ((UserInfoViewHolder) holder).infoView.setText(item.getValue());
                    break;

                case "userAge":
                    ((UserInfoViewHolder)holder).arrowView.setVisibility(View.VISIBLE);
                    ((UserInfoViewHolder) holder).infoView.setVisibility(View.VISIBLE);
                    ((UserInfoViewHolder) holder).iconView.setVisibility(View.INVISIBLE);
                    ((UserInfoViewHolder) holder).redDotView.setVisibility(View.GONE);
                    ((UserInfoViewHolder) holder).infoView.setText(item.getValue());
                    break;

                // Generic text row: title plus value with an arrow, no icon and no red dot.
                default:
                    ((UserInfoViewHolder) holder).arrowView.setVisibility(View.VISIBLE);
                    ((UserInfoViewHolder) holder).infoView.setVisibility(View.VISIBLE);
                    ((UserInfoViewHolder) holder).iconView.setVisibility(View.INVISIBLE);
                    ((UserInfoViewHolder) holder).redDotView.setVisibility(View.GONE);
                    ((UserInfoViewHolder) holder).infoView.setText(item.getValue());
                    break;
            }

            ((UserInfoViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleItemClick(item.getKey());
                }
            });
            ((UserInfoViewHolder) holder).titleView.setText(item.getTitle());
        }
    }

    /**
     * Every branch first records the click under its label; most then check the network and toast
     * R.string.not_network instead of opening an editor when offline. Keys with no case, such as
     * "userName" beyond its analytics call, do nothing further.
     */
    private void handleItemClick(String key){
        switch (key) {
            case "userIcon":
                Analytics.getInstance().trackClickUserInfo("修改头像");
                // checkNetworkAndReport is given this class name as its tag; a false result means
                // no editor is shown.
                if (!NetworkUtils.checkNetworkAndReport("UserInfoAdapter")) {
                    Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
                } else {
                    headDialog = new ChooseHeadDialog(context);
                    headDialog.show();
                }
                break;
            case "userTel":
                Analytics.getInstance().trackClickUserInfo("绑定手机");
                // Binding is decided from the PHONE_NUMBER preference, not from UserManager as in
                // the red-dot check. Any non-empty stored number blocks the bind screen with a
                // toast saying the phone is already bound.
                String phoneNumber = PrefsHelper.getInstance().getString("PHONE_NUMBER","");
                if (!TextUtil.isEmptyOrNull(phoneNumber)){
                    Toast.makeText(context, "您已经绑定了手机号码！", Toast.LENGTH_SHORT).show();
                }else{
                    if (!NetworkUtils.checkNetworkAndReport("UserInfoAdapter")) {
                        Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, BindPhoneActivity.class);
                        ActivityLauncher.start(context, intent);
                    }
                }

                break;
            // This key has no matching case in onBindViewHolder, so its row is drawn by the
            // default branch there.
            case "nickName":
                Analytics.getInstance().trackClickUserInfo("修改昵称");
                if (!NetworkUtils.checkNetworkAndReport("UserInfoAdapter")) {
                    Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
                } else {
                    modifyNickname();
                }
                break;
            case "userAge":
                Analytics.getInstance().trackClickUserInfo("修改年龄");
                if (!NetworkUtils.checkNetworkAndReport("UserInfoAdapter")) {
                    Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
                } else {
                    modifyAge();
                }
                break;
            case "userName":
                Analytics.getInstance().trackClickUserInfo("我的账号");
                break;
            case "userSex":
                Analytics.getInstance().trackClickUserInfo("修改性别");
                if (!NetworkUtils.checkNetworkAndReport("UserInfoAdapter")) {
                    Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
                } else {
                    modifySex();
                }
                break;
            case "userPassword":
                Analytics.getInstance().trackClickUserInfo("修改密码");
                if (!NetworkUtils.checkNetworkAndReport("UserInfoAdapter")) {
                    Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, ChangePasswordActivity.class);
                    ActivityLauncher.start(context, intent);
                }
                break;
        }
    }

    /**
     * Opens the nickname input dialog (factory type 5) and submits the edited name when the user
     * confirms; cancel does nothing.
     */
    private void modifyNickname(){
        final NicknameDialog dialog = (NicknameDialog) DialogFactory.create(5);
        dialog.attach(context);
        dialog.getController().setListener(new DialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // All spaces are stripped before validation, so "ab cd" is checked and sent as
                // "abcd".
                final String nickName = dialog.getController().getInputView().getText().toString().replace(" ","");
                // More than 12 characters after stripping is rejected with a toast and no request;
                // exactly 12 is accepted.
                if(nickName.length() > 12){
                    Toast.makeText(context, R.string.nickname_length_not_enough, Toast.LENGTH_SHORT).show();
                }else{
                    // A name that becomes empty after stripping, for example "   ", is rejected
                    // with the nickname_not_right toast.
                    if(!TextUtil.isEmptyOrNull(nickName)){
                        // The head image, sex and age are resent from preferences, defaulting to
                        // "" and 0 when absent, so that only the nickname changes.
                        AccountClient.getInstance().changeUserInfo(PrefsHelper.getInstance().getString("USER_IMG_URL", ""),
                                nickName,
                                PrefsHelper.getInstance().getString("USER_SEX", ""),
                                PrefsHelper.getInstance().getInt("USER_AGE", 0), new StatusCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // The new name goes to UserManager, and the event lets
                                        // subscribers redraw the profile.
                                        UserManager.getInstance().setNickName(nickName);
                                        EventBus.getDefault().post(new UserChangedEvent());
                                    }

                                    @Override
                                    public void onFailure(final String message) {
                                       ((Activity)context).runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               // An empty failure message is replaced by the
                                               // generic network-exception text; otherwise the
                                               // server's message is shown.
                                               if(message.equals("")){
                                                   Toast.makeText(context, context.getString(R.string.not_network_excption), Toast.LENGTH_SHORT).show();
                                               }else{
                                                   Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                               }
                                           }
                                       });
                                    }

                                    @Override
                                    public void onComplete() {
                                        // Completion always logs out and sends the user to
                                        // LoginActivity, finishing the current screen. Only the
                                        // toast is marshalled to the UI thread.
                                        UserManager.getInstance().logout();
                                        ((Activity)context).runOnUiThread(new Runnable(){
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, R.string.re_login_tips, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        context.startActivity(intent);
                                        ((Activity)context).finish();
                                    }
                        });
                    }else{
                        Toast.makeText(context, R.string.nickname_not_right, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Safe to call whether or not the head-image dialog was ever created; it only dismisses an
     * existing one.
     */
    public void dismissHeadDialog(){
        if(headDialog != null){
            headDialog.dismiss();
        }
    }

    /**
     * Opens the sex picker (factory type 7), and a selected option triggers an immediate save.
     */
    private void modifySex(){
        SexDialog sexDialog = (SexDialog) DialogFactory.create(7);
        sexDialog.attach(context);
        sexDialog.getController().setOptionListener(new OptionListener() {
            @Override
            public void onOptionSelected(int position) {
                // Position 0 is saved as "1" and position 1 as "0"; any other position is ignored
                // and nothing is sent.
                switch (position){
                    case 0:
                        saveSex((Activity)context,"1");
                        break;
                    case 1:
                        saveSex((Activity)context,"0");
                        break;
                }
            }
        });
        sexDialog.show();
    }

    /**
     * Resends the stored image URL, UserManager's nickname and stored age together with the new
     * sex value.
     */
    private void saveSex(final Activity activity, final String sex){
        AccountClient.getInstance().changeUserInfo(PrefsHelper.getInstance().getString("USER_IMG_URL", ""),
                UserManager.getInstance().getNickName(),
                sex,
                PrefsHelper.getInstance().getInt("USER_AGE", 0),
                new StatusCallback() {
                    @Override
                    public void onSuccess() {
                        // The new sex value is persisted only after the server reports success, so
                        // later requests from saveAge or modifyNickname carry it.
                        PrefsHelper.getInstance().putString("USER_SEX", sex);
                        EventBus.getDefault().post(new UserChangedEvent());
                    }

                    @Override
                    public void onFailure(final String message) {
                        activity.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                // As in the nickname flow, an empty message falls back to
                                // R.string.not_network_excption.
                                if(message.equals("")){
                                    Toast.makeText(activity, activity.getString(R.string.not_network_excption), Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        // Same ending as the other edits: logout, a re-login toast on the UI
                        // thread, then LoginActivity replaces this activity.
                        UserManager.getInstance().logout();
                        activity.runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.re_login_tips, Toast.LENGTH_SHORT).show();
                            }
                        });
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });
    }

    /**
     * Opens the age picker (factory type 6), and a selected option is saved at once.
     */
    private void modifyAge(){
        AgeDialog ageDialog = (AgeDialog) DialogFactory.create(6);
        ageDialog.attach(context);
        ageDialog.getController().setOptionListener(new OptionListener() {
            @Override
            public void onOptionSelected(int position) {
                // Maps option positions to fixed ages: 0 to 12, 1 to 23, 2 to 31. Positions beyond
                // 2 send nothing.
                switch (position){
                    case 0:
                        saveAge((Activity)context, 12);
                        break;
                    case 1:
                        saveAge((Activity)context, 23);
                        break;
                    case 2:
                        saveAge((Activity)context, 31);
                        break;
                }
            }
        });
        ageDialog.show();
    }

    /**
     * Gathers the other three profile fields before the request so that only the age differs from
     * what is stored.
     */
    private void saveAge(final Activity activity,final int age){
        // An absent image URL or sex is sent as an empty string.
        String imgUrl = PrefsHelper.getInstance().getString("USER_IMG_URL", "");
        String nickName = UserManager.getInstance().getNickName();
        String sex = PrefsHelper.getInstance().getString("USER_SEX", "");
        AccountClient.getInstance().changeUserInfo(imgUrl, nickName, sex, age, new StatusCallback() {
            @Override
            public void onSuccess() {
                // The stored age is updated on success, so the nickname and sex flows resend this
                // value.
                PrefsHelper.getInstance().putInt("USER_AGE", age);
                EventBus.getDefault().post(new UserChangedEvent());
            }

            @Override
            public void onFailure(final String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(message.equals("")){
                            Toast.makeText(activity, activity.getString(R.string.not_network_excption), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onComplete() {
                UserManager.getInstance().logout();
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.re_login_tips, Toast.LENGTH_SHORT).show();
                    }
                });
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    /**
     * Caches the row's sub-views once per holder, so binding avoids repeated findViewById lookups.
     */
    class UserInfoViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        TextView infoView;
        ImageView arrowView;
        ImageView redDotView;
        RelativeLayout itemLayout;

        public UserInfoViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_tv);
            iconView = (ImageView) itemView.findViewById(R.id.icon_iv);
            infoView = (TextView) itemView.findViewById(R.id.info_tv);
            arrowView = (ImageView) itemView.findViewById(R.id.arrow_iv);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_rl);
            redDotView = (ImageView) itemView.findViewById(R.id.red_dot);
        }
    }

    /**
     * Footer row with no bound data; its only behaviour is the click listener set in the
     * constructor.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
            // The listener is attached once, when the holder is created, so it survives recycling
            // without rebinding.
            itemView.setOnClickListener(new ClickListener(){
                @Override
                public void onViewClick(View v) {
                    // Posts footerAction to the main handler instead of calling it directly. It
                    // therefore runs on a later pass of the main loop, after the click handling
                    // returns.
                    MainHandler.getInstance().post(footerAction);
                }
            });
        }
    }
}
