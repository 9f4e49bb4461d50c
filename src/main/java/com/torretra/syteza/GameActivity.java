/*
 * Plays one question at a time. It picks the first unsolved row from the database and shows its
 * image from external storage. It then makes one empty slot button per answer letter and spreads
 * the answer's letters over twenty keyboard keys, padded with random letters. Tapping a key moves
 * its letter into the first empty slot and hides the key; tapping a filled slot gives the letter
 * back. Once the last slot fills, the guess is compared with the answer: a match marks the row
 * solved and loads the next question, and a mismatch shows a toast.
 */
package com.torretra.syteza;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteza.Application.MyApplication;
import com.syteza.database.MyDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

// The screen where the game is played: guess the game of the question image
// by tapping its letters
public class GameActivity extends Activity implements View.OnClickListener {
	/**
	 * The key count bounds the letters shown: with an answer longer than twenty letters, only
	 * twenty of its shuffled letters get a key.
	 */
	private static final int[] KEY_IDS = { R.id.onekeybtn, R.id.twokeybtn,
			R.id.threekeybtn, R.id.fourkeybtn, R.id.fivekeybtn, R.id.sixkeybtn,
			R.id.sevenkeybtn, R.id.eightkeybtn, R.id.ninekeybtn, R.id.tenkeybtn,
			R.id.elevenkeybtn, R.id.twelvekeybtn, R.id.threeteenkeybtn,
			R.id.fourteenkeybtn, R.id.fivteenkeybtn, R.id.sixteenkeybtn,
			R.id.seventeenkeybtn, R.id.eighteenkeybtn, R.id.nineteenkeybtn,
			R.id.twentykeybtn };
	private final Button[] keys = new Button[KEY_IDS.length];
	private LinearLayout hiddenplace;
	private MyDataSource myDataSource;
	/**
	 * The row on screen; fillSlot marks its id solved.
	 */
	private HashMap<String, String> question;
	/**
	 * The answer without spaces and in upper case, e.g. "Pac Man" becomes "PACMAN", the form the
	 * slots spell out.
	 */
	private String answer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		((TextView) findViewById(R.id.totalscore)).setText(String.valueOf(
				getSharedPreferences("Userinfo", MODE_PRIVATE).getInt("totalscore",
						getResources().getInteger(R.integer.default_score))));
		// One listener serves back, keys and slots; onClick tells them apart by id and by parent.
		findViewById(R.id.backbtn).setOnClickListener(this);
		hiddenplace = (LinearLayout) findViewById(R.id.hiddenplace);
		for (int i = 0; i < KEY_IDS.length; i++) {
			keys[i] = (Button) findViewById(KEY_IDS[i]);
			keys[i].setOnClickListener(this);
		}
		myDataSource = new MyDataSource(getApplicationContext());
		showQuestion();
	}

	// Shows the first question that is not solved
	private void showQuestion() {
		// Reset first, so that when every question is solved the completion view shows.
		question = null;
		// Reloads all rows each time, so a question just marked solved is skipped.
		for (HashMap<String, String> map : myDataSource.getquestionslist()) {
			if (!"1".equals(map.get("solved"))) {
				question = map;
				break;
			}
		}
		if (question == null) {
			findViewById(R.id.completegamelayout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.completetext)).setText(R.string.wait_new_update);
			return;
		}
		((TextView) findViewById(R.id.questionno)).setText(question.get("id"));
		// Reads the image by the row's file name from a fixed folder on external storage; a
		// missing file clears the image instead of failing.
		File image = new File(Environment.getExternalStorageDirectory()
				+ "/Can You Guess/Images/" + question.get("questionimage"));
		((ImageView) findViewById(R.id.questionimage)).setImageBitmap(image.exists()
				? BitmapFactory.decodeFile(image.getPath()) : null);
		answer = question.get("answer").replaceAll(" ", "").toUpperCase();
		hiddenplace.removeAllViews();
		List<String> letters = new ArrayList<String>();
		for (char letter : answer.toCharArray()) {
			// A slot has no tag while empty; once filled, its tag holds the key whose letter it
			// shows.
			Button slot = new Button(this);
			slot.setOnClickListener(this);
			hiddenplace.addView(slot);
			letters.add(String.valueOf(letter));
		}
		Random random = new Random();
		// For example, a six-letter answer gets fourteen random letters; these may repeat answer
		// letters, which does no harm since any key with the right letter works.
		while (letters.size() < keys.length) {
			letters.add(String.valueOf((char) ('A' + random.nextInt(26))));
		}
		// The shuffle spreads the answer's letters over random keys.
		Collections.shuffle(letters, random);
		for (int i = 0; i < keys.length; i++) {
			keys[i].setText(letters.get(i));
			// Shows again the keys that the previous question left hidden.
			keys[i].setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backbtn) {
			finish();
			MyApplication.getInstance().animation(this);
		} else if (v.getParent() == hiddenplace) {
			// A filled slot gives its letter back to its key
			View key = (View) v.getTag();
			// Tapping an empty slot does nothing.
			if (key != null) {
				key.setVisibility(View.VISIBLE);
				((Button) v).setText("");
				v.setTag(null);
			}
		} else {
			// Anything else clicked is one of the keys.
			fillSlot((Button) v);
		}
	}

	// Puts the key's letter in the first empty slot; checks the answer once all are filled
	private void fillSlot(Button key) {
		StringBuilder guess = new StringBuilder();
		boolean placed = false;
		// One pass both places the letter and builds the guess; it returns at the first slot still
		// empty, since the answer can't be checked yet.
		for (int i = 0; i < hiddenplace.getChildCount(); i++) {
			Button slot = (Button) hiddenplace.getChildAt(i);
			if (!placed && slot.getTag() == null) {
				slot.setText(key.getText());
				// The tag links the slot to its key, so the letter goes back to the same key.
				slot.setTag(key);
				key.setVisibility(View.INVISIBLE);
				placed = true;
			}
			if (slot.getTag() == null) {
				return;
			}
			guess.append(slot.getText());
		}
		// Reached only with every slot filled; for example, slots spelling TETRIS against the
		// answer TETRIS solve the question.
		if (guess.toString().equals(answer)) {
			myDataSource.setsolved(question.get("id"));
			showQuestion();
		} else {
			// A wrong full guess stays on screen, so the player can tap slots to take letters
			// back.
			MyApplication.ShowMassage(this, "Wrong answer");
		}
	}
}
