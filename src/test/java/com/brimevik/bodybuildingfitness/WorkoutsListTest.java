/*
 * Checks that every workout's list mirrors the "objects" array of its JSON file. Exercise entries
 * are enabled rows with a title and description that open Exercise with the entry's "file" extra,
 * and other entries are disabled separator rows. The static tap helper, also used by ExerciseTest,
 * starts a list screen, clicks a row and returns the intent that the click produced.
 */
package com.brimevik.bodybuildingfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkoutsListTest {
	/** The intent that tapping row position of screen, started with intent, gives. */
	static Intent tap(Class<? extends ListActivity> screen, Intent intent, int position) {
		ListActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(activity.getListView()).performItemClick(position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void eachWorkoutListsItsExercisesAndOpensTheTappedOne() throws Exception {
		MainListActivity main = Robolectric.buildActivity(MainListActivity.class).setup().get();
		for (int w = 0; w < main.getListAdapter().getCount(); w++) {
			// Only enabled rows are workouts; clicking a separator would start nothing.
			if (main.getListAdapter().isEnabled(w)) {
				shadowOf(main.getListView()).performItemClick(w);
				checkWorkout(shadowOf(main).getNextStartedActivity());
			}
		}
	}

	@Test
	public void aWorkoutFileThatCannotBeDecodedShowsNoRows() {
		// This setup with a valid workout file must finish without an exception, or the test fails
		// here.
		Robolectric.buildActivity(WorkoutsList.class, new Intent().putExtra("file", "chest.json")).setup();
		// workouts.json has no description, which this screen requires, so decoding it throws.
		WorkoutsList activity = Robolectric.buildActivity(WorkoutsList.class, new Intent().putExtra("file", "workouts.json")).setup().get();
		// A file that fails to decode must leave the list empty rather than stop the screen from
		// starting.
		assertEquals(0, activity.getListAdapter().getCount());
	}

	private void checkWorkout(Intent intent) throws Exception {
		WorkoutsList activity = Robolectric.buildActivity(WorkoutsList.class, intent).setup().get();
		JSONArray objects = new JSONObject(Utils.loadJSONFromAsset(activity, intent.getStringExtra("file"))).getJSONArray("objects");
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		assertEquals(objects.length(), adapter.getCount());
		int exercises = 0;

		for (int i = 0; i < objects.length(); i++) {
			JSONObject entry = objects.getJSONObject(i);
			boolean exercise = entry.getString("type").equals("exercise");
			View row = adapter.getView(i, null, list);
			assertEquals(exercise, adapter.isEnabled(i));
			if (exercise) {
				exercises++;
				assertEquals(entry.getString("title"), ((TextView) row.findViewById(R.id.title)).getText().toString());
				assertEquals(entry.getString("description"), ((TextView) row.findViewById(R.id.description)).getText().toString());
				shadowOf(list).performItemClick(i);
				Intent started = shadowOf(activity).getNextStartedActivity();
				assertEquals(Exercise.class.getName(), started.getComponent().getClassName());
				assertEquals(entry.getString("file"), started.getStringExtra("file"));
			} else {
				assertEquals(entry.getString("title"), ((TextView) row.findViewById(R.id.separator)).getText().toString());
			}
		}
		// At least two exercises and at least one separator must be present, so both row branches
		// are checked.
		assertTrue(exercises > 1 && exercises < objects.length());
	}
}
