/*
 * Lists a user's feedback messages with the replies to them, one row each, with the user's avatar
 * on every row. The constructor works out the avatar URL and its cache file path once. getView
 * then loads the avatar through an AsyncTask, which copies a content URI or downloads a web URL
 * into the cache file and decodes it. The first decoded bitmap is kept in avatarBitmap for all
 * later rows; until it exists, each bound row starts its own load.
 */
package com.free.hot.os.android.ui.uicontrols.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.filetype.FileStorage;
import com.free.hot.os.android.model.UserProfileManageService;
import com.free.hot.os.android.model.data.FeedbackBean;
import com.free.hot.os.android.model.nbs.NBSUserInfo;
import com.free.hot.os.android.net.account.ApiUrls;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.util.AndroidUtils;
import com.free.hot.os.android.util.ListUtil;
import com.free.hot.os.android.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends BaseAdapter {

    /**
     * May be null, which getCount treats as an empty list; getView still needs it non-null.
     */
    private List<FeedbackBean> feedbacks;
    private Context context;
    /**
     * Shared decoded avatar, set on the UI thread by the first load that succeeds.
     */
    private Bitmap avatarBitmap;
    /**
     * Cache file named after the encoded URL; left unset when the profile has no avatar.
     */
    private String avatarPath;
    private String avatarUrl;

    public FeedbackAdapter(Context context, List<FeedbackBean> feedbacks) {
        super();
        this.feedbacks = feedbacks;
        this.context = context;
        loadUserAvatar();
    }

    /**
     * Refreshes the profile when checkStatus asks for it, then reads the avatar from the current
     * profile. An empty avatar maps to a fixed content URI, and a relative one gets the API base
     * URL in front, so "img/a.jpg" becomes BASE_URL followed by "img/a.jpg". Uri.encode escapes
     * slashes and colons, so the whole URL becomes a single file name in the cache directory.
     */
    @SuppressWarnings("unused")
    private void loadUserAvatar() {
        // get user avatar's url
        NBSUserInfo userInfo = null;
        if (UserProfileManageService.currentUserProfile().checkStatus(context)) {
            UserProfileManageService.updateProfile(context, false);
        }
        // userInfo is still null here, so the profile is always read from the current user
        // profile.
        if (null == userInfo) {
            userInfo = UserProfileManageService.currentUserProfile().getCurrentProfile();
        }

        avatarUrl = userInfo.avatar;
        if (StringUtils.isEmpty(avatarUrl)) {
            avatarUrl = "content://com.free.hot/Images/UserAvator/1.jpg";
        }
        else {
            if (!avatarUrl.startsWith("content://") && !avatarUrl.startsWith("http://") && !avatarUrl.startsWith("https://")) {
                avatarUrl = ApiUrls.BASE_URL + avatarUrl;
            }
            avatarPath = BookDataManager.getCacheDir() + "/" + Uri.encode(avatarUrl);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return null == feedbacks ? new ArrayList<FeedbackBean>().size() : feedbacks.size();
    }

    @Override
    public Object getItem(int position) {
        return null == feedbacks ? null : feedbacks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses row views through the ViewHolder stored as the tag, so findViewById runs only for
     * newly inflated rows. Each half of a row is hidden when its text is empty, so feedback with
     * no reply shows only the user's message.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final FeedbackBean feed = feedbacks.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_feedback_kingreader, parent, false);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_ming_avater);
            viewHolder.mineText = (TextView) convertView.findViewById(R.id.tv_mine_feedback);
            viewHolder.replyText = (TextView) convertView.findViewById(R.id.tv_kingreader_reply);
            viewHolder.mineTimeText = (TextView) convertView.findViewById(R.id.tv_mine_feedback_time);
            viewHolder.replyTimeText = (TextView) convertView.findViewById(R.id.tv_kingreader_reply_time);
            viewHolder.mineLayout = (LinearLayout) convertView.findViewById(R.id.llyt_mine_layout);
            viewHolder.replyLayout = (LinearLayout) convertView.findViewById(R.id.llyt_kingreader_layout);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (feed != null) {
            loadAvatar(viewHolder.avatarView);
            viewHolder.mineText.setText(StringUtils.isEmpty(feed.getNvContent()) ? "" : feed.getNvContent());
            viewHolder.replyText.setText(StringUtils.isEmpty(feed.getNvReply()) ? "" : feed.getNvReply());
            viewHolder.mineTimeText.setText(StringUtils.isEmpty(feed.getdCreateDate()) ? "" : feed.getdCreateDate());
            viewHolder.replyTimeText.setText(StringUtils.isEmpty(feed.getdRepDate()) ? "" : feed.getdRepDate());
            viewHolder.replyLayout.setVisibility(StringUtils.isEmpty(feed.getNvReply()) ? View.GONE : View.VISIBLE);
            viewHolder.mineLayout.setVisibility(StringUtils.isEmpty(feed.getNvContent()) ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Once the avatar is decoded it is set directly; before that, each call starts a new task for
     * this view.
     */
    private void loadAvatar(ImageView imageView) {
        if (null == avatarBitmap) {
            new AvatarLoadTask(imageView).execute(avatarUrl, avatarPath);
        }
        else {
            imageView.setImageBitmap(avatarBitmap);
        }
    }

    private class AvatarLoadTask extends AsyncTask<String, Void, Bitmap> {
        public ImageView imageView;

        public AvatarLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * params are the URL and the cache path. A missing cache file is filled from a content URI
         * through the ContentResolver, or downloaded for other URLs only when
         * BookDataManager.canDownload allows it; an existing file is decoded without fetching.
         * Returns null when nothing could be stored or decoded.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            if (!ListUtil.isEmpty(params)) {
                String url = params[0];
                String path = params[1];
                if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(path)) {
                    // map the old avatar URL prefix onto the content scheme
                    url = url.replaceAll("http://com.kingreader.framework", "content://com.free.hot");

                    boolean isAvatarExisting = FileStorage.exists(path);
                    if (!isAvatarExisting && url.startsWith("content://")) {
                        InputStream input = null;
                        try {
                            input = context.getContentResolver().openInputStream(Uri.parse(url));
                            // A missing content entry throws FileNotFoundException, which leaves
                            // isAvatarExisting false, so null is returned.
                            isAvatarExisting = FileStorage.save(input, path, true);
                        }
                        catch (FileNotFoundException ex) {
                        }
                        finally {
                            if (input != null) {
                                try {
                                    input.close();
                                }
                                catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    else if (!isAvatarExisting && BookDataManager.canDownload()) {
                        isAvatarExisting = AndroidUtils.downloadFile(url, path, null);
                    }

                    if (isAvatarExisting) {
                        bitmap = BitmapFactory.decodeFile(params[1]);
                    }
                }
            }
            return bitmap;
        }

        /**
         * Runs on the UI thread, which is where avatarBitmap is written.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            showAvatar(bitmap);
        }

        /**
         * A null bitmap leaves avatarBitmap unset, so later rows retry the load. Every row shows
         * the same avatar, so a view reused for another row before the task ends still gets the
         * right image.
         */
        protected void showAvatar(Bitmap bitmap) {
            if (null != bitmap) {
                avatarBitmap = bitmap;
                if (null != imageView) {
                    if (null != avatarBitmap) {
                        imageView.setImageBitmap(avatarBitmap);
                    }
                }
            }
        }
    }

    /**
     * Row widgets looked up once per inflated view and kept as the row's tag.
     */
    static class ViewHolder {
        ImageView    avatarView;
        TextView     mineText;
        TextView     mineTimeText;
        TextView     replyText;
        TextView     replyTimeText;
        LinearLayout mineLayout;
        LinearLayout replyLayout;
    }

}
