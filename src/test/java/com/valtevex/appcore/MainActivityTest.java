package com.valtevex.appcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void withoutLoginOpensLogin() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivityOld.class.getName(), next.getComponent().getClassName());
		assertEquals(true, a.isFinishing());
	}
}
