package com.bravorio.fruitslice.fruit;

import com.bravorio.fruitslice.fruit.view3d.FruitDrawable;
import com.bravorio.fruitslice.fruit.view3d.TaskManager;
import com.bravorio.fruitslice.game.model.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches GameActivity under Robolectric, plays the GL thread's part
 * for some seconds of frames, swipes across thrown fruit and prints what the game did. Not one of
 * the tests: surefire leaves it out unless named with -Dtest=StartGame.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void run() {
        GameDriver game = new GameDriver();
        say(game, "GameActivity started, surface " + GameDriver.WIDTH + "x" + GameDriver.HEIGHT + ", loading screen: "
                + game.current().getClass().getSimpleName());
        game.until(() -> game.current() == null, 100);
        say(game, "mode choice shown (-Dmode=task plays the task mode)");
        if ("task".equals(System.getProperty("mode"))) {
            task(game);
            return;
        }
        game.choose(GameActivity.MODE_CLASSIC);
        game.frame();
        say(game, "loading done, current adapter: " + game.current().getClass().getSimpleName());
        ClassicGameAdapter classic = game.classic();
        int[] seen = {0, 3, 0}; // swipes, lives, things thrown
        boolean over = game.until(() -> {
            int life = GameDriver.get(classic, ClassicGameAdapter.class, "life");
            if (life != seen[1]) say(game, "a fruit fell unsliced: lives " + (seen[1] = life));
            FruitDrawable[] two = seen[0] < 2 ? twoFruit(game) : null;
            if (two != null) {
                int before = classic.getScore();
                seen[0]++;
                say(game, game.inAir().length + " thrown things in the air; swiping across two fruit worth "
                        + two[0].fruitmodel.score + " and " + two[1].fruitmodel.score);
                game.swipeThrough(two[0], two[1]);
                game.frame();
                say(game, "sliced: " + two[0].touched + ", " + two[1].touched + "; score " + before + " -> " + classic.getScore());
            }
            return classic.status == AbstractGameAdapter.STATUS_FINISH;
        }, 3000);
        game.frame();
        say(game, over ? "game over, message 35 sent; final score " + classic.getScore() : "no game over");
        android.app.Dialog name = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (name != null && name.isShowing()) {
            say(game, "the high-score name dialog shows: entering \"Player\"");
            ((android.widget.EditText) name.findViewById(com.bravorio.fruitslice.R.id.username_edit)).setText("Player");
            name.findViewById(com.bravorio.fruitslice.R.id.dialog_submit_btn).performClick();
        }
        say(game, "best classic score saved: " + com.bravorio.fruitslice.api.scoreclient.ui.ScoreClientManagerSingleton.get()
                .getBestLocalScore(GameActivity.MODE_CLASSIC));
        android.content.Intent next = org.robolectric.Shadows.shadowOf(game.activity).getNextStartedActivity();
        say(game, "started next: " + (next == null ? "nothing" : next.getComponent().getClassName()));
    }

    /** -Dmode=task: plays two stages of task mode slicing every fruit, then lets the time run out. */
    private static void task(GameDriver game) {
        game.choose(GameActivity.MODE_TASK);
        game.frame();
        TaskGameAdapter task = game.task();
        TaskManager tasks = task.getTaskManager();
        TaskManager.Stage stage = GameDriver.get(tasks, TaskManager.class, "_currentStage");
        Timer timer = GameDriver.get(tasks, TaskManager.class, "_taskTimer");
        int[] at = {-1, -1};
        game.until(() -> {
            if (tasks.currentStage() < 2) game.sliceFruit();
            if (tasks.currentStage() != at[0] || tasks.currentTask() != at[1])
                say(game, String.format("stage %d, task %d (waves %d), time left %.1f s, score %d", (at[0] = tasks.currentStage()) + 1,
                        (at[1] = tasks.currentTask()) + 1, stage._mode[at[1]]._mode, (stage._time - timer.getTimePass()) / 1000f, task.getScore()));
            return task.status == AbstractGameAdapter.STATUS_FINISH;
        }, 6000);
        game.frame();
        say(game, String.format("time out (%.1f s of stage %d passed): game over, message %d sent; final score %d", timer.getTimePass() / 1000f, tasks.currentStage() + 1,
                TaskGameAdapter.MESSAGE_GAMEOVER, task.getScore()));
        say(game, "best task score saved (mode " + GameActivity.MODE_TASK + "): "
                + com.bravorio.fruitslice.api.scoreclient.ui.ScoreClientManagerSingleton.get().getBestLocalScore(GameActivity.MODE_TASK));
    }

    private static FruitDrawable[] twoFruit(GameDriver game) {
        FruitDrawable first = null;
        for (FruitDrawable fruit : game.inAir()) {
            if (fruit.isBomb() || fruit.touched || fruit.getY() < -GameDriver.HEIGHT / 2f + 40) continue;
            if (first == null) first = fruit;
            else return new FruitDrawable[] {first, fruit};
        }
        return null;
    }

    private static void say(GameDriver game, String what) {
        System.out.printf("[%5.1f s] %s%n", game.frames * 0.033, what);
    }
}
