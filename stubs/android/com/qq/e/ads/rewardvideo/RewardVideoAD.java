// Stand-in for the GDT (Tencent ads) SDK's rewarded video: no ad server and no player. A load
// succeeds for any placement id that is not empty, a shown video plays for VIDEO_MS and is watched
// to its end, and an ad shows once. Listeners are always called later on the main looper.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
	public static final long CACHE_MS = 500;
	public static final long VIDEO_MS = 15000;
	public static final long VALID_MS = 30 * 60 * 1000;

	private final String placementId;
	private final RewardVideoADListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long expireTimestamp;
	private boolean shown;

	public RewardVideoAD(Context context, String appId, String placementId, RewardVideoADListener listener) {
		this.placementId = placementId;
		this.listener = listener;
	}

	public void loadAD() {
		if (placementId == null || placementId.isEmpty()) {
			handler.post(() -> listener.onError(new AdError(4001, "placement id is empty")));
			return;
		}
		expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
		handler.post(listener::onADLoad);
		handler.postDelayed(listener::onVideoCached, CACHE_MS);
	}

	public void showAD() {
		if (shown) {
			handler.post(() -> listener.onError(new AdError(5002, "ad already shown")));
			return;
		}
		shown = true;
		handler.post(() -> {
			listener.onADShow();
			listener.onADExpose();
		});
		handler.postDelayed(() -> {
			listener.onReward();
			listener.onVideoComplete();
			listener.onADClose();
		}, VIDEO_MS);
	}

	/**
	 * On the elapsedRealtime clock.
	 */
	public long getExpireTimestamp() {
		return expireTimestamp;
	}
}
