/*
 * Supplies what the app expects of a device while tests run under Robolectric. It provides a game
 * server on port 8765 serving a temporary copy of the server data, a billing service bound to the
 * Play Store billing intent, media info for the bubble-pop sound, and a manual step that carries
 * out the download manager's requests. setUp must run before launch, settle or completeDownloads,
 * since those rely on the server, the AsyncTask executor and the download counter it resets.
 * AsyncTasks move onto real counted threads, so settle can alternate between waiting for them and
 * draining the main looper.
 */
package com.torretra.syteza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBilling;
import com.syteza.database.MyDataSource;

import gameserver.GameServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the device's part for the app under Robolectric (../shared/design.md):
 * the game server stand-in, the Play Store's billing service, the sound file and
 * the download manager's fetching. Its test starts the app: mvn test -Dtest=Device
 */
@RunWith(RobolectricTestRunner.class)
public class Device {
	/**
	 * Static so that the test classes can stop it in their tearDown.
	 */
	static GameServer server;
	static PlayStoreBilling billing;
	/**
	 * How many download requests completeDownloads has handled so far, which is also the index of
	 * the next request to fetch.
	 */
	private static int downloaded;
	/**
	 * The number of AsyncTasks whose threads are still running.
	 */
	private static final AtomicInteger running = new AtomicInteger();

	/** Serves a copy of stubs/gameserver/data, returned for a test to change, and readies the device. */
	static File setUp() throws IOException {
		// A relative path, so the tests must run with the module folder as the working directory.
		Path data = new File("stubs/gameserver/data").toPath();
		Path folder = Files.createTempDirectory("gameserver");
		try (Stream<Path> files = Files.walk(data)) {
			// walk lists a folder before its contents, so each folder exists before its files are
			// copied in; the root maps to the temporary folder, which already exists and is
			// skipped.
			for (Path from : (Iterable<Path>) files::iterator) {
				Path to = folder.resolve(data.relativize(from).toString());
				if (!Files.exists(to)) {
					Files.copy(from, to); // a folder's copy is an empty folder
				}
			}
		}
		// Uses the same port as MyApplication.DatabaseApi.
		server = new GameServer(folder.toFile(), 8765);
		server.start();
		// Registers the sound resource with Robolectric's media player shadow as 150 ms long, with
		// no preparation delay, so the sound can play under the shadow.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.torretra.syteza/"
				+ R.raw.bubble_pop), new ShadowMediaPlayer.MediaInfo(150, 0));
		billing = new PlayStoreBilling();
		// Binding with the Play Store billing intent, as IabHelper.startSetup does, now connects
		// to billing.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND")
						.setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "PlayStoreBilling"), billing);
		// Reset on every setUp, so completeDownloads starts from the first request.
		downloaded = 0;
		// AsyncTasks run each on a thread of its own, counted so that settle() can wait for them
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			// Real threads let a blocking HTTP call proceed while the test thread idles the main
			// looper.
			new Thread(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			}).start();
		});
		return folder.toFile();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences userinfo() {
		return app().getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
	}

	static MainActivity launch() throws InterruptedException {
		// setup() runs the start-up lifecycle through create, start and resume before the
		// background tasks are awaited.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	/** Lets the background tasks end and the main thread run what they handed it. */
	static void settle() throws InterruptedException {
		// Tries at most 1000 rounds of 10 ms, about ten seconds, then stops waiting; each round
		// runs whatever the tasks have posted so far.
		for (int i = 0; i < 1000 && running.get() > 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A last idle runs the callbacks posted by tasks that finished during the final round.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fetches each download asked for into its destination and reports it complete. */
	static void completeDownloads() throws IOException {
		ShadowDownloadManager manager = shadowOf(app().getSystemService(DownloadManager.class));
		// Resumes after the requests an earlier call handled; for example, with 1 done and 3
		// requested, it fetches requests 1 and 2.
		for (; downloaded < manager.getRequestCount(); downloaded++) {
			ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(downloaded));
			// Fetches each download from the request's own URI, so the content comes from the game
			// server.
			try (InputStream in = new URL(request.getUri().toString()).openStream()) {
				Files.copy(in, new File(request.getDestination().getPath()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
			app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
					.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) downloaded));
			// Runs the app's completion receiver before the next download, so that completions
			// arrive one at a time.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Collects the text of every TextView in the tree, depth first, in child order.
	 */
	static void texts(View view, List<String> into) {
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), into);
		}
	}

	/**
	 * Starts the app once against the served data and prints the main screen's texts and the
	 * question count, for watching a run rather than asserting anything.
	 */
	@Test
	public void start() throws Exception {
		setUp();
		MainActivity activity = launch();
		completeDownloads();
		List<String> screen = new java.util.ArrayList<String>();
		texts(activity.findViewById(android.R.id.content), screen);
		System.out.println("Main screen: " + screen);
		System.out.println("Questions: " + new MyDataSource(app()).getquestionslist().size());
	}
}
