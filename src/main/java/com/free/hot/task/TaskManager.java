/*
 * Keeps the daily task list for the signed-in user, fetches it from the task API and later reports
 * finished tasks back. loadTasks fills the shared taskList, adding a header entry before each run
 * of items with the same group tag, and records which user the list belongs to. submitTasks reads
 * that list on a background thread and sends the unfinished ids for one task command. On a
 * confirmed result, markTasksCompleted flags those tasks, resets the reading timer's valve time
 * for reading tasks and shows a reward toast on the main thread.
 */
package com.free.hot.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.free.hot.accountsystem.account.AccountClient;
import com.free.hot.accountsystem.callback.StatusCallback;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.net.ApiCallback;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.RequestParams;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.api.ResponseUtils;
import com.free.hot.novel.newversion.net.model.ApiResponse;
import com.free.hot.task.model.TaskItem;
import com.free.hot.task.reading.ReadingTimer;
import com.google.gson.reflect.TypeToken;
import com.ikan.novel.R;
import com.zh.base.AppContext;
import com.zh.base.callback.ResultCallback;
import com.zh.base.thread.Logger;
import com.zh.base.thread.MainHandler;
import com.zh.base.thread.NetworkUtils;
import com.zh.base.thread.Pair;
import com.zh.base.thread.TextUtil;
import com.zh.base.thread.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TaskManager
 * <p>
 * 总管日常任务的管理类
 * </p>
 */
public class TaskManager {
  private static final TaskManager instance = new TaskManager();
  private List<TaskItem> taskList = new ArrayList<>();
  /**
   * User name the cached list was loaded for. It is null after clear, which forces the next
   * loadTasks call to fetch.
   */
  private String cachedUserId;

  private TaskManager() {}

  public static TaskManager getInstance() {
    return instance;
  }

  public void clear() {
    if (taskList != null) {
      taskList.clear();
    }

    cachedUserId = null;
  }

  public void loadTasks(boolean forceLoad, final ResultCallback<List<TaskItem>> callback) {
    Logger.logRawInfo("main", "requestTaskList=====");
    // The cache is reused only when the load is not forced, the list is not empty and it was
    // loaded for the current user name. A cache belonging to another user is cleared and fetched
    // again.
    if (!forceLoad && taskList != null && taskList.size() > 0) {
      if (!TextUtil.isEmptyOrNull(cachedUserId) && TextUtils.equals(cachedUserId, UserManager
          .getInstance().getUserName())) {
        if (callback != null) {
          callback.onSuccess(taskList);
        }
        return;
      } else {
        clear();
      }
    }

    Logger.logRawInfo("main", "requestTaskList===获取数据==");
    String url = ApiUrls.getTaskInfo();
    ApiCallback<ApiResponse<List<TaskItem>>> callbackNew = new
        ApiCallback<ApiResponse<List<TaskItem>>>(new TypeToken<ApiResponse<List<TaskItem
        >>>() {}.getType()) {
      @Override
      public void onSuccess(ApiResponse<List<TaskItem>> response) {
        super.onSuccess(response);
        if (ResponseUtils.isValid(response)) {
          if (response.data != null) {
            taskList.clear();
            // Starting from an empty tag, a header item is added whenever groupTag differs from
            // the previous item's. For example, tags A, A, B give header A, a1, a2, header B, b1.
            // Items are grouped only when adjacent, and a first item with an empty tag gets no
            // header.
            String tempTag = "";
            for (TaskItem item : response.data) {
              if (TextUtils.equals(tempTag, item.groupTag)) {
                taskList.add(item);
              } else {
                tempTag = item.groupTag;
                TaskItem headItem = new TaskItem();
                headItem.header = true;
                headItem.name = tempTag;
                taskList.add(headItem);
                taskList.add(item);
              }

              //解析任务的附加信息
              item.parseExtra();
              // 阅读任务
              if (item.getTaskCommend() == 103) {
                // parseExtra must run before this check, because taskCommend stays 0 until it
                // does.
                ReadingTimer.getInstance().setValveTime(item.getValveTime());
              } 
            }
          }
          // Also set when data is null, in which case the caller gets the list unchanged from
          // before.
          cachedUserId = UserManager.getInstance().getUserName(); //标志当前的缓存属于哪一个用户
          if (callback != null) {
            callback.onSuccess(taskList);
          }
        } else {
          if (callback != null) {
            callback.onFailure("");
          }
        }
      }
    };
    ApiClient.enqueue(url, callbackNew);
  }

  public void submitTasks(final int taskCommend) {
    if (NetworkUtils.isNetworkAvailable()) {
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
          // Runs off the main thread against the shared list. Nothing is sent when the list is
          // empty or when no unfinished item has the given command.
          if (taskList == null || taskList.size() == 0) {
            return null;
          }
          //这里拿到本次需要提交的任务ID
          List<String> taskIds = new ArrayList<>();
          for (TaskItem item : taskList) {
            if (item != null && item.getTaskCommend() == taskCommend && !item.isCompleted()) {
              taskIds.add(item.taskId);
            }
          }

          if (taskIds.size() == 0) {
            return null;
          }

          try {
            Response response = ApiClient.execute(ApiUrls.finishTask(), new RequestParams()
                .put("tids", formatTaskIds(taskIds)));
            // Success needs an HTTP success and a JSON body whose st and dt are both 1. An empty
            // or unparsable body, or an IOException, leaves the tasks unmarked and is only logged.
            boolean finishResult = false;
            if (response.isSuccessful()) {
              String responseBody = response.body().string();
              if (!TextUtil.isEmptyOrNull(responseBody)) {
                try {
                  JSONObject finishObj = new JSONObject(responseBody);
                  int st = finishObj.optInt("st");
                  int dt = finishObj.optInt("dt");
                  finishResult = (st == 1 && dt == 1);
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }

            //提交成功
            if (finishResult) {
              // taskIds still holds the original ids, so marking matches the local items even
              // though the ids that were sent were rewritten.
              markTasksCompleted(taskIds);
              AccountClient.getInstance().refreshUserInfo((StatusCallback) null);
            }
          } catch (IOException e) {
            e.printStackTrace();
          }

          return null;
        }

        private String formatTaskIds(List<String> taskIds) {
          StringBuffer sb = new StringBuffer();
          for (String taskId : taskIds) {
            Logger.logRawInfo("main", "formatTIds===1==" + taskId);
            taskId = formatTaskId(taskId);
            sb.append(taskId).append(";");
          }

          String taskIdsStr = sb.toString();
          // Drops the trailing separator, so ids x and y become x;y. The list is never empty here
          // because of the size check before the request.
          taskIdsStr = taskIdsStr.substring(0, taskIdsStr.length() - 1);

          Logger.logRawInfo("main", "formatTIds=====" + taskIdsStr);
          return taskIdsStr;
        }

        /**
         * 用4位随机数替换ID的前4位
         */
        private String formatTaskId(String originId) {
          if (TextUtil.isEmptyOrNull(originId) || originId.length() <= 4) {
            return originId;
          }
          // nextInt(7999) yields 0 to 7998, so the prefix is always a four-digit number from 2000
          // to 9998. Ids of four characters or fewer are sent unchanged.
          int prefix = 2000 + new Random().nextInt(7999);//取4位随机数字
          String suffix = originId.substring(4);
          return prefix + suffix;
        }
      }.execute();
    }
  }

  /**
   * Each matched item is marked locally. The toast is posted to the main thread because this runs
   * inside the background task.
   */
  private synchronized void markTasksCompleted(List<String> taskIds) {
    for (TaskItem item : taskList) {
      if (item != null && taskIds.contains(item.taskId)) {
        item.setCompleted(true);
        // 阅读任务
        if (item.getTaskCommend() == 103) {
          ReadingTimer.getInstance().setValveTime(0L);
        }

        // The toast shows the task name with the reward value and unit from getRewardUnit, for
        // example 5 and the VIP unit text when vipDays is 5.
        final Pair<Integer, String> reward = item.getRewardUnit();
        MainHandler.getInstance().post(new Runnable() {
          @Override
          public void run() {
            ToastUtils.show2(AppContext.getContext(), AppContext.getContext().getString(R.string
                    .toast_check_in_task_success, item.name, String.valueOf(reward.first),
                reward.second));
          }
        });
      }
    }
  }
}
