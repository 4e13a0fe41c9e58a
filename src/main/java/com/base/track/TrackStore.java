package com.base.track;

import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.RequestParams;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zh.base.thread.NetworkUtils;
import com.zh.base.thread.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class TrackStore {
	private static final String NOVEL_TRACK_NEW = "NOVEL_TRACK_NEW";

	public static void saveTrackList(List<TrackItem> trackList) {
		if (trackList != null && trackList.size() > 0) {
			Gson gson = new Gson();
			String json = gson.toJson(trackList);
			PrefsHelper.getInstance().putString(NOVEL_TRACK_NEW, json);
		}
	}

	public static List<TrackItem> loadTrackList() {
		List<TrackItem> trackList = new ArrayList<TrackItem>();

		String json = PrefsHelper.getInstance().getString(NOVEL_TRACK_NEW, "");
		Gson gson;
		if (json != null) {
			gson = new Gson();
			trackList = gson.fromJson(json, new TypeToken<List<TrackItem>>() {
			}.getType());
		}
		return trackList;

	}
	public static void addReadTime(String bDbId, String time) {
		List<TrackItem> trackList = loadTrackList();

		if (trackList != null) {

			for (int i = 0; i < trackList.size(); i++) {
				if (trackList.get(i).getBookId().equals(bDbId)) {
					String existValue = trackList.get(i).getReadTime();
					if (existValue == null || existValue.equals("")) {
						existValue = "0";
					}

					trackList
							.get(i)
							.setReadTime(
									String.valueOf((Integer
											.valueOf(String.valueOf(existValue))
											+ Integer.valueOf(String
													.valueOf(time)))));
				}
			}
			saveTrackList(trackList);
		}
	}

	public static String getReadTimeSum(String bDbId, String time) {
		String timeSum = time;
		List<TrackItem> trackList = loadTrackList();

		if (trackList != null && trackList.size() != 0) {
			for (int i = 0; i < trackList.size(); i++) {
				if (trackList.get(i).getBookId().equals(bDbId)) {
					String existValue = trackList.get(i).getReadTime();
					if (existValue == null || existValue.equals("")) {
						existValue = "0";
					}
					timeSum = String.valueOf(Integer.valueOf(existValue)
							+ Integer.valueOf(time));
					return timeSum;
				}
			}
		}

		return timeSum;
	}

	public static void clearReadTime(String bDbId) {
		List<TrackItem> trackList = loadTrackList();

		if (trackList != null) {

			for (int i = 0; i < trackList.size(); i++) {
				if (trackList.get(i).getBookId().equals(bDbId)) {
					trackList.get(i).setReadTime("");
				}
			}
			saveTrackList(trackList);
		}
	}

	public static void reportReadTimeOnline(final String bDbId, String time) {
		if (!NetworkUtils.isNetworkAvailable()) {
			// 离线的时候 不上传
			addReadTime(String.valueOf(bDbId), time);
		} else {
			String readTime = getReadTimeSum(String.valueOf(bDbId),time);
			List<Map<String, String>> timeList = new ArrayList<Map<String, String>>();
			Map<String, String> time1 = new HashMap<String, String>();
			time1.put("CreateOn", "");
			time1.put("BookId", String.valueOf(bDbId));
			time1.put("ReadBookTime", readTime);
			timeList.add(time1);
			JSONArray array = new JSONArray(timeList);
			RequestParams params = new RequestParams();
			params.put("", array);
			ApiClient.requestWithParams(ApiUrls.getBookRecordReadTimeStatistics(), params,
					new ResponseCallback() {

						@Override
						public Object parse(String strRespnse) {
							return handleResponse(strRespnse);

						}

						// 上传成功后清除本地累计的阅读时长
						public String handleResponse(String result) {
							clearReadTime(String.valueOf(bDbId));
							String jsonStr = (String) super.parse(result);
							return jsonStr;
						}
					});
		}

	}
	public static void reportReadBook(final long bDbId, String bookCountSum, String time) {
		if (!NetworkUtils.isNetworkAvailable()) {
			// 离线的时候 不上传; the time is kept once, by reportReadTimeOnline, for the next report
		} else {
			String readTime = getReadTimeSum(String.valueOf(bDbId),time);
			List<Map<String, String>> timeList = new ArrayList<Map<String, String>>();
			Map<String, String> time1 = new HashMap<String, String>();
			time1.put("ReadBookCount", bookCountSum);
			time1.put("ReadBookTime", readTime);
			timeList.add(time1);
			JSONArray array = new JSONArray(timeList);
			RequestParams params = new RequestParams();
			params.put("", array);
			ApiClient.requestWithParams(ApiUrls.getUserRecordStatistics(), params,
					new ResponseCallback() {

						@Override
						public Object parse(String strRespnse) {
							return handleResponse(strRespnse);

						}

						public String handleResponse(String result) {
							clearReadTime(String.valueOf(bDbId));
							String jsonStr = (String) super.parse(result);
							return jsonStr;
						}
					});
		}
	}

	public static void recordTrack(final long bDbId, long startTime) {
		Boolean isExist = false;
		String stringStartTime = "0";
		int count = 0;
		List<TrackItem> trackList = loadTrackList();

		if (trackList == null) {
			trackList = new ArrayList<TrackItem>();
		}

		TrackItem item = new TrackItem();
		item.setBookId(String.valueOf(bDbId));
		// 只统计0到24小时之间的阅读时长
		if ((System.currentTimeMillis() - startTime) / 1000 >= 0
				&& (System.currentTimeMillis() - startTime) / 1000 <= 24 * 60 * 60) {
			count = 0;
			item.setReadTime(String.valueOf((System.currentTimeMillis() - startTime) / 1000));
			stringStartTime = String.valueOf((System.currentTimeMillis() - startTime) / 1000);
		} else {
			count = 0;
			item.setReadTime("0");
		}

		for (int i = 0; i < trackList.size(); i++) {

			if (trackList.get(i).getBookId().equals(String.valueOf(bDbId))) {
				isExist = true;
				reportReadBook(bDbId, String.valueOf(count), stringStartTime);
				reportReadTimeOnline(String.valueOf(bDbId), stringStartTime);

				break;
			}
		}
		if (!isExist) {
			reportReadBook(bDbId, String.valueOf(count), stringStartTime);
			reportReadTimeOnline(String.valueOf(bDbId), stringStartTime);
			trackList.add(item);
			saveTrackList(trackList);
		}
	}

}
