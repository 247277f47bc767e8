/*
 * Posts JSON reports built from device and app details to HTTP endpoints through OkHttp. init
 * stores the base URLs, app id and test flag in static fields that every later call reads, so it
 * must run first. commitActivation posts one activation record and retries on failure, while
 * commitLog adds app and device details to an event and posts it once. The online timer counts
 * seconds and reports them through logLongValueEvent at intervals that double up to a cap.
 */
package com.dravitia.core;

import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StatsReporter {

	static String logUrlBase;
	static String activationUrlBase;
	static String appId;

	/**
	 * When true, the flag is added to each payload, and the AppsFlyerSDK bridge handlers and log
	 * methods return without reporting.
	 */
	public static boolean logTest = false;

	static Timer onlineTimer;
	static boolean onlineLoopRunning;
	static int onlineSecondsSinceReport;
	static int totalOnlineSeconds;
	/**
	 * -1 means the interval is not computed yet; startOnlineTimer fills each one only while it is
	 * still -1, so a later start keeps the interval reached so far.
	 */
	static int reportInterval = -1;// seconds
	static int maxReportInterval = -1; // seconds

	/**
	 * A null or empty url leaves every field unset, so commitLog later returns early.
	 * A null or empty activationUrl is kept as it is, so commitActivation later returns early.
	 */
	public static void init(String url, String aid, boolean iLogTest, String activationUrl){
		if(null == url || url.compareTo("") == 0){
			return;
		}
		logUrlBase = url;
		// The trailing slash lets path suffixes such as log/commonCommit be appended directly.
		if (!logUrlBase.endsWith("/")) {
			logUrlBase += "/";
		}
		activationUrlBase = activationUrl;
		if (activationUrlBase != null && activationUrlBase.compareTo("") != 0 && !activationUrlBase.endsWith("/")) {
			activationUrlBase += "/";
		}
		appId = aid;
		logTest = iLogTest;
	}

	public static void commitActivation() {
		if(activationUrlBase == null || activationUrlBase.compareTo("") == 0){
			return;
		}
		final String activationBase = activationUrlBase;
		// 请求体: { appId, logTest(可选), data: { installTime, clientSystemInfo } }
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		data.put("installTime",GleeCore.getInstallTime());
		JSONObject clientSystemInfo = getClientSystemInfo();
		data.put("clientSystemInfo",clientSystemInfo);

		json.put("appId",appId);
		if(StatsReporter.logTest){
			json.put("logTest",StatsReporter.logTest);
		}
		json.put("data", data);

		final String content = json.toJSONString();
		Log.d("commitActive", content);
		// The Runnable runs at once on the calling thread and only enqueues the request. Keeping
		// it as an object lets the failure path run it again through self.
		new Runnable(){
			@Override
			public void run() {
				final Runnable self = this;
				OkHttpClient client = new OkHttpClient();

				Request request = new Request.Builder()
						.url(activationBase + "user/activation")
						.post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"),content))
						.build();
				client.newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						Log.d("logcommit","fail");

						// 失败后 5 秒重试
						GleeCore.getInstance().mAct.runOnUiThreadSafe(new Runnable() {
							@Override
							public void run() {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										self.run();
									}
								}, 5000);
							}
						});

					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						Log.d("logcommit",response.code() + " " + response.message() + " " + response.headers().toString() + " "+response.body().string());
					}
				});
			}
		}.run();

	}

	/**
	 * Built fresh on each call, so t is the time of that call.
	 */
	public static JSONObject getClientSystemInfo(){
		JSONObject clientSystemInfo = new JSONObject();
		clientSystemInfo.put("brand", GleeCore.getBrand());
		clientSystemInfo.put("deviceId",GleeCore.getDeviceId());
		clientSystemInfo.put("gameDeviceId",GleeCore.getGameDeviceId());
		clientSystemInfo.put("model", GleeCore.getModel());
		clientSystemInfo.put("versionName", GleeCore.getVersionName());
		clientSystemInfo.put("versionCode", GleeCore.getVersionCode());
		clientSystemInfo.put("channel", GleeCore.getChannel());
		clientSystemInfo.put("country",GleeCore.getCountry());
		clientSystemInfo.put("t",System.currentTimeMillis());
		clientSystemInfo.put("installTime",GleeCore.getInstallTime());
		clientSystemInfo.put("imei",GleeCore.getIMEI());

		// platform
		String platform = "android";
		clientSystemInfo.put("platform",platform);
		clientSystemInfo.put("packageName",GleeCore.getPackageName());
		clientSystemInfo.put("packageTag",GleeCore.getPackageTag());

		return clientSystemInfo;
	}

	/**
	 * Adds the fields below to the caller's eventData in place, overwriting keys with the same
	 * names, then nests it under data. It makes one asynchronous post and does not retry.
	 */
	public static void commitLog(JSONObject eventData){
		if(StatsReporter.logUrlBase == null){
			return;
		}

		// 事件数据补充 appId、isNewInstall、logTest(可选)、installTime、systemInfo
		eventData.put("appId", StatsReporter.appId);
		eventData.put("isNewInstall", GleeCore.isNewInstall());

		if (StatsReporter.logTest) {
			eventData.put("logTest", StatsReporter.logTest);
		}

		eventData.put("installTime", GleeCore.getInstallTime());
		JSONObject clientSystemInfo = getClientSystemInfo();
		eventData.put("systemInfo",clientSystemInfo);

		JSONObject root = new JSONObject();
		root.put("point", 404);
		root.put("data", eventData);
		// The root t is the send time, separate from the t inside systemInfo.
		root.put("t", System.currentTimeMillis());

		final String content = root.toJSONString();
		Log.d("logcommit", content);
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder()
				.url(StatsReporter.logUrlBase + "log/commonCommit")
				.post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"),content))
				.build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("logcommit","fail");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d("logcommit",response.code() + " " + response.message() + " " + response.headers().toString() + " "+response.body().string());
			}
		});
	}

	/**
	 * 上报带名称的事件 (eventId 1)
	 */
	public static void logNamedEvent(int idx, String eventName) {
		JSONObject eventData = new JSONObject();
		eventData.put("eventId", 1);
		eventData.put("index", idx);
		eventData.put("eventName", eventName);
		commitLog(eventData);
	}

	public static void logLongValueEvent(int val){
		JSONObject eventData = new JSONObject();
		eventData.put("eventId", 10);
		eventData.put("eventLongValue", val);
		commitLog(eventData);
	}


	/**
	 * With a loop time of 10, maxReportInterval is 600 and reportInterval is 600/16 = 37. Reports
	 * then come after 37, 74, 148, 296 and 592 counted seconds, and every 600 after that. A loop
	 * time of 1 gives 60/16 = 3, which is raised to the floor of 5.
	 */
	public static void startOnlineTimer() {
		if (GleeCore.getOnlineLoopTime() == 0) {
			Log.d("logcommit", "onlineLoopTime is 0");
			return;
		}
		onlineLoopRunning = true;
		if (maxReportInterval == -1)
			maxReportInterval = (int) (GleeCore.getOnlineLoopTime() * 60);
		if (reportInterval == -1)
		{
			reportInterval = maxReportInterval / 16;
			if (reportInterval < 5)
				reportInterval = 5;
		}
		// The Timer is created once and never replaced, so after stopOnlineTimer a new start only
		// resumes the same task. It first ticks at 500 ms, then every second.
		if (onlineTimer == null) {
			onlineTimer = new Timer();
			onlineTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (!onlineLoopRunning)
						return;
					onlineSecondsSinceReport += 1;
					totalOnlineSeconds += 1;
					// 上报间隔逐次翻倍, 直到最大间隔
					if (onlineSecondsSinceReport >= reportInterval) {
						reportInterval = Math.min(maxReportInterval, reportInterval * 2);
						// The count is sent before the reset, so the event carries the full number
						// of seconds.
						logLongValueEvent(onlineSecondsSinceReport);
						onlineSecondsSinceReport = 0;
					}
				}
			}, 500, 1000);
		}
	}

	/**
	 * Only pauses counting: the Timer keeps firing and the counters keep their values.
	 */
	public static void stopOnlineTimer() {
		onlineLoopRunning = false;
	}
}
