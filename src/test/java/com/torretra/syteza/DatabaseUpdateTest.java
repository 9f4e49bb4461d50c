/*
 * Checks under Robolectric how starting the app against the local game server updates the
 * questions database. A new server version replaces the questions and records the version and
 * image prefix in Userinfo. A file failing its MD5 check, or a download that left no file, changes
 * nothing. Solved flags survive an update, missing network or a server error is reported, and only
 * images not yet present are fetched. Device supplies the server copy, the launch and the download
 * completion, and each test changes the served data before launching.
 */
package com.torretra.syteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.syteza.Application.MyApplication;
import com.syteza.AsynTask.CompleteListener;
import com.syteza.AsynTask.ErrorObj;
import com.syteza.AsynTask.MainAsyncTask;
import com.syteza.database.MyDataSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateTest {
	/**
	 * This test's copy of the served folder; writing to it changes what the server answers.
	 */
	private File serverData;

	@Before
	public void setUp() throws IOException {
		serverData = Device.setUp();
	}

	@After
	public void tearDown() {
		// Stopped after each test so that the next one can start a server on the same port.
		Device.server.stop();
	}

	/**
	 * Reads one column of every question through the app's own data source, in id order.
	 */
	private List<String> column(String name) {
		List<String> values = new ArrayList<String>();
		for (HashMap<String, String> question : new MyDataSource(Device.app()).getquestionslist()) {
			values.add(question.get(name));
		}
		return values;
	}

	private ShadowDownloadManager downloads() {
		return shadowOf(Device.app().getSystemService(DownloadManager.class));
	}

	/**
	 * Writes the version the server announces, so that a later launch sees a version differing
	 * from the stored one.
	 */
	private void serverVersion(String version) throws IOException {
		try (FileWriter out = new FileWriter(new File(serverData, "version"))) {
			out.write(version);
		}
	}

	@Test
	public void aNewVersionReplacesTheQuestions() throws Exception {
		Device.launch();
		Device.completeDownloads();
		// Three rows in id order, as served.
		assertEquals(List.of("PAC MAN", "TETRIS", "SNAKE"), column("answer"));
		assertEquals("1.0", Device.userinfo().getString("version", null));
		assertEquals("http://localhost:8765/images/", Device.userinfo().getString("imageprefixpath", null));
	}

	@Test
	public void theAppStartsOnAnAndroidThatRefusesWorldWritableFiles() throws Exception {
		// From Android N on, the platform throws for world-readable or world-writable file modes;
		// the launch must still get as far as storing the image prefix.
		Device.app().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		Device.launch();
		assertEquals("http://localhost:8765/images/", Device.userinfo().getString("imageprefixpath", null));
	}

	@Test
	public void aFileWhoseMd5DoesNotMatchIsNotTaken() throws Exception {
		Device.launch();
		// Appending after the launch makes the downloaded file differ from the MD5 given at
		// launch, so the update must be dropped.
		try (FileWriter out = new FileWriter(new File(serverData, "CYGdatabase.sqlite"), true)) {
			out.write("changed after the answer");
		}
		Device.completeDownloads();
		// Empty, because nothing was copied in.
		assertEquals(List.of(), column("answer"));
		assertNull(Device.userinfo().getString("version", null));
	}

	@Test
	public void aDownloadThatLeftNoFileEndsTheWaitAndIsNotTaken() throws Exception {
		Device.launch();
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		// Reports download 0 complete while no file has been written for it.
		Device.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		// Runs the app's receiver on the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// The spinner must be gone even though nothing was taken.
		assertFalse(spinner.isShowing());
		assertNull(Device.userinfo().getString("version", null));
	}

	@Test
	public void aSolvedQuestionStaysSolvedAcrossAnUpdate() throws Exception {
		Device.launch();
		Device.completeDownloads();
		// Marks question 2 solved in the first version's database.
		new MyDataSource(Device.app()).setsolved("2");
		serverVersion("2.0");
		Device.launch();
		Device.completeDownloads();
		assertEquals("2.0", Device.userinfo().getString("version", null));
		// In id order, only question 2 is solved after the second version replaced the file.
		assertEquals(List.of("0", "1", "0"), column("solved"));
	}

	@Test
	public void withoutNetworkTheServerIsNotAsked() throws Exception {
		// A null active network makes ConnectionDetector report no connection.
		shadowOf(Device.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Device.launch();
		assertEquals("Please connect to working Internet connection!",
				ShadowToast.getTextOfLatestToast());
		// Not a single download was requested.
		assertEquals(0, downloads().getRequestCount());
	}

	@Test
	public void aServerErrorShowsTheErrorPopup() throws Exception {
		// With the database file gone the server answers 404, which must reach the error popup.
		Files.delete(new File(serverData, "CYGdatabase.sqlite").toPath());
		Device.launch();
		ShadowAlertDialog popup = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("error", popup.getTitle().toString());
		assertTrue(popup.getMessage().toString().contains("404"));
	}

	/**
	 * Runs one MainAsyncTask and returns the first error it reports; a success leaves the list
	 * empty, so get(0) fails the test.
	 */
	private String errorOf(String url) throws InterruptedException {
		List<String> errors = new ArrayList<String>();
		new MainAsyncTask(url, new CompleteListener() {
			public void onRemoteCallComplete(Object result) {
			}

			public void onRemoteErrorOccur(Object error) {
				errors.add(((ErrorObj) error).getMessage());
			}
		}).execute();
		// Waits for the background thread, then runs onPostExecute on the main looper.
		Device.settle();
		return errors.get(0);
	}

	@Test
	public void anAnswerThatIsNoJsonOrNoneIsAnError() throws Exception {
		// The version file is served, but it is not a JSON object, so it gives a "Bad answer"
		// error.
		assertTrue(errorOf("http://localhost:8765/version").startsWith("Bad answer"));
		// With the server stopped the connection fails, which gives a "No answer" error.
		Device.server.stop();
		assertTrue(errorOf(MyApplication.DatabaseApi).startsWith("No answer"));
	}

	@Test
	public void aStartDownloadsTheImagesThatAreNotThereYet() throws Exception {
		Device.launch();
		Device.completeDownloads();
		File images = new File(Environment.getExternalStorageDirectory(), "Can You Guess/Images");
		images.mkdirs();
		// An empty q1.png counts as present, so only q2 and q3 are requested, and a length of 0
		// afterwards shows that q1 was not fetched again.
		assertTrue(new File(images, "q1.png").createNewFile());
		Device.launch();
		assertEquals(3, downloads().getRequestCount()); // the database, then q2 and q3
		Device.completeDownloads();
		assertTrue(new File(images, "q2.png").length() > 0);
		assertTrue(new File(images, "q3.png").length() > 0);
		assertEquals(0, new File(images, "q1.png").length());
	}
}
