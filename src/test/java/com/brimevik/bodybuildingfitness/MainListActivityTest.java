/*
 * Checks that the main list mirrors the "objects" array of workouts.json row for row. Category
 * entries appear as disabled separator rows, and every other entry shows its title and, when
 * tapped, starts WorkoutsList with that entry's "file" extra.
 */
package com.brimevik.bodybuildingfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
public class MainListActivityTest {
	@Test
	public void listsTheCatalogueAndOpensTheTappedWorkout() throws Exception {
		MainListActivity activity = Robolectric.buildActivity(MainListActivity.class).setup().get();
		JSONArray objects = new JSONObject(Utils.loadJSONFromAsset(activity, "workouts.json")).getJSONArray("objects");
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		assertEquals(objects.length(), adapter.getCount());
		int workouts = 0;

		for (int i = 0; i < objects.length(); i++) {
			JSONObject entry = objects.getJSONObject(i);
			boolean category = entry.getString("type").equals("category");
			// Separator rows and workout rows use different layouts, so the title is looked up
			// under R.id.separator or R.id.title depending on the entry type.
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(category ? R.id.separator : R.id.title);
			assertEquals(entry.getString("title"), text.getText().toString());
			assertEquals(!category, adapter.isEnabled(i));
			if (!category) {
				workouts++;
				// Each tap is checked right away, because getNextStartedActivity consumes the
				// intent it returns.
				shadowOf(list).performItemClick(i);
				Intent started = shadowOf(activity).getNextStartedActivity();
				assertEquals(WorkoutsList.class.getName(), started.getComponent().getClassName());
				assertEquals(entry.getString("file"), started.getStringExtra("file"));
			}
		}
		// Requires at least two workouts and at least one category, so the loop has really
		// exercised both row kinds.
		assertTrue(workouts > 1 && workouts < objects.length());
	}
}
