package com.calbetor.moeplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.quadetra.sdk.LoginActivity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The example host: it plays Unity's part, under Robolectric. It starts UnityPluginActivity as
 * Unity would, then runs the file named by -Dcalls a line at a time:
 * "Name arg ..." calls the activity's method Name, as Unity's AndroidJavaObject.Call does;
 * "page URL" makes the web page on screen navigate to URL (Robolectric's WebView loads no page);
 * "tap TEXT" taps the button with that text on the dialog on screen, else on the activity.
 * After each line it lets the plug-in's requests finish and opens each activity that it started.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	ActivityController<UnityPluginActivity> unity;
	List<Activity> screens = new ArrayList<Activity>();
	public List<Intent> started = new ArrayList<Intent>();

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (!line.trim().isEmpty()) {
				System.out.println("> " + line);
				run(line.trim());
			}
		}
	}

	public void run(String... lines) throws Exception {
		if (unity == null) {
			LoginActivity.setAuth(null); // a new start of the game: no one is signed in
			unity = Robolectric.buildActivity(UnityPluginActivity.class).setup();
			screens.add(unity.get());
		}
		for (String line : lines) {
			String[] words = line.split(" ");
			String rest = line.substring(words[0].length()).trim();
			if (words[0].equals("page")) {
				WebView webView = find(top().getWindow().getDecorView(), WebView.class, null);
				shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, rest);
			} else if (words[0].equals("tap")) {
				Dialog dialog = ShadowDialog.getLatestDialog();
				Button button = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), Button.class, rest) : null;
				(button != null ? button : find(top().getWindow().getDecorView(), Button.class, rest)).performClick();
			} else {
				call(words);
			}
			settle();
		}
	}

	void call(String[] words) throws Exception {
		for (Method method : UnityPluginActivity.class.getDeclaredMethods()) {
			if (method.getName().equals(words[0])) {
				Object[] args = new Object[method.getParameterCount()];
				for (int i = 0; i < args.length; i++) {
					args[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.valueOf(words[i + 1]) : words[i + 1];
				}
				method.invoke(unity.get(), args);
				return;
			}
		}
		throw new IllegalArgumentException("no such call: " + words[0]);
	}

	/** Runs the main looper until the plug-in's own threads (requests, trackers) have ended, then opens what it started. */
	public void settle() throws Exception {
		for (boolean busy = true; busy; ) {
			busy = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getName().startsWith("Thread-")) {
					thread.join(20000);
					busy = true;
				}
			}
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				busy = true;
			}
			for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				System.out.println("started " + intent.toUri(0));
				started.add(intent);
				if (intent.getComponent() != null) {
					screens.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get());
					busy = true;
				}
			}
		}
	}

	/** The activity on screen: the last one opened that is not finishing. */
	public Activity top() {
		screens.removeIf(Activity::isFinishing);
		return screens.get(screens.size() - 1);
	}

	public static <T extends View> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The last message that the game got for method, from the Unity stand-in's log. */
	public static String message(String method) {
		String message = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			String[] parts = item.msg.split(" ", 3);
			if (parts[1].equals(method)) {
				message = parts.length > 2 ? parts[2] : "";
			}
		}
		return message;
	}
}
