package com.free.hot.os.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.data.MemberConfigModel;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.model.nbs.NBSUserInfo;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.recharge.MemberAdapter;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * Membership: the user's membership state and the membership plans the server offers; the chosen
 * plan is paid on the recharge screen (its name and price as the goods).
 */
public class ApplyMemberActivity extends BaseActivity {

    private final List<MemberConfigModel> plans = new ArrayList<MemberConfigModel>();
    private MemberAdapter adapter;
    private TextView stateView;
    private int selected;
    private int balance = -1;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setTitle("开通会员");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);

        stateView = new TextView(this);
        stateView.setPadding(pad, pad, pad, pad);
        layout.addView(stateView);

        ListView list = new ListView(this);
        adapter = new MemberAdapter(this, plans);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
                adapter.updateItems(plans, selected);
                adapter.notifyDataSetChanged();
            }
        });
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button apply = new Button(this);
        apply.setText("立即开通");
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPlan();
            }
        });
        layout.addView(apply);
        setContentView(layout);

        loadPlans();
        loadUser();
    }

    private void loadPlans() {
        ResultCallback callback = new ResultCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onFinished(Object result) {
                plans.clear();
                if (result instanceof List) {
                    plans.addAll((List<MemberConfigModel>) result);
                }
                selected = 0;
                adapter.updateItems(plans, selected);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(NBSError error) {
                showErr(ApplyMemberActivity.this, error);
            }
        };
        KJApplicationInfo.nbsApi.fetchMemberConfig(this, callback, new LoadingDialog(this, true));
    }

    private void loadUser() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onFinished(Object result) {
                if (result instanceof NBSUserInfo) {
                    NBSUserInfo user = (NBSUserInfo) result;
                    balance = user.cashBalance;
                    if (user.vipday > 0) {
                        stateView.setText("会员剩余" + user.vipday + "天"
                                + (user.memberUnuselessTime != null ? "，到期：" + user.memberUnuselessTime : ""));
                    } else {
                        stateView.setText("您还不是会员");
                    }
                }
            }
        };
        KJApplicationInfo.nbsApi.fetchAccountInfo(this, callback, null);
    }

    private void applyPlan() {
        if (selected < 0 || selected >= plans.size()) {
            ToastUtil2.show(this, "请选择会员套餐");
            return;
        }
        MemberConfigModel plan = plans.get(selected);
        RechargeActivity.launch(this, balance, plan.getNcItemName(), plan.getiPrice());
    }
}
