/*
 * Holds one task as Gson parses it from the task API's short keys, plus fields derived locally.
 * parseExtra reads the command, mission id and valve time from the op JSON string and splits the
 * button text. The getters return the cached parts, and getRewardUnit picks which reward to
 * display.
 */
package com.free.hot.task.model;

import com.google.gson.annotations.SerializedName;
import com.ikan.novel.R;
import com.zh.base.AppContext;
import com.zh.base.thread.Pair;
import com.zh.base.thread.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TaskItem
 * <p>
 * 单个任务所对应的实体类
 * <p/>
 */
public class TaskItem {
  /**
   * Mapped from the id key but used as a completion flag: 1 means completed, and any other value
   * means not completed.
   */
  @SerializedName("id")
  private int completed;

  @SerializedName("na")
  public String name;

  @SerializedName("ds")
  public String description;

  @SerializedName("vd")
  public int vipDays;

  @SerializedName("rc")
  public int rewardCount;

  @SerializedName("gc")
  public int goldCount;

  @SerializedName("bt")
  public String buttonText;

  @SerializedName("op")
  public String extraJson;

  @SerializedName("tid")
  public String taskId;

  @SerializedName("gt")
  public String groupTag;

  /**
   * Filled only by parseExtra, so these stay 0 until it runs.
   */
  private int taskCommend;
  private int missionId;
  private int valveTime;

  /**
   * True only for the group header entries TaskManager builds; those entries carry just a name.
   */
  public boolean header = false;

  private String firstPart, secondPart;

  public TaskItem() {
  }
  
  public String getFirstPart() {
    if ( TextUtil.isEmptyOrNull(buttonText)) {
      return "";
    }
    
    if (!TextUtil.isEmptyOrNull(firstPart)) {
      return firstPart;
    }
    // Splitting on ; gives the parts, so Go;Done yields Go and Done. The result is cached in
    // firstPart.
    String[] array = buttonText.split(";");
    if (array.length > 0) {
      firstPart = array[0];
    }

    return firstPart;
  }

  public String getSecondPart() {
    if ( TextUtil.isEmptyOrNull(buttonText)) {
      return "";
    }
    if (!TextUtil.isEmptyOrNull(secondPart)) {
      return secondPart;
    }
    String[] array = buttonText.split(";");
    // With a single part, such as Go, secondPart stays null, and null is returned rather than an
    // empty string.
    if (array.length > 1) {
      secondPart = array[1];
    }

    return secondPart;
  }

  public int getMissionId() {
    return missionId;
  }

  public int getTaskCommend() {
    return taskCommend;
  }

  public int getValveTime() {
    return valveTime;
  }

  public boolean isCompleted() {
    return this.completed == 1;
  }

  public void setCompleted(boolean completed) {
    this.completed = completed ? 1 : 0;
  }

  /**
   * 对这个Task进行拆分
   */
  public void parseExtra() {
    if (!TextUtil.isEmptyOrNull(this.extraJson)) {
      try {
        JSONObject jsonObject = new JSONObject(this.extraJson);
        // Missing keys read as 0 through optInt. Malformed JSON is only logged and leaves earlier
        // values in place.
        taskCommend = jsonObject.optInt("taskCommend");
        missionId = jsonObject.optInt("mId");
        valveTime = jsonObject.optInt("valveTime");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    if (!TextUtil.isEmptyOrNull(buttonText)) {
      String[] array = buttonText.split(";");
      // The parts are set here only when at least two are present; otherwise the getters split the
      // text on demand.
      if (array.length >= 2) {
        firstPart = array[0];
        secondPart = array[1];
      }
    }
  }

  /**
   * 转换成对应的奖励方式和单位
   */
  public Pair<Integer, String> getRewardUnit() {
    int v = 0;
    String u = "";
    // VIP days take priority over reward count, which takes priority over gold. When all three are
    // 0 the pair is 0 with an empty unit.
    if (vipDays > 0) {
      v = vipDays;
      u = AppContext.getContext().getString(R.string.check_in_task_add_unit_vip);
    } else if (rewardCount > 0) {
      v = rewardCount;
      u = AppContext.getContext().getString(R.string.check_in_task_add_unit_rc);
    } else if (goldCount > 0) {
      v = goldCount;
      u = AppContext.getContext().getString(R.string.check_in_task_add_unit_gc);
    }
    return new Pair<Integer, String>(v, u);
  }
}
