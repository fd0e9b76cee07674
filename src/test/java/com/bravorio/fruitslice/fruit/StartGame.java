/*
 * Starts a local promotion server and score server, then runs play() in a try block whose finally
 * clears both properties and stops both servers, even when play throws. play() reports the layout
 * and waits out loading, then hands off to task() or plays classic mode. In classic mode, each
 * frame of the until loop records the thrown fruit, reports lives lost and swipes two fruit on at
 * most two occasions. After the game ends, play() fills in the name dialog if it is showing and
 * reports the next activity started. Nothing is asserted: every result goes to stdout through
 * say(), stamped with a time derived from the frame count.
 */
package com.bravorio.fruitslice.fruit;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

import com.bravorio.fruitslice.R;
import com.bravorio.fruitslice.api.scoreclient.ui.ScoreClientManagerSingleton;
import com.bravorio.fruitslice.fruit.view3d.FruitDrawable;
import com.bravorio.fruitslice.fruit.view3d.TaskManager;
import com.bravorio.fruitslice.game.model.Timer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.ScoreServer;
import stub.PromotionServer;

/**
 * The start command (README): launches GameActivity under Robolectric, plays the GL thread's part
 * for some seconds of frames (the promotion and score stand-ins serve the app), swipes across thrown fruit and prints what the game did. Not one of
 * the tests: surefire leaves it out unless named with -Dtest=StartGame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+land") // the manifest's orientation for GameActivity
public class StartGame {
    @Test
    public void run() throws Exception {
        PromotionServer promotion = PromotionServer.start();
        ScoreServer scores = ScoreServer.start();
        System.setProperty("dornelio.baseUrl", promotion.getBaseUrl());
        try {
            play();
        } finally {
            System.clearProperty("dornelio.baseUrl");
            System.clearProperty("scoreclient.server");
            promotion.stop();
            scores.stop();
        }
    }

    private void play() {
        GameDriver game = new GameDriver();
        say(game, "GameActivity started, surface " + GameDriver.WIDTH + "x" + GameDriver.HEIGHT + ", showing "
                + game.current().getClass().getSimpleName());
        // Idling runs layout first; the banner size is then turned into dp by dividing pixels by
        // the density.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View banner = game.activity.findViewById(R.id.ad_area);
        float dp = game.activity.getResources().getDisplayMetrics().density;
        say(game, String.format("screen laid out: banner %.0fx%.0f dp at (%d, %d) px, game surface %dx%d px", banner.getWidth() / dp,
                banner.getHeight() / dp, banner.getLeft(), banner.getTop(), game.view.getWidth(), game.view.getHeight()));
        // The result is not checked: after at most 100 frames the run goes on either way.
        game.until(() -> game.current() == null, 100);
        say(game, "loading done (textures loaded), mode choice shown (-Dmode=task plays the task mode)");
        if ("task".equals(System.getProperty("mode"))) {
            task(game);
            return;
        }
        game.choose(GameActivity.MODE_CLASSIC);
        game.frame();
        say(game, "now playing " + game.current().getClass().getSimpleName());
        ClassicGameAdapter classic = game.classic();
        // An identity set counts each fruit object once, even though inAir() returns it again
        // every frame.
        Set<FruitDrawable> thrown = Collections.newSetFromMap(new IdentityHashMap<>());
        // Arrays, because the lambda cannot assign captured locals: [0] counts swipes made, [1] is
        // the last reported life count, starting at 3.
        int[] seen = {0, 3}; // swipes, lives
        boolean over = game.until(() -> {
            thrown.addAll(java.util.Arrays.asList(game.inAir()));
            int life = GameDriver.get(classic, ClassicGameAdapter.class, "life");
            if (life != seen[1]) say(game, "unsliced fruit fell: lives " + (seen[1] = life));
            // Swipes only on the first two frames where two fruit qualify; twoFruit returns null
            // otherwise.
            FruitDrawable[] two = seen[0] < 2 ? twoFruit(game) : null;
            if (two != null) {
                int before = classic.getScore();
                seen[0]++;
                say(game, thrown.size() + " thrown so far (" + thrown.stream().filter(FruitDrawable::isBomb).count()
                        + " bombs); swiping across two fruit worth " + two[0].fruitmodel.score + " and " + two[1].fruitmodel.score);
                game.swipeThrough(two[0], two[1]);
                game.frame();
                // Counts sliced fruit still in the air after the frame that applied the swipe.
                long sliced = java.util.Arrays.stream(game.inAir()).filter(f -> f.touched).count();
                say(game, "both sliced: " + (two[0].touched && two[1].touched) + " (" + sliced + " sliced in the air); score "
                        + before + " -> " + classic.getScore() + " (a combo of 3 or more adds its bonus a few frames later)");
            }
            return classic.status == AbstractGameAdapter.STATUS_FINISH;
        }, 3000);
        // One more frame so the messages posted at the finish run before the score and dialog are
        // read.
        game.frame();
        say(game, over ? "game over (message 35); final score " + classic.getScore() : "no game over");
        say(game, "best classic score saved: " + ScoreClientManagerSingleton.get().getBestLocalScore(GameActivity.MODE_CLASSIC));
        Dialog name = ShadowDialog.getLatestDialog();
        // The dialog may not exist or may not be showing, so both are checked.
        if (name != null && name.isShowing()) {
            EditText field = name.findViewById(R.id.username_edit);
            // Focus and click stand in for a tap; the input type check prints whether the field is
            // plain text.
            field.requestFocus();
            field.performClick();
            say(game, "the high-score name dialog shows \"" + field.getText() + "\"; tapped its field: text input "
                    + (field.getInputType() == InputType.TYPE_CLASS_TEXT) + "; typing \"Player\", Enter");
            field.setText("Player");
            // Enter is sent as a key-up event; the stored name is printed afterwards.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            say(game, "stored name: " + ScoreClientManagerSingleton.get().getLocalUserName() + "; Submit");
            name.findViewById(R.id.dialog_submit_btn).performClick();
        }
        Intent next = Shadows.shadowOf(game.activity).getNextStartedActivity();
        say(game, "started next: " + (next == null ? "nothing" : next.getComponent().getClassName()));
    }

    /** -Dmode=task: plays two stages of task mode slicing every fruit, then lets the time run out. */
    private static void task(GameDriver game) {
        game.choose(GameActivity.MODE_TASK);
        game.frame();
        TaskGameAdapter task = game.task();
        TaskManager tasks = GameDriver.get(task, TaskGameAdapter.class, "_task");
        TaskManager.Stage stage = GameDriver.get(tasks, TaskManager.class, "_currentStage");
        Timer timer = GameDriver.get(tasks, TaskManager.class, "_taskTimer");
        // Last reported stage and task; -1 makes the first frame report.
        int[] at = {-1, -1};
        game.until(() -> {
            // Slices only in the first two stages (shown as 1 and 2), then stops so the timer can
            // run out.
            if (tasks.currentStage() < 2) game.sliceFruit();
            if (tasks.currentStage() != at[0] || tasks.currentTask() != at[1])
                say(game, String.format("stage %d, task %d (waves %d), time left %.1f s, score %d", (at[0] = tasks.currentStage()) + 1,
                        (at[1] = tasks.currentTask()) + 1, stage._mode[at[1]]._mode, (stage._time - timer.getTimePass()) / 1000f, task.getScore()));
            return task.status == AbstractGameAdapter.STATUS_FINISH;
        }, 6000);
        game.frame();
        say(game, String.format("time out (%.1f s of stage %d passed): game over, message %d sent; final score %d", timer.getTimePass() / 1000f, tasks.currentStage() + 1,
                TaskGameAdapter.MESSAGE_GAMEOVER, task.getScore()));
        say(game, "best task score saved (mode " + GameActivity.MODE_TASK + "): " + ScoreClientManagerSingleton.get().getBestLocalScore(GameActivity.MODE_TASK)
                + "; the high-score name dialog shows: " + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
    }

    private static FruitDrawable[] twoFruit(GameDriver game) {
        FruitDrawable first = null;
        for (FruitDrawable fruit : game.inAir()) {
            // Uses the same 40-unit margin as GameDriver, but since only y < -200 is skipped, a
            // fruit at exactly -200 is accepted.
            if (fruit.isBomb() || fruit.touched || fruit.getY() < -GameDriver.HEIGHT / 2f + 40) continue;
            if (first == null) first = fruit;
            else return new FruitDrawable[] {first, fruit};
        }
        return null;
    }

    private static void say(GameDriver game, String what) {
        // Each frame counts as 0.033 s, so 300 frames print as "[  9.9 s]".
        System.out.printf("[%5.1f s] %s%n", game.frames * 0.033, what);
    }
}
