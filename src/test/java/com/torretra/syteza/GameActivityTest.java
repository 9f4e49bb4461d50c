/*
 * Tests the game screen under Robolectric. Each test starts from the intent that MainActivity
 * fires when Play is clicked and builds a new GameActivity from it. Letter keys are found by
 * walking the view tree for visible views whose resource name ends in keybtn. tap() answers by
 * clicking one matching key per letter. Progress is read and written through MyDataSource, so a
 * second game() build sees what the first one stored.
 */
package com.torretra.syteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteza.database.MyDataSource;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * setUp captures this intent once, and every game() call reuses it, so each build starts the
	 * game the way the app does.
	 */
	private Intent play;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		MainActivity main = Device.launch();
		Device.completeDownloads();
		// Play is clicked only after completeDownloads, and then getNextStartedActivity takes the
		// intent it started; it would give null if no activity had been started.
		main.findViewById(R.id.playbtn).performClick();
		play = shadowOf(main).getNextStartedActivity();
	}

	@After
	public void tearDown() {
		Device.server.stop();
	}

	private GameActivity game() {
		// setup() runs create, start and resume on every call, so calling game() twice shows what
		// a restarted game reads back.
		return Robolectric.buildActivity(GameActivity.class, play).setup().get();
	}

	private static String text(GameActivity game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/** The letter keys that show, in layout order. */
	private static List<Button> keys(GameActivity game) {
		List<Button> keys = new ArrayList<Button>();
		// Starts from the root view so that keys anywhere in the window are found; onekeybtn only
		// serves to reach that root.
		addKeys(game.findViewById(R.id.onekeybtn).getRootView(), keys);
		return keys;
	}

	private static void addKeys(View view, List<Button> keys) {
		// A view counts only if it has an id, is VISIBLE itself and has a resource name ending in
		// keybtn. A parent's visibility is not checked, and an id with no resource name would make
		// getResourceName throw.
		if (view.getId() != View.NO_ID && view.getVisibility() == View.VISIBLE
				&& view.getResources().getResourceName(view.getId()).endsWith("keybtn")) {
			keys.add((Button) view);
		}
		// Depth first, parents before children, which gives layout order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			addKeys(((ViewGroup) view).getChildAt(i), keys);
		}
	}

	/**
	 * The key list is rebuilt for every letter because clicks change which keys show. A letter
	 * with no matching key is skipped without failing.
	 */
	private static void tap(GameActivity game, String letters) {
		for (char letter : letters.toCharArray()) {
			for (Button key : keys(game)) {
				if (key.getText().toString().equals(String.valueOf(letter))) {
					key.performClick();
					// Only one click per letter per pass, so the two A's of PACMAN take two
					// separate clicks.
					break;
				}
			}
		}
	}

	@Test
	public void playStartsTheGameAtTheFirstQuestion() {
		assertEquals(GameActivity.class.getName(), play.getComponent().getClassName());
		GameActivity game = game();
		assertEquals("1", text(game, R.id.questionno));
		assertEquals("100", text(game, R.id.totalscore));
		assertEquals(6, ((LinearLayout) game.findViewById(R.id.hiddenplace)).getChildCount());
		StringBuilder letters = new StringBuilder();
		keys(game).forEach(key -> letters.append(key.getText()));
		// There are 20 keys. The loop below deletes each answer letter as it finds it, so PACMAN's
		// two A's need two A keys, not one.
		assertEquals(20, letters.length());
		for (char letter : "PACMAN".toCharArray()) { // the keys hold every letter of the answer
			assertTrue(letters.indexOf(String.valueOf(letter)) >= 0);
			letters.deleteCharAt(letters.indexOf(String.valueOf(letter)));
		}
		game.findViewById(R.id.backbtn).performClick();
		assertTrue(game.isFinishing());
	}

	@Test
	public void aRightAnswerSolvesTheQuestionAndShowsTheNext() {
		GameActivity game = game();
		// Six taps fill the six slots; the right answer must move the counter from 1 to 2.
		tap(game, "PACMAN");
		assertEquals("2", text(game, R.id.questionno));
		assertEquals("1", new MyDataSource(game).getquestionslist().get(0).get("solved"));
		// A freshly built game also opens at question 2, so progress comes from storage and not
		// from the old activity.
		assertEquals("2", text(game(), R.id.questionno));
	}

	@Test
	public void aWrongAnswerKeepsTheQuestionAndASlotGivesItsLetterBack() {
		GameActivity game = game();
		LinearLayout slots = game.findViewById(R.id.hiddenplace);
		// Any key except P will do, since the answer starts with P and the first slot is then
		// surely wrong.
		Button first = keys(game).stream().filter(k -> !k.getText().toString().equals("P"))
				.findFirst().get();
		first.performClick();
		for (int i = 1; i < 6; i++) {
			// keys(game) is rebuilt on every pass, so get(0) is the first key still showing.
			keys(game).get(0).performClick();
		}
		assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(game, R.id.questionno));
		// Slot 0 holds the letter of first, so tapping it must bring that same key back and leave
		// slot 1 filled.
		slots.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals("", ((Button) slots.getChildAt(0)).getText().toString());
		assertNotEquals("", ((Button) slots.getChildAt(1)).getText().toString());
	}

	@Test
	public void withEveryQuestionSolvedTheCompleteLayoutShows() {
		MyDataSource questions = new MyDataSource(Device.app());
		// Questions 1 to 3 are marked solved before the activity is built, so none is left to
		// show.
		for (String id : new String[] { "1", "2", "3" }) {
			questions.setsolved(id);
		}
		GameActivity game = game();
		assertEquals(View.VISIBLE, game.findViewById(R.id.completegamelayout).getVisibility());
		assertEquals(game.getString(R.string.wait_new_update), text(game, R.id.completetext));
	}
}
