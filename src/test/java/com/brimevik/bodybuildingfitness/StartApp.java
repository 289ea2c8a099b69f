/*
 * Drives the app on Robolectric as a user would and prints each screen as text. It opens the main
 * list, clicks Cancel on the rate-us popup if one shows, then follows the comma-separated "tap"
 * property one row at a time. Each tap's started intent is used to build the next activity. When
 * an Exercise screen is reached, it prints the title, description, anatomy images and six
 * animation frames, then stops.
 */
package com.brimevik.bodybuildingfitness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, in the device's place, and prints what each screen shows.
 * Not part of the test run: the README's start command runs it, and -Dtap=1,2 taps row 1 of the
 * main list, then row 2 of that workout's list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(MainListActivity.class).setup().get();
		// The popup appears after a delay, so the looper is idled 500 ms before checking; Cancel
		// is clicked so that the lists can be tapped.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			View content = popup.getContentView();
			System.out.println("Popup: [" + text(content, R.id.rate) + "] [" + text(content, R.id.cancel) + "]");
			content.findViewById(R.id.cancel).performClick();
		}
		// An unset property splits into one empty string, so only the main list is printed; with
		// "1,2" the main list is printed and row 1 tapped, then the workout list is printed and
		// row 2 tapped.
		for (String row : System.getProperty("tap", "").split(",")) {
			show((ListActivity) activity);
			if (row.isEmpty()) {
				return;
			}
			shadowOf(((ListActivity) activity).getListView()).performItemClick(Integer.parseInt(row.trim()));
			Intent next = shadowOf(activity).getNextStartedActivity();
			System.out.println("Tapped row " + row + ": " + next.getComponent().getShortClassName() + " " + next.getStringExtra("file"));
			// The next screen's class comes from the started intent, so the same loop works
			// whether that screen is WorkoutsList or Exercise.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			if (activity instanceof Exercise) {
				View screen = activity.getWindow().getDecorView();
				System.out.println(text(screen, R.id.title) + "\n" + text(screen, R.id.description));
				View flipper = screen.findViewById(R.id.flipper);
				System.out.println("Anatomy: " + image(flipper, R.id.anatomy_front) + ", " + image(flipper, R.id.anatomy_back));
				// Each pass after the first sleeps 400 ms of real time and runs the looper's idle
				// tasks, so the printed frame can advance between lines.
				for (int frame = 0; frame < 6; frame++, Thread.sleep(400), ShadowLooper.idleMainLooper()) {
					System.out.println("Frame: " + image(flipper, R.id.img));
				}
				return;
			}
		}
	}

	private static void show(ListActivity activity) {
		System.out.println(activity.getClass().getSimpleName() + ":");
		ListAdapter adapter = activity.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, activity.getListView());
			// Disabled rows are category separators and are printed between "==" marks; enabled
			// rows print their title.
			String title = adapter.isEnabled(i) ? text(row, R.id.title) : "== " + text(row, R.id.separator) + " ==";
			// Only row layouts that contain a description view get " - description" appended, so
			// main-list rows print their title alone.
			String description = row.findViewById(R.id.description) == null ? "" : " - " + text(row, R.id.description);
			System.out.println("  [" + i + "] " + title + description);
		}
	}

	private static String image(View parent, int id) {
		int resId = shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
		// Turns the drawable's source resource id back into its resource entry name, which is the
		// asset name used in the JSON.
		return parent.getResources().getResourceEntryName(resId);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
