/*
 * Robolectric test that registers three achievements on the shared score client manager and
 * unlocks one. It then opens the achievement list to check the count, the name and a hidden entry.
 * Last, it reads the stored list back through AchievementsController to check order and states.
 */
package com.bravorio.fruitslice.api.scoreclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravorio.fruitslice.R;
import com.bravorio.fruitslice.api.scoreclient.controller.AchievementsController;
import com.bravorio.fruitslice.api.scoreclient.model.Achievement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AchievementListTest {

	private static String title(AchievementListActivity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.achievements_list);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.achievement_title)).getText().toString();
	}

	@Test
	public void listShowsCountLockedEntryAndKeepsStateAcrossRestarts() throws Exception {
		ScoreClientManager manager = HighScoresTest.manager();
		// Stored achievements are cleared, so entries from earlier tests cannot change the count
		// or the assigned ids.
		HighScoresTest.managerContext().getSharedPreferences("scoreclient_achievements", 0).edit().clear().commit();
		manager.setAchievementName("Trophies");
		manager.addAchievement(5, "Combo", "Slice three at once", null, null, 2);
		manager.addAchievement(7, "Secret", "Slice a bomb", null, null, null, 3, true);
		int first = manager.addAchievement("Blade", "Slice a fruit", null, null);
		// The achievement added without an id is expected to get 8, one past the largest given id,
		// 7.
		assertEquals(8, first);
		// The Secret entry moves to sequence 1, ahead of Combo at 2, which is why it comes first
		// in the stored list.
		manager.updateAchievementSeq(7, 1);
		manager.unlockAchievement(5);
		// adding again at the next start keeps the unlocked state
		manager.addAchievement(5, "Combo", "Slice three at once", null, null, 2);

		AchievementListActivity screen = Robolectric.buildActivity(AchievementListActivity.class).setup().get();
		// "1/3" means one of the three achievements is unlocked.
		assertEquals("1/3", ((TextView) screen.findViewById(R.id.achievement_count)).getText().toString());
		assertEquals("Trophies", ((TextView) screen.findViewById(R.id.achievement_name)).getText().toString());
		// The hidden, unachieved entry shows "Locked" in place of its title.
		assertEquals("Locked", title(screen, 0));
		assertEquals("Combo", title(screen, 1));

		List<Achievement> kept = new AchievementsController(HighScoresTest.managerContext()).getAchievements();
		assertEquals(3, kept.size());
		assertEquals("Secret", kept.get(0).getTitle());
		assertTrue(kept.get(0).getHidden());
		// Combo is still achieved after it was added again.
		assertEquals(Achievement.STATUS_ACHIEVED, kept.get(1).getStatus());
		assertEquals("Blade", kept.get(2).getTitle());
	}
}
