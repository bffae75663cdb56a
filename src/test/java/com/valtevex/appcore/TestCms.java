package com.valtevex.appcore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The CMS stand-in for tests: started once per JVM, its data a fresh copy of stubs/cms-data. */
final class TestCms {

	static final String PHONE = "9876543210", OTP = "AB3CD";

	static Path fresh() throws Exception {
		String dir = System.getProperty("cms.test.data");
		if (dir == null) {
			Path d = Files.createTempDirectory("cms-data");
			new cms.CmsServer(d).start(80, 443, Paths.get(System.getProperty("cms.keystore")));
			System.setProperty("cms.test.data", dir = d.toString());
		}
		Path data = Paths.get(dir);
		try (Stream<Path> old = Files.walk(data)) {
			old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(data)).forEach(p -> p.toFile().delete());
		}
		Path src = Paths.get("stubs/cms-data");
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator)
				if (!p.equals(src))
					Files.copy(p, data.resolve(src.relativize(p).toString()));
		}
		return data;
	}

	/** A logged-in user as LoginPasswordFragment leaves one, with the OTP the CMS holds. */
	static Path loggedIn(Context ctxt) throws Exception {
		Path data = fresh();
		BackgroundService.unsetChatRoleObserver(); // a chat screen of an earlier test may have left it set
		write(data.resolve("customers/" + PHONE + "/otp"), OTP);
		MyJSONData.createMyData(ctxt, new String[] { "own_num", "last_reminder_check", "last_api_check", "random_hour",
				"one_time_password" }, new String[] { PHONE, "01-01-2013", "01-01-2013:P", "0", OTP }, 0);
		return data;
	}

	static String read(Path p) {
		try {
			return Files.exists(p) ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : "";
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	static void write(Path p, String text) throws IOException {
		Files.createDirectories(p.getParent());
		Files.write(p, text.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs one pass of BackgroundService, started anew when service is null, and waits for its end. */
	static ServiceController<BackgroundService> sync(Context app, ServiceController<BackgroundService> service) throws Exception {
		MyJSONData.deleteMapping(app, "unused_image_cleanup", 0);
		if (service == null)
			service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
		else
			service.withIntent(new Intent().putExtra(BackgroundService.INTENT_EXTRA_NEW_DELAY_KEY, BackgroundService.DELAY_DEFAULT))
					.startCommand(0, 2);
		waitFor(() -> new MyJSONData(app, 0).fetchData("unused_image_cleanup").equals("done"));
		return service;
	}

	/** Runs the main looper until the condition holds, for up to 20 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i > 400)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
