/*
 * Starts the CMS and then launches MainActivity in Robolectric. Without cms.data it uses
 * TestCms.fresh. With cms.data it runs a CmsServer on that folder on ports 80 and 443, using the
 * keystore path in cms.keystore. It then follows every activity each screen starts and prints the
 * visible text of each one.
 */
package com.valtevex.appcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: the CMS stand-in on a copy of stubs/cms-data (or on the folder in
 * -Dcms.data), MainActivity launched, and each screen it leads to printed. Not part of the tests:
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		String data = System.getProperty("cms.data");
		if (data == null)
			TestCms.fresh();
		else
			new cms.CmsServer(Paths.get(data)).start(80, 443, Paths.get(System.getProperty("cms.keystore")));
		Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
		print(shown);
		// Stops when no further activity was started, or when the intent names no component.
		for (Intent next; (next = shadowOf(shown).getNextStartedActivity()) != null && next.getComponent() != null;) {
			shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			print(shown);
		}
	}

	private static void print(Activity a) {
		// "(finished)" marks an activity that was already finishing after setup.
		System.out.println("== " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finished)" : ""));
		print(a.getWindow().getDecorView());
	}

	private static void print(View v) {
		// A view that is not visible is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Empty text falls back to the hint in brackets, and newlines print as " / " so each
			// view stays on one output line.
			String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() != null ? "[" + t.getHint() + "]" : "";
			if (!text.isEmpty())
				System.out.println("  " + text.replace("\n", " / "));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
