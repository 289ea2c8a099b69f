/*
 * Robolectric checks for the exercise screen, opened by tapping row 1 of the main list and then
 * row 1 of that workout's list. Each check compares the screen with that exercise's own JSON
 * asset. The ViewFlipper holds two children: child 0 is an image that cycles through the "images"
 * frames, and child 1 is the front and back anatomy view. The helpers read which drawable child 0
 * shows, step the main looper while real time passes to record frame changes, and send a down/up
 * touch pair as a swipe or a tap.
 */
package com.brimevik.bodybuildingfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {
	private ActivityController<Exercise> controller;
	private Exercise activity;
	private ViewFlipper flipper;
	private JSONObject file;

	@Before
	public void openTheFirstExerciseOfTheFirstWorkout() throws Exception {
		// The inner tap gives the intent that the main list starts, and the outer tap feeds it to
		// the workout's list, giving an Exercise intent whose "file" extra names the JSON loaded
		// below.
		Intent intent = WorkoutsListTest.tap(WorkoutsList.class, WorkoutsListTest.tap(MainListActivity.class, null, 1), 1);
		controller = Robolectric.buildActivity(Exercise.class, intent).setup();
		activity = controller.get();
		flipper = (ViewFlipper) activity.findViewById(R.id.flipper);
		file = new JSONObject(Utils.loadJSONFromAsset(activity, intent.getStringExtra("file")));
	}

	private int drawable(String name) {
		// Maps a drawable name from the JSON to its resource id; getIdentifier gives 0 when no
		// drawable has that name.
		return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
	}

	private int shownFrame() {
		// The frame is identified by the resource id its drawable was created from, so it can be
		// compared with drawable(name).
		return shadowOf(((ImageView) flipper.getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	/** The frames shown while the timer runs for ms real milliseconds, each change once, in order. */
	private List<Integer> framesWithin(long ms) throws InterruptedException {
		List<Integer> frames = new ArrayList<Integer>();
		frames.add(shownFrame());
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Polls every 10 ms until ms of wall-clock time has passed, running each ready main-looper
		// task one at a time so that no frame change between tasks is missed.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
			while (!looper.isIdle()) {
				looper.runOneTask();
				// A frame is recorded only when it differs from the last one recorded, so an image
				// that stays shown across several tasks counts once.
				if (shownFrame() != frames.get(frames.size() - 1)) {
					frames.add(shownFrame());
				}
			}
		}
		return frames;
	}

	private void swipe(float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// Down and up carry the same timestamp and differ only in x, so fromX != toX reads as a
		// horizontal swipe and equal values as a tap.
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void showsTheTextFirstFrameAndAnatomy() throws Exception {
		assertEquals(file.getString("title"), ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(file.getString("description"), ((TextView) activity.findViewById(R.id.description)).getText().toString());
		assertEquals(2, flipper.getChildCount());
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(drawable(file.getJSONArray("images").getString(0)), shownFrame());
		View anatomy = flipper.getChildAt(1);
		ImageView front = (ImageView) anatomy.findViewById(R.id.anatomy_front);
		ImageView back = (ImageView) anatomy.findViewById(R.id.anatomy_back);
		assertEquals(drawable(file.getString("anatomy-front")), shadowOf(front.getDrawable()).getCreatedFromResId());
		assertEquals(drawable(file.getString("anatomy-back")), shadowOf(back.getDrawable()).getCreatedFromResId());
		controller.destroy();
	}

	@Test
	public void framesFollowEachOtherInOrderAndWrap() throws Exception {
		JSONArray images = file.getJSONArray("images");
		List<Integer> expected = new ArrayList<Integer>();
		// The loop runs to length inclusive, so the expected list ends with the first frame again;
		// for 3 images it is [a, b, c, a], which proves the cycle wraps.
		for (int i = 0; i <= images.length(); i++) {
			expected.add(drawable(images.getString(i % images.length())));
		}
		// Allows 400 ms per image plus 2000 ms of margin, e.g. 3 images give 500 + 1200 + 1500 =
		// 3200 ms.
		List<Integer> frames = framesWithin(500 + 400 * images.length() + 1500);
		assertTrue(frames.toString(), frames.size() >= expected.size());
		// Only the prefix is compared, because frames recorded after the wrap may extend the list.
		assertEquals(expected, frames.subList(0, expected.size()));
		controller.destroy();
	}

	@Test
	public void swipesFlipBetweenFramesAndAnatomyAndTapsDoNot() throws Exception {
		// A right-to-left swipe moves to the anatomy child, and a list of size 1 shows that no
		// frame changes while it is displayed.
		swipe(300, 100);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(1, framesWithin(1200).size());

		swipe(100, 100);
		assertEquals(1, flipper.getDisplayedChild());

		// A left-to-right swipe returns to the frames, which must start changing again.
		swipe(100, 300);
		assertEquals(0, flipper.getDisplayedChild());
		assertTrue(framesWithin(1300).size() > 1);
		controller.destroy();
	}

	@Test
	public void closingTheScreenStopsItsFrames() throws Exception {
		// After the full close sequence no frame may change, so the frame timer must not outlive
		// the screen.
		controller.pause().stop().destroy();
		assertEquals(1, framesWithin(1200).size());
	}
}
