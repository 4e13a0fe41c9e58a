/*
 * Shows the batch downloads as a list. onResume loads the current user's rows from the LitePal
 * database, and a receiver registered in onCreate replaces, inserts or removes rows as broadcasts
 * arrive, until onDestroy. Each row shows a range title, a state line and a bar counting finished
 * plus failed chapters. Its action button sends pause, resume or restart to DownloaderManager,
 * chosen by state, and its delete button asks for deletion. The list changes only through
 * broadcasts or the next onResume, never directly from a click.
 */
package com.zalratec.app.download.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.R;
import com.zalratec.app.download.BatchDownloadInfo;
import com.zalratec.app.download.DownloaderManager;
import com.zalratec.app.permission.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * The current user's batch downloads (BatchDownloadInfo rows, newest first), kept up to date from
 * DownloadService's broadcasts; each row can be paused, resumed, restarted or deleted.
 */
public class DownloadManageActivity extends Activity {

    /**
     * Every action except notify_delete is handled the same way, by putting the info extra in
     * place of the matching row.
     */
    private static final String[] ACTIONS = {
            "DownloadService.notify_state", "DownloadService.notify_progress",
            "DownloadService.notify_error", "DownloadService.notify_start",
            "DownloadService.notify_finish", "DownloadService.notify_delete"};

    /**
     * Backing list of the adapter; the receiver and the lifecycle methods all run on the main
     * thread, so no locking is used.
     */
    private final List<BatchDownloadInfo> tasks = new ArrayList<>();
    private TaskAdapter adapter;
    private TextView emptyView;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the extra is missing; it is compared with each row's savedId.
            long id = intent.getLongExtra("id", -1);
            BatchDownloadInfo info = (BatchDownloadInfo) intent.getSerializableExtra("info");
            // A delete needs only the id; any other action without an info extra is ignored.
            if ("DownloadService.notify_delete".equals(intent.getAction())) {
                removeTask(id);
            } else if (info != null) {
                updateTask(id, info);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_activity_download_manage);
        findViewById(R.id.online_dm_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = (TextView) findViewById(R.id.online_dm_empty);
        ListView listView = (ListView) findViewById(R.id.online_dm_list);
        adapter = new TaskAdapter();
        listView.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        // The service's broadcasts come from this app only.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, which also picks up anything the broadcasts did not carry
        // while the screen was hidden.
        loadTasks();
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate, so the receiver stays active while the
        // activity is paused or stopped.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void loadTasks() {
        // Only rows owned by the current username, newest startTime first; a null result leaves
        // the list empty.
        List<BatchDownloadInfo> list = DataSupport.where("owner = ?", PermissionUtil.getCurrentUsername())
                .order("startTime desc")
                .find(BatchDownloadInfo.class);
        tasks.clear();
        if (list != null) {
            tasks.addAll(list);
        }
        refresh();
    }

    private void updateTask(long id, BatchDownloadInfo info) {
        // Broadcasts about another user's downloads are dropped, matching the owner filter in
        // loadTasks.
        if (!PermissionUtil.getCurrentUsername().equals(info.getOwner())) {
            return;
        }
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).savedId() == id) {
                tasks.set(i, info);
                refresh();
                return;
            }
        }
        // An unknown id is added at the top, where the newest-first query would also place a new
        // download.
        tasks.add(0, info);
        refresh();
    }

    private void removeTask(long id) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).savedId() == id) {
                // Only the first row with that id is removed; an unknown id removes nothing but
                // still refreshes.
                tasks.remove(i);
                break;
            }
        }
        refresh();
    }

    private void refresh() {
        emptyView.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private String stateText(BatchDownloadInfo info) {
        // Done includes failures: 12 finished and 3 failed of 20 shows 15 of 20, while state 10
        // shows finished only, here 12 of 20.
        int done = info.getFinishedCount() + info.getFailedCount();
        int total = info.getTotalCount();
        String text;
        switch (info.getState()) {
            case 2:
                text = getString(R.string.online_dm_state_running, done, total);
                break;
            case 3:
                text = getString(R.string.online_dm_state_waiting);
                break;
            case 4:
                text = getString(R.string.online_dm_state_paused, done, total);
                break;
            case 10:
                text = getString(R.string.online_dm_state_done, info.getFinishedCount(), total);
                break;
            default:
                text = getString(R.string.online_dm_state_queued);
                break;
        }
        if (info.getFailedCount() > 0) {
            text += getString(R.string.online_dm_state_failed, info.getFailedCount());
        }
        return text;
    }

    private class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from savedId, the same id the broadcasts and the manager calls use.
            return tasks.get(position).savedId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Rows are recycled, so every text, the bar and both click listeners are set again on
            // each bind, and nothing from an earlier row remains.
            if (view == null) {
                view = LayoutInflater.from(DownloadManageActivity.this)
                        .inflate(R.layout.online_item_download_task, parent, false);
            }
            final BatchDownloadInfo info = tasks.get(position);
            TextView nameView = (TextView) view.findViewById(R.id.online_dm_item_name);
            TextView stateView = (TextView) view.findViewById(R.id.online_dm_item_state);
            ProgressBar bar = (ProgressBar) view.findViewById(R.id.online_dm_item_bar);
            TextView actionView = (TextView) view.findViewById(R.id.online_dm_item_action);
            View deleteView = view.findViewById(R.id.online_dm_item_delete);

            String name = info.getBookName() == null ? String.valueOf(info.getBookId()) : info.getBookName();
            nameView.setText(getString(R.string.online_dm_range, name, info.getStartIndex(), info.getEndIndex()));
            stateView.setText(stateText(info));
            // Max is at least 1, so a zero total still draws an empty bar; progress counts failed
            // chapters too, matching the state line.
            bar.setMax(Math.max(1, info.getTotalCount()));
            bar.setProgress(info.getFinishedCount() + info.getFailedCount());

            final int state = info.getState();
            // Same split as stateText: 10, shown as done, offers restart; 4, shown as paused,
            // offers resume; every other state offers pause. The click acts on the state captured
            // at bind time.
            if (state == 10) {
                actionView.setText(R.string.online_dm_restart);
            } else if (state == 4) {
                actionView.setText(R.string.online_dm_resume);
            } else {
                actionView.setText(R.string.online_dm_pause);
            }
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloaderManager manager = DownloaderManager.getInstance();
                    if (state == 10) {
                        // The click only asks the manager; the row changes when the resulting
                        // broadcast arrives.
                        manager.restartTask(DownloadManageActivity.this, info.savedId());
                    } else if (state == 4) {
                        manager.resumeTask(DownloadManageActivity.this, info.savedId());
                    } else {
                        manager.pauseTask(DownloadManageActivity.this, info.savedId());
                    }
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion is not confirmed here; the row leaves the list only when
                    // notify_delete comes back.
                    DownloaderManager.getInstance().deleteTask(DownloadManageActivity.this, info.savedId());
                }
            });
            return view;
        }
    }
}
