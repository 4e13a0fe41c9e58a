/*
 * Bottom-anchored dialog that lets the user pick an avatar from a four-column grid. onCreate
 * fetches the avatar list through AccountClient, builds the adapter over arrayListViews, then
 * finds the views and attaches the adapter to the RecyclerView. initController needs both the
 * adapter and the views, so it must run after initModule and initView. When the fetch succeeds,
 * entries are appended to that same list, the current avatar is marked, the default image is
 * dropped, and the adapter is refreshed on the UI thread.
 */
package com.free.hot.novel.newversion.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.base.R;
import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.JsonCallback;
import com.free.hot.accountsystem.utils.GridSpacingItemDecoration;
import com.free.hot.novel.newversion.adapter.ChooseHeadAdapter;
import com.free.hot.novel.newversion.adapter.model.UserAvatar;
import com.free.hot.novel.newversion.api.UrlConstants;
import com.zh.base.thread.PrefsHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头像选择
 */
public class ChooseHeadDialog extends Dialog {
    private static final String TAG = "ChooseHeadDialog";

    /**
     * Entries whose URL equals this string are removed from the fetched list, so the default
     * avatar is not offered in the grid.
     */
    public static final String DEFAULT_IMAGE = UrlConstants.serverUrl + "/HeadImages/defalt_1.png";

    private RecyclerView recyclerView;
    private RelativeLayout mParentRl;

    /**
     * This list is given to the adapter. The fetch callback appends to it and then calls
     * notifyDataSetChanged instead of building a new adapter.
     */
    private List<UserAvatar> arrayListViews;
    private Context mContext;
    private ChooseHeadAdapter choosePortraitAdapter;

    public ChooseHeadDialog(Context context) {
        super(context, R.style.BaseDialog);
        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ikan.novel.R.layout.nv_dialog_choosehead);
        initModule();
        initView();
        initController();
    }


    private void initModule() {
        arrayListViews = new ArrayList<>();

        AccountClient.getInstance().fetchAvatar(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    try {
                        // Only a response whose "st" is 1 fills the list. A null response, any
                        // other status or onFailure leaves it as it was. A JSONException, for
                        // example from a missing "dt" array, is printed and can leave the list
                        // partly filled.
                        if (response.optInt("st") == 1) {
                            JSONArray jsonArray = response.getJSONArray("dt");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                UserAvatar userAvatar = new UserAvatar(jsonArray.get(i).toString());
                                // Every entry whose URL equals the saved USER_IMG_URL preference
                                // starts selected, and every other entry is explicitly cleared.
                                if (userAvatar.getImageUrl().equals(PrefsHelper.getInstance().getString("USER_IMG_URL", ""))) {
                                    userAvatar.setSelected(true);
                                } else {
                                    userAvatar.setSelected(false);
                                }
                                arrayListViews.add(userAvatar);
                            }
                            //去掉默认头像
                            Iterator<UserAvatar> it = arrayListViews.iterator();
                            // Removal goes through the iterator so the list can change while it is
                            // walked. String.valueOf compares a null URL as "null" instead of
                            // throwing.
                            while (it.hasNext()) {
                                UserAvatar avatar = it.next();
                                if (String.valueOf(avatar.getImageUrl()).equals(String.valueOf(DEFAULT_IMAGE))) {
                                    it.remove();
                                }
                            }
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The adapter is assigned only after fetchAvatar is called, so
                                    // this check covers a callback that arrives before it exists.
                                    if (choosePortraitAdapter != null) {
                                        choosePortraitAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure() {
            }
        });
        choosePortraitAdapter = new ChooseHeadAdapter(arrayListViews, mContext);

    }


    private void initView() {
        recyclerView = (RecyclerView) findViewById(com.ikan.novel.R.id.recycler_view);
        mParentRl = (RelativeLayout) findViewById(com.ikan.novel.R.id.parent_rl);
    }

    private void initController() {
        // Tapping the outer layout closes the dialog.
        mParentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, 10, true));
        recyclerView.setAdapter(choosePortraitAdapter);
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setAttributes(lp);
    }

}
