import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravitia.core.GleeActivity;
import com.dravitia.gleesdk.apiwrapper.paysdk.WechatPay;

import org.cocos2dx.lib.GleeBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * An example host: the game, which takes WeChat Pay, starts GleeActivity and plays the script file
 * named by -Dglee.script. Its lines: "<action> <json>" (called as the script calls it), "pause",
 * "resume", "wait <ms>", and "#" comments. The log, with what the script receives (tag evalString),
 * goes to stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class GleeExample {

	@Test
	public void play() throws Exception {
		// Robolectric's log goes to stdout, so each line the script receives appears under the
		// evalString tag.
		ShadowLog.stream = System.out;
		// This must come before setup, because GleeCore.init registers the WeChat Pay actions only
		// if they are enabled at that moment.
		WechatPay.INSTANCE.setEnabled(true);
		ActivityController<GleeActivity> activity = Robolectric.buildActivity(GleeActivity.class).setup();
		// Runs the work that startup posted before the first script line is read.
		shadowOf(Looper.getMainLooper()).idle();

		int callbackId = 0;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("glee.script", "example/session.txt")))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			// With a limit of 2, spaces inside the JSON survive: "pay {\"a\": 1}" splits into
			// "pay" and "{\"a\": 1}".
			String[] words = line.split("\\s+", 2);
			if (words[0].equals("pause")) {
				activity.pause();
			} else if (words[0].equals("resume")) {
				activity.resume();
			} else if (words[0].equals("wait")) {
				// The SDK's network threads run in real time, its ads on the main looper's clock.
				long ms = Long.parseLong(words[1]);
				Thread.sleep(ms);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
			} else {
				// Ids start at 1 and only rise. A line with no JSON passes "", which BridgeAPI
				// reads as an empty object.
				GleeBridge.callAction(words[0], words.length > 1 ? words[1] : "", ++callbackId);
			}
			// Lets what this line posted run before the next line.
			shadowOf(Looper.getMainLooper()).idle();
		}
		activity.pause().stop().destroy();
	}
}
