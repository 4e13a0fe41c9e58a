/*
 * Shows avatar images in a RecyclerView and sends a tapped one to the account service as the
 * user's new portrait. Each row loads its image through ImageLoader and shows a ring when its
 * UserAvatar is marked selected. A tap calls AccountClient.changeUserInfo with the chosen URL
 * along with the current nickname and the saved sex and age. The StatusCallback then does one of
 * three things: it stores the URL and posts a UserChangedEvent, reopens UserInfoActivity with an
 * error toast, or logs the user out and opens LoginActivity.
 */
package com.free.hot.novel.newversion.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.StatusCallback;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.activity.LoginActivity;
import com.free.hot.novel.newversion.activity.UserInfoActivity;
import com.free.hot.novel.newversion.adapter.model.UserAvatar;
import com.free.hot.novel.newversion.image.ImageLoader;
import com.ikan.novel.R;
import com.zh.base.event.UserChangedEvent;
import com.zh.base.thread.PrefsHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseHeadAdapter extends RecyclerView.Adapter {

    /**
     * This must be an Activity, because the failure and completion callbacks cast it to Activity
     * to finish the screen and to run toasts on the UI thread.
     */
    private Context context;
    private List<UserAvatar> avatarItems;

    public ChooseHeadAdapter(List<UserAvatar> avatarItems, Context context) {
        this.avatarItems = avatarItems;
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AvatarHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       return createHolder(parent, viewType);
    }

    /**
     * The row is inflated with a null parent, so layout params on the XML root are not applied.
     */
    public AvatarHolder createHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.nv_item_choose_head, null);
        return new AvatarHolder(view);
    }

    @Override
    public int getItemCount() {
        // avatarItems must be non-null. The constructor keeps the caller's list reference, so the
        // caller's later changes to that list are seen here.
        return avatarItems.size();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void bindHolder(final AvatarHolder holder, final int position) {
        final UserAvatar avatar = avatarItems.get(position);
        // R.color.translate is passed as the fallback resource for this image.
        ImageLoader.loadWithFallback(holder.portraitView, R.color.translate, avatar.getImageUrl());
        // INVISIBLE keeps the ring's space in the layout, unlike GONE, so the row's size does not
        // change with selection.
        if (avatar.isSelected()) {
            holder.circleBgView.setVisibility(View.VISIBLE);
        } else {
            holder.circleBgView.setVisibility(View.INVISIBLE);
        }
        holder.portraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ring appears on the tapped row at once. The model's isSelected flag is not
                // changed here, so a later rebind shows the model's state instead.
                holder.circleBgView.setVisibility(View.VISIBLE);
                // Only the avatar is new. The other profile fields are sent again from current
                // state: nickname from UserManager, sex from the USER_SEX preference (default
                // empty) and age from USER_AGE (default 0).
                AccountClient.getInstance().changeUserInfo(avatar.getImageUrl(), UserManager.getInstance().getNickName(), PrefsHelper.getInstance().getString("USER_SEX", ""),
                        PrefsHelper.getInstance().getInt("USER_AGE", 0), new StatusCallback() {
                            @Override
                            public void onSuccess() {
                                // On success the chosen URL is saved locally and an event is
                                // posted, so other screens can pick up the new avatar.
                                PrefsHelper.getInstance().putString("USER_IMG_URL", avatar.getImageUrl());
                                EventBus.getDefault().post(new UserChangedEvent());

                            }

                            @Override
                            public void onFailure(final String s) {
                                // On failure, UserInfoActivity is started and this screen is
                                // finished, and only then is the toast queued on the UI thread.
                                Intent intent = new Intent(context, UserInfoActivity.class);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                                (((Activity) context)).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty message falls back to the modify_avatar_fail
                                        // string, and any other message is shown as given; s must
                                        // be non-null for equals to be called on it.
                                        if (s.equals("")){
                                            Toast.makeText(context,R.string.modify_avatar_fail,Toast.LENGTH_SHORT).show();
                                        }else{
                                            Toast.makeText(context,s,Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onComplete() {
                                // Completion logs the user out and queues the re-login toast on
                                // the UI thread, then starts LoginActivity and finishes this
                                // screen.
                                UserManager.getInstance().logout();
                                (((Activity) context)).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, R.string.re_login_tips, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                                (((Activity) context)).finish();
                            }
                        });
            }
        });
    }

    /**
     * portraitView shows the image and takes the tap; circleBgView is the selection ring that both
     * bindHolder and the tap handler toggle.
     */
    class AvatarHolder extends RecyclerView.ViewHolder {
        public ImageView portraitView;
        public ImageView circleBgView;

        public AvatarHolder(View view) {
            super(view);
            portraitView = (ImageView) view.findViewById(R.id.chooseportrait_iv);
            circleBgView = (ImageView) view.findViewById(R.id.circle_bg);

        }
    }

}
