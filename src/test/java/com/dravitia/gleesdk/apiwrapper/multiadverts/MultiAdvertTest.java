/*
 * Checks the GDT path that the advertPlatformSelect action sets up, driving rewarded video and
 * banners through the ironsrc action names and reading back replies, events, the availability list
 * and the GdtConfigsV2 values. setUp empties MultiAdvert's map of initialised modules before
 * starting GleeActivity and then selects gdtadvert, so every test begins with a freshly
 * initialised module. Unlike the legacy module, these actions reply "{}" where there is nothing to
 * return. Banners are found as the last child of the activity's content view.
 */
package com.dravitia.gleesdk.apiwrapper.multiadverts;

import static com.dravitia.GleeTestHost.availability;
import static com.dravitia.GleeTestHost.call;
import static com.dravitia.GleeTestHost.count;
import static com.dravitia.GleeTestHost.events;
import static com.dravitia.GleeTestHost.idle;
import static com.dravitia.GleeTestHost.idleFor;
import static com.dravitia.GleeTestHost.setMeta;
import static com.dravitia.GleeTestHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravitia.core.GleeActivity;
import com.dravitia.gleesdk.apiwrapper.gdtadvertv2.GdtConfigsV2;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import org.cocos2dx.lib.GleeBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiAdvertTest {

	ActivityController<GleeActivity> activity;

	/** Starts GleeActivity and selects GDT, as the script does first. */
	@Before
	public void setUp() {
		// With the map cleared, the select below initialises GDT again instead of seeing it as
		// already done and skipping that step.
		MultiAdvert.INSTANCE.getMInitModulesMap().clear();
		activity = start();
		call("advertPlatformSelect", "{\"message\":\"gdtadvert\"}");
	}

	/** Each test loads under a placement id of its own, so an ad another test left is parked. */
	static String load(String placementId) {
		return call("ironsrc:IronSource.loadRewardVideoAd", "{\"placementId\":\"" + placementId + "\"}");
	}

	UnifiedBannerView bannerView() {
		ViewGroup content = activity.get().findViewById(android.R.id.content);
		// The banner is added after the content view's other children, so the last child is the
		// one just created.
		return (UnifiedBannerView) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void selectPlatform() {
		assertEquals("1101152570", GdtConfigsV2.INSTANCE.getMAppid());
		assertEquals("reward_main", GdtConfigsV2.INSTANCE.getMRewardVideoADPlacementId());
		assertEquals("banner_main", GdtConfigsV2.INSTANCE.getMBannderADPlacementId());
		assertEquals(1024, shadowOf(activity.get()).getLastRequestedPermission().requestCode);

		// Selecting GDT a second time leaves an app id set by hand untouched, which shows the
		// config is not read again.
		GdtConfigsV2.INSTANCE.setMAppid("kept");
		call("advertPlatformSelect", "{\"message\":\"gdtadvert\"}");
		assertEquals("kept", GdtConfigsV2.INSTANCE.getMAppid());

		// Once another platform is chosen, the GDT actions stop working: video reads as
		// unavailable, and show and create do nothing but reply "{}".
		assertEquals("{}", call("advertPlatformSelect", "{\"message\":\"other\"}"));
		assertEquals("{\"available\":false}", call("ironsrc:IronSource.isRewardedVideoAvailable", "{}"));
		assertEquals("{}", call("ironsrc:IronSource.showRewardedVideo", "{}"));
		assertEquals("{}", call("ironsrc:IronSource.createBanner", "{}"));
	}

	@Test
	public void rewardedVideo() {
		assertEquals("{}", call("ironsrc:IronSource.setRewardedVideoListener", "{}"));
		load("reward_video");
		assertEquals("[true]", availability());
		assertEquals("{\"available\":true}", call("ironsrc:IronSource.isRewardedVideoAvailable", "{}"));

		call("ironsrc:IronSource.showRewardedVideo", "{}");
		assertEquals(1, events("ironsrc:onRewardedVideoAdOpened").size());
		assertEquals(1, events("ironsrc:onRewardedVideoAdStarted").size());
		// The reward, end and close events arrive only after the clock has moved VIDEO_MS past the
		// show.
		idleFor(RewardVideoAD.VIDEO_MS);
		assertEquals("reward_video", events("ironsrc:onRewardedVideoAdRewarded").get(0).getJSONObject("params").getString("placementId"));
		assertEquals(1, events("ironsrc:onRewardedVideoAdEnded").size());
		// A video watched to its end closes with couldReward true.
		assertTrue(events("ironsrc:onRewardedVideoAdClosed").get(0).getJSONObject("params").getBooleanValue("couldReward"));
		assertEquals("[true, false, true]", availability());
	}

	@Test
	public void placementSwitchParksAndRestoresAds() {
		load("slot_a");
		load("slot_b");
		assertEquals("[true, true]", availability());
		// Going back to slot_a brings back the ad parked for it, so the reply is already available
		// and no new entry joins the list.
		assertEquals("{\"available\":true}", load("slot_a"));
		assertEquals("[true, true]", availability());
	}

	@Test
	public void resumeWhileShowingClosesAndReloads() {
		load("reward_resume");
		call("ironsrc:IronSource.showRewardedVideo", "{}");
		// Resuming while the video still plays closes it before VIDEO_MS has passed, so
		// couldReward is false, and a reload adds the last true.
		activity.pause().resume();
		idle();
		assertEquals(false, events("ironsrc:onRewardedVideoAdClosed").get(0).getJSONObject("params").getBooleanValue("couldReward"));
		assertEquals("[true, false, true]", availability());
	}

	@Test
	public void loadInFlightExpiredAndFailedShow() {
		// The first load waits on nothing, so the second comes while it is in flight, and two
		// loads give one true.
		GleeBridge.callAction("ironsrc:IronSource.loadRewardVideoAd", "{\"placementId\":\"reward_flight\"}", 0);
		load("reward_flight");
		assertEquals("[true]", availability());

		// After VALID_MS the loaded ad has expired, so the check reads false, while a second true
		// shows a newer ad became ready.
		idleFor(RewardVideoAD.VALID_MS);
		assertEquals("{\"available\":false}", call("ironsrc:IronSource.isRewardedVideoAvailable", "{}"));
		assertEquals("[true, true]", availability());

		call("ironsrc:IronSource.showRewardedVideo", "{}");
		call("ironsrc:IronSource.showRewardedVideo", "{}");
		// The second show hits the ad the first one used, which fails with 5002; this module
		// reports the code under code rather than errorCode.
		assertEquals(5002, events("ironsrc:onRewardedVideoAdShowFailed").get(0).getJSONObject("params").getIntValue("code"));
		assertEquals("[true, true, true]", availability());
	}

	@Test
	public void emptyPlacementIdLoadsNothing() {
		// The map is cleared once more so that selecting again re-reads config, this time with an
		// empty rewarded placement id.
		MultiAdvert.INSTANCE.getMInitModulesMap().clear();
		setMeta("SDK_GDT_REWARDED_VIDEO_ADVERT_PLACEMENTID", "");
		call("advertPlatformSelect", "{\"message\":\"gdtadvert\"}");
		// The load has no placementId of its own and falls back to the empty one from config; it
		// is rejected in the module's log, and no availability is ever reported.
		call("ironsrc:IronSource.loadRewardVideoAd", "{}");
		assertEquals(1, count("GDTAdvert", "placementid is invalid"));
		assertEquals("[]", availability());
	}

	@Test
	public void banner() {
		// An earlier banner may still exist, so it is destroyed, and the log is cleared so its
		// destroy line does not reach the count checked further down.
		call("ironsrc:IronSource.destroyBanner", "{}");
		ShadowLog.clear();
		assertEquals("{}", call("ironsrc:IronSource.createBanner", "{\"style\":{\"y\":20}}"));
		UnifiedBannerView banner = bannerView();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(Gravity.BOTTOM, params.gravity);
		assertEquals(20, params.bottomMargin);

		// Loaded and presented both come from the one load, which reports receive and exposure
		// together on the main looper.
		call("ironsrc:banner.setBannerListener", "{}");
		call("ironsrc:IronSource.loadBanner", "{}");
		assertEquals(1, events("ironsrc:onBannerAdLoaded").size());
		assertEquals(1, events("ironsrc:onBannerAdScreenPresented").size());

		call("ironsrc:banner.setVisibility", "{\"visible\":false}");
		assertEquals(View.INVISIBLE, banner.getVisibility());
		call("ironsrc:banner.setVisibility", "{\"visible\":true}");
		assertEquals(View.VISIBLE, banner.getVisibility());
		call("ironsrc:banner.setBannerStyle", "{\"y\":8}");
		assertEquals(8, params.bottomMargin);
		call("ironsrc:banner.setRefresh", "{\"interval\":30}");
		assertEquals(1, count("GDT", "banner banner_main setRefresh 30"));

		call("ironsrc:IronSource.destroyBanner", "{}");
		assertEquals(1, count("GDT", "banner banner_main destroy"));
		// Destroy detaches the view, though the banner's own destroy would leave it in place.
		assertEquals(null, banner.getParent());
		call("ironsrc:IronSource.createBanner", "{}");
		assertNotSame(banner, bannerView());
	}

	@Test
	public void bannerDefaultsAndActionsBeforeOne() {
		call("ironsrc:IronSource.destroyBanner", "{}");
		for (String action : Arrays.asList("ironsrc:IronSource.loadBanner", "ironsrc:banner.setVisibility",
				"ironsrc:banner.setBannerStyle", "ironsrc:banner.setRefresh", "ironsrc:IronSource.destroyBanner")) {
			assertEquals(action, "{}", call(action, "{}"));
		}
		assertEquals(1, count("ironsrc", "ironsrc:BannerAd not create yet"));

		call("ironsrc:IronSource.createBanner", "{\"style\":{\"y\":20}}");
		// A style with no y resets the margin from 20 to 0.
		call("ironsrc:banner.setBannerStyle", "{}");
		assertEquals(0, ((FrameLayout.LayoutParams) bannerView().getLayoutParams()).bottomMargin);
		call("ironsrc:banner.setVisibility", "{}");
		assertEquals(View.INVISIBLE, bannerView().getVisibility());
		// A missing interval is read as 0, which turns refreshing off, as the logged setRefresh 0
		// shows.
		call("ironsrc:banner.setRefresh", "{}");
		assertEquals(1, count("GDT", "setRefresh 0"));
	}
}
