/*
 * Checks the rate-us popup that the main list may show about half a second after it opens. It does
 * not show on every launch, so launchUntilPopup keeps launching up to a limit and returns the
 * first popup it sees. Cancel only dismisses it. Rate stores a flag, a reason code and a timestamp
 * in seconds in the "EasyGymAndFitness" preferences, then opens the store page. A stored rating
 * keeps the popup away for 365 days.
 */
package com.brimevik.bodybuildingfitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.PopupWindow;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RateUsPopupTest {
	/**
	 * One day in seconds, the unit used for removeAdTimestamp (see the division by 1000 below).
	 */
	private static final long DAY = 24 * 60 * 60;
	private MainListActivity activity;

	private SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("EasyGymAndFitness", Context.MODE_PRIVATE);
	}

	/** Launches the app up to launches times, as a user would, and gives the popup of the first launch that shows one. */
	private PopupWindow launchUntilPopup(int launches) {
		for (int i = 0; i < launches; i++) {
			activity = Robolectric.buildActivity(MainListActivity.class).setup().get();
			// Letting 500 ms pass on the main looper gives the delayed popup its chance to appear
			// before the check.
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			if (popup != null && popup.isShowing()) {
				return popup;
			}
		}
		return null;
	}

	@Test
	public void cancelDismissesThePopupAndStoresNothing() {
		PopupWindow popup = launchUntilPopup(40);
		assertNotNull(popup);
		popup.getContentView().findViewById(R.id.cancel).performClick();
		assertFalse(popup.isShowing());
		// Empty preferences mean that cancel writes no key at all, not even a partial rating.
		assertTrue(settings().getAll().isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rateStoresTheRatingAndOpensTheStore() {
		PopupWindow popup = launchUntilPopup(40);
		long before = System.currentTimeMillis() / 1000;
		popup.getContentView().findViewById(R.id.rate).performClick();
		long after = System.currentTimeMillis() / 1000;

		assertFalse(popup.isShowing());
		assertTrue(settings().getBoolean("isAdRemoved", false));
		assertEquals(1, settings().getInt("removeAdReason", 0));
		long stamp = settings().getLong("removeAdTimestamp", 0);
		// The stored stamp must fall between the seconds read just before and just after the
		// click, which proves it is the click time in seconds.
		assertTrue(stamp >= before && stamp <= after);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.brimevik.bodybuildingfitness", store.getDataString());
	}

	@Test
	public void noPopupOnceTheScreenIsClosedWithinHalfASecond() {
		for (int i = 0; i < 30; i++) {
			// Closing the screen before the 500 ms elapse must cancel the pending popup, and this
			// is tried over 30 launches because not every launch would show one.
			Robolectric.buildActivity(MainListActivity.class).setup().pause().stop().destroy();
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		}
	}

	@Test
	public void aRatingHidesThePopupFor365Days() {
		long now = System.currentTimeMillis() / 1000;
		// A rating stamped 364 days ago must block the popup for all 30 launches, while moving it
		// to 366 days ago lets one appear within 40.
		settings().edit().putBoolean("isAdRemoved", true).putLong("removeAdTimestamp", now - 364 * DAY).commit();
		assertNull(launchUntilPopup(30));

		settings().edit().putLong("removeAdTimestamp", now - 366 * DAY).commit();
		assertNotNull(launchUntilPopup(40));
	}
}
