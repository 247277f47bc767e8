/*
 * Drives the GDT module through the ironsrc action names the script uses and checks each reply,
 * the emitted events, the availability list, the GdtConfig values and the banner view. setUp
 * enables the module, then clears the video state and banner kept on the GdtVideoAdvert and
 * GdtBannerAdvert singletons before it starts GleeActivity, so no test sees an ad or view left by
 * another. Time-driven steps, such as a video playing to its end or an ad expiring, are reached by
 * idling the main looper for the RewardVideoAD durations.
 */
package com.dravitia.gleesdk.apiwrapper.gdtadvert;

import static com.dravitia.GleeTestHost.availability;
import static com.dravitia.GleeTestHost.call;
import static com.dravitia.GleeTestHost.count;
import static com.dravitia.GleeTestHost.events;
import static com.dravitia.GleeTestHost.idleFor;
import static com.dravitia.GleeTestHost.setMeta;
import static com.dravitia.GleeTestHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dravitia.core.GleeActivity;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import org.cocos2dx.lib.GleeBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The legacy module, registered over MultiAdvert's actions when the host enables it.
 */
@RunWith(RobolectricTestRunner.class)
public class GdtModulesTest {
	/**
	 * Every rewarded load in this class goes through this action with REWARD, so the tests load
	 * the reward_main placement unless one switches on purpose.
	 */
	static final String LOAD = "ironsrc:IronSource.loadRewardVideoAd";
	static final String REWARD = "{\"placementId\":\"reward_main\"}";

	ActivityController<GleeActivity> activity;

	@Before
	public void setUp() {
		// The singletons keep their values between tests, so the switch and both resets run before
		// start() builds the activity that registers the actions.
		GdtModules.INSTANCE.setEnabled(true);
		GdtVideoAdvert.INSTANCE.resetAdvertState();
		GdtBannerAdvert.INSTANCE.setBanner(null);
		activity = start();
	}

	@Test
	public void initAndAnswerOnlyActions() {
		assertEquals("", call("ironsrc:IronSource.init", "{\"appKey\":\"key\"}"));
		// The app key sent was "key", yet the app id comes from the SDK_GDT_ADVERT_APPID meta
		// value, which wins whenever it is set.
		assertEquals("1101152570", GdtConfig.INSTANCE.getAppid());
		assertEquals("reward_main", GdtConfig.INSTANCE.getRewardVideoADPlacementId());
		assertEquals("banner_main", GdtConfig.INSTANCE.getBannderADPlacementId());
		// Init also asks for permissions, and the test pins the request code that the request is
		// sent with.
		assertEquals(1024, shadowOf(activity.get()).getLastRequestedPermission().requestCode);

		// These actions do nothing but answer; each must still reply with an empty string rather
		// than null.
		for (String action : Arrays.asList("ironsrc:IronSource.shouldTrackNetworkState",
				"ironsrc:IronSource.setAdaptersDebug", "ironsrc:IntegrationHelper.validateIntegration")) {
			assertEquals(action, "", call(action, "{}"));
		}

		// With the meta value removed, a second init falls back to the appKey from the config, so
		// the app id becomes "key".
		setMeta("SDK_GDT_ADVERT_APPID", null);
		call("ironsrc:IronSource.init", "{\"appKey\":\"key\"}");
		assertEquals("key", GdtConfig.INSTANCE.getAppid());
	}

	@Test
	public void rewardedVideo() {
		call("ironsrc:IronSource.init", "{}");
		assertEquals("", call("ironsrc:IronSource.setRewardedVideoListener", "{}"));
		// The first load replies unavailable at once; the ready ad is reported later through the
		// availability list, which holds a single true.
		assertEquals("{\"available\":false}", call(LOAD, REWARD));
		assertEquals("[true]", availability());
		assertEquals("{\"available\":true}", call("ironsrc:IronSource.isRewardedVideoAvailable", "{}"));

		assertEquals("", call("ironsrc:IronSource.showRewardedVideo", "{}"));
		assertEquals(1, events("ironsrc:onRewardedVideoAdOpened").size());
		assertEquals(1, events("ironsrc:onRewardedVideoAdStarted").size());
		// The video's reward, end and close are posted VIDEO_MS after the show, so the clock must
		// move that far before those events exist.
		idleFor(RewardVideoAD.VIDEO_MS);
		assertEquals("reward_main", events("ironsrc:onRewardedVideoAdRewarded").get(0).getJSONObject("params").getString("placementId"));
		assertEquals(1, events("ironsrc:onRewardedVideoAdEnded").size());
		assertEquals(1, events("ironsrc:onRewardedVideoAdClosed").size());
		// The single true grows to true, false, true: the shown ad stops being available and a new
		// load makes one available again.
		assertEquals("[true, false, true]", availability());
	}

	@Test
	public void loadInFlightExpiredAndFailedShow() {
		call("ironsrc:IronSource.init", "{}");
		// This load goes straight to the bridge, and the call that follows comes while that load
		// is still running, so two loads yield only one true.
		GleeBridge.callAction(LOAD, REWARD, 0);
		call(LOAD, REWARD);
		assertEquals("[true]", availability());

		// A loaded ad's expiry is VALID_MS past its load on the elapsedRealtime clock; after that
		// long the check reads false and a second true shows that another ad became available.
		idleFor(RewardVideoAD.VALID_MS);
		assertEquals("{\"available\":false}", call("ironsrc:IronSource.isRewardedVideoAvailable", "{}"));
		assertEquals("[true, true]", availability());

		// The first show plays the fresh ad and sets its shown flag; the second reaches the same
		// ad, so showAD posts error 5002, read back under errorCode.
		call("ironsrc:IronSource.showRewardedVideo", "{}");
		call("ironsrc:IronSource.showRewardedVideo", "{}");
		assertEquals(5002, events("ironsrc:onRewardedVideoAdShowFailed").get(0).getJSONObject("params").getIntValue("errorCode"));
		assertEquals("[true, true, true]", availability());
	}

	@Test
	public void failedLoadForAnEarlierPlacementIsIgnored() throws Exception {
		call("ironsrc:IronSource.init", "{}");
		// The first load stays in flight; its RewardVideoAD is kept so its listener can be fired
		// by hand once the placement has changed.
		GleeBridge.callAction(LOAD, REWARD, 0);
		RewardVideoAD earlier = GdtVideoAdvert.INSTANCE.getRewardVideoAD();
		call(LOAD, "{\"placementId\":\"reward_other\"}");

		// The ad server fails the earlier load after the switch.
		Field listener = RewardVideoAD.class.getDeclaredField("listener");
		listener.setAccessible(true);
		((RewardVideoADListener) listener.get(earlier)).onError(new AdError(5004, "no ad"));
		// The error belongs to the earlier placement, so the current ad stays available and no
		// show-failed event is sent.
		assertEquals("{\"available\":true}", call("ironsrc:IronSource.isRewardedVideoAvailable", "{}"));
		assertEquals(0, events("ironsrc:onRewardedVideoAdShowFailed").size());
	}

	@Test
	public void banner() {
		call("ironsrc:IronSource.init", "{}");
		// The style's y becomes the bottom margin of a banner pinned to the bottom of the content
		// view.
		assertEquals("", call("ironsrc:IronSource.createBanner", "{\"style\":{\"y\":12}}"));
		UnifiedBannerView banner = GdtBannerAdvert.INSTANCE.getBanner();
		assertEquals(activity.get().findViewById(android.R.id.content), banner.getParent());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(Gravity.BOTTOM, params.gravity);
		assertEquals(12, params.bottomMargin);

		assertEquals("", call("ironsrc:banner.setBannerListener", "{}"));
		// The banner reports receive and exposure together on the main looper, giving one loaded
		// and one presented event.
		call("ironsrc:IronSource.loadBanner", "{}");
		assertEquals(1, events("ironsrc:onBannerAdLoaded").size());
		assertEquals(1, events("ironsrc:onBannerAdScreenPresented").size());

		call("ironsrc:banner.setVisibility", "{\"visible\":false}");
		assertEquals(View.INVISIBLE, banner.getVisibility());
		call("ironsrc:banner.setVisibility", "{\"visible\":true}");
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The params object is the one the banner holds, so a new y appears in it with no second
		// lookup.
		call("ironsrc:banner.setBannerStyle", "{\"y\":4}");
		assertEquals(4, params.bottomMargin);
		call("ironsrc:banner.setRefresh", "{\"interval\":20}");
		assertEquals(1, count("GDT", "banner banner_main setRefresh 20"));

		// The banner's own destroy leaves it attached, so detaching it and clearing the singleton
		// are left to the module, as the two null checks show.
		call("ironsrc:IronSource.destroyBanner", "{}");
		assertEquals(1, count("GDT", "banner banner_main destroy"));
		assertNull(GdtBannerAdvert.INSTANCE.getBanner());
		assertNull(banner.getParent());
		// After a destroy, create builds a fresh view instead of reusing the old one.
		call("ironsrc:IronSource.createBanner", "{}");
		assertNotSame(banner, GdtBannerAdvert.INSTANCE.getBanner());
	}

	@Test
	public void bannerDefaultsAndActionsBeforeOne() {
		call("ironsrc:IronSource.init", "{}");
		// With no banner yet, each action must still reply with an empty string; across all five
		// the not-created message is logged just once.
		for (String action : Arrays.asList("ironsrc:IronSource.loadBanner", "ironsrc:banner.setVisibility",
				"ironsrc:banner.setBannerStyle", "ironsrc:banner.setRefresh", "ironsrc:IronSource.destroyBanner")) {
			assertEquals(action, "", call(action, "{}"));
		}
		assertEquals(1, count("ironsrc", "ironsrc:BannerAd not create yet"));

		call("ironsrc:IronSource.createBanner", "{\"style\":{\"y\":12}}");
		// A style without y resets the bottom margin from 12 to 0.
		call("ironsrc:banner.setBannerStyle", "{}");
		assertEquals(0, GdtBannerAdvert.INSTANCE.getBannerLayoutParamas().bottomMargin);
		// A missing visible flag reads as false, which hides the banner.
		call("ironsrc:banner.setVisibility", "{}");
		assertEquals(View.INVISIBLE, GdtBannerAdvert.INSTANCE.getBanner().getVisibility());
	}
}
