// Stand-in for the GDT (Tencent ads) SDK's banner view: an empty view with no ad server. A load
// succeeds for any placement id that is not empty and is shown at once; setRefresh and destroy
// are logged. Listeners are always called later on the main looper.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
	private final String placementId;
	private final UnifiedBannerADListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UnifiedBannerView(Activity activity, String appId, String placementId, UnifiedBannerADListener listener) {
		super(activity);
		this.placementId = placementId;
		this.listener = listener;
	}

	public void loadAD() {
		if (placementId == null || placementId.isEmpty()) {
			handler.post(() -> listener.onNoAD(new AdError(4001, "placement id is empty")));
			return;
		}
		handler.post(() -> {
			listener.onADReceive();
			listener.onADExposure();
		});
	}

	/**
	 * Seconds between loads; 0 turns refreshing off.
	 */
	public void setRefresh(int refresh) {
		Log.i("GDT", "banner " + placementId + " setRefresh " + refresh);
	}

	/**
	 * Stops what the view still had to report; it stays attached.
	 */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		Log.i("GDT", "banner " + placementId + " destroy");
	}
}
