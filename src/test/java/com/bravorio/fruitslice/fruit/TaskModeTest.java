/*
 * Drives the game's task mode through GameDriver and checks TaskManager's progress: the stage and
 * task it is on, the cells its NumberFrames rows show, its timer, the locally stored best score
 * and the high-score screen it opens. Each test starts from taskGame, which chooses the task mode
 * and waits for the task adapter to become current. TaskManager's private fields are read by
 * reflection through GameDriver.get or written with set. The third test writes _stageIndex and
 * _taskIndex to jump straight to the last task of stage index 9 before slicing on.
 */
package com.bravorio.fruitslice.fruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bravorio.fruitslice.api.scoreclient.ui.HighScoresActivity;
import com.bravorio.fruitslice.api.scoreclient.ui.ScoreClientManagerSingleton;
import com.bravorio.fruitslice.fruit.view3d.FruitDrawable;
import com.bravorio.fruitslice.fruit.view3d.TaskManager;
import com.bravorio.fruitslice.game.model.Timer;
import com.bravorio.fruitslice.game.ui.frames.NumberFrames;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskModeTest {
    /**
     * Waits for no adapter to be current, without asserting it, then chooses the task mode and
     * asserts the task adapter is current within a limit of 2.
     */
    private static GameDriver taskGame() {
        GameDriver game = new GameDriver();
        game.until(() -> game.current() == null, 100);
        game.choose(GameActivity.MODE_TASK);
        assertTrue(game.until(() -> game.current() == game.task(), 2));
        return game;
    }

    /**
     * Reads TaskManager's private _currentStage, the Stage whose _time, _mode and _confuse fields
     * the tests inspect.
     */
    private static TaskManager.Stage stage(TaskManager tasks) {
        return GameDriver.get(tasks, TaskManager.class, "_currentStage");
    }

    /** The cells a row of NumberFrames shows. */
    private static int[] shown(TaskManager tasks, String frames) {
        // frames names a NumberFrames field of TaskManager, such as _taskProgress or _stageNumber,
        // and its row array is read by cell index: shown(tasks, "_taskProgress")[2] is the third
        // cell.
        return GameDriver.get(GameDriver.get(tasks, TaskManager.class, frames), NumberFrames.class, "row");
    }

    /**
     * Stage index 0 holds six tasks; finishing the sixth moves to stage index 1 rather than to
     * task 6, so the loop's slicing condition accepts either.
     */
    @Test
    public void sixSlicedTasksMoveToStageTwoWhoseTimeEndsTheGame() {
        GameDriver game = taskGame();
        TaskManager tasks = GameDriver.get(game.task(), TaskGameAdapter.class, "_task");
        for (int task = 0; task < 6; task++) {
            assertEquals(0, tasks.currentStage());
            assertEquals(task, tasks.currentTask());
            // The cell at the current task's index holds 1 before that task is done.
            assertEquals(1, shown(tasks, "_taskProgress")[task]);
            int next = task + 1;
            // next is an effectively final copy for the lambda, since the loop variable task
            // changes and cannot be captured.
            assertTrue(game.sliceUntil(() -> tasks.currentTask() == next || tasks.currentStage() == 1, 600));
        }
        assertEquals(1, tasks.currentStage());
        assertEquals(0, tasks.currentTask());
        assertEquals(2, shown(tasks, "_stageNumber")[1]);
        Timer timer = GameDriver.get(tasks, TaskManager.class, "_taskTimer");
        // Under 100 has passed on the task timer, so it started anew with the new stage.
        assertTrue(timer.getTimePass() < 100);
        assertTrue(game.task().getScore() > 0);
        float time = stage(tasks)._time;
        // The limit grows with the stage's _time: a _time of 3300 gives 3300 / 33 + 40 = 140; no
        // slicing is done, so only the time can end the game.
        assertTrue(game.until(() -> game.task().status == AbstractGameAdapter.STATUS_SHOWGAMEOVER, (int) (time / 33) + 40));
        // Game over came only once the timer reached the stage's full time.
        assertTrue(timer.getTimePass() >= time);
        ScoreClientManagerSingleton.get().setLocalUserName("Player");
        assertTrue(game.until(() -> game.task().status == AbstractGameAdapter.STATUS_FINISH, 200));
        // One more frame after STATUS_FINISH before the stored best score and the started activity
        // are checked.
        game.frame();
        int score = game.task().getScore();
        assertEquals(score, (int) ScoreClientManagerSingleton.get().getBestLocalScore(GameActivity.MODE_TASK));
        Intent submit = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(HighScoresActivity.class.getName(), submit.getComponent().getClassName());
        assertEquals(GameActivity.MODE_TASK, submit.getIntExtra("mode", -1));
        // The same TaskManager object is reused: after pausing, resuming and choosing the mode
        // again, it is back at stage index 0 and the game is playing.
        game.controller.pause().resume();
        game.choose(GameActivity.MODE_TASK);
        game.frame();
        assertEquals(AbstractGameAdapter.STATUS_GAMING, game.task().status);
        assertEquals(0, tasks.currentStage());
    }

    @Test
    public void aMissedFruitIsThrownAgainBeforeTheTaskIsDone() {
        GameDriver game = taskGame();
        TaskManager tasks = GameDriver.get(game.task(), TaskGameAdapter.class, "_task");
        // An identity set counts each FruitDrawable object once by reference, even if two objects
        // compare equal.
        Set<FruitDrawable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        // Stage 1, task 1 is two waves of one fruit; the first falls unsliced.
        assertTrue(game.until(() -> see(seen, game) && seen.size() == 1 && game.inAir().length == 0, 300));
        assertTrue(game.sliceUntil(() -> see(seen, game) && tasks.currentTask() == 1, 300));
        // Three distinct fruits were seen, one more than the task's two waves of one, because the
        // missed fruit was thrown again.
        assertEquals(3, seen.size());
        assertEquals(0, tasks.currentStage());
    }

    @Test
    public void stagesPastTheTableAreGeneratedWithLongerTasksAndBombsAndPlayed() throws Exception {
        GameDriver game = taskGame();
        TaskManager tasks = GameDriver.get(game.task(), TaskGameAdapter.class, "_task");
        set(tasks, TaskManager.class, "_stageIndex", 9);
        set(stage(tasks), TaskManager.Stage.class, "_taskIndex", 5);
        // With _stageIndex 9 and _taskIndex 5 written above, finishing that one task moves on to
        // stage index 10.
        assertTrue(game.sliceUntil(() -> tasks.currentStage() == 10, 600));
        TaskManager.Stage stage = stage(tasks);
        // A key's digits are its waves (see TaskSelectorTest), so each key above 11110 has at
        // least five digits, a longer task.
        for (int i = 0; i < 5; i++)
            assertTrue(stage._mode[i]._mode > 11110);
        // The sixth task is MODELS[4], five waves of one fruit each.
        assertEquals(TaskSelector.MODELS[4], stage._mode[5]);
        assertTrue(stage._confuse > 0 && stage._confuseParam > 0);
        // The key's first digit is the size of the first wave: a key of 23412 gives 2.
        int first = Integer.toString(stage._mode[0]._mode).charAt(0) - '0';
        assertTrue(game.until(() -> thrown(game) > 0, 100));
        // The always-false condition just runs ten more steps so the whole first wave is in the
        // air; the false result is ignored.
        game.until(() -> false, 10);
        // Exactly as many unsliced fruit as the first digit are in the air.
        assertEquals(first, thrown(game));
        assertTrue(game.sliceUntil(() -> tasks.currentTask() == 1, 800));
        assertEquals(10, tasks.currentStage());
    }

    /** Adds what is in the air to seen. */
    private static boolean see(Set<FruitDrawable> seen, GameDriver game) {
        seen.addAll(Arrays.asList(game.inAir()));
        // Returning true lets the call sit inside an && chain so it collects on every check of the
        // condition.
        return true;
    }

    private static long thrown(GameDriver game) {
        // Bombs and fruit already touched are left out, so only whole thrown fruit are counted.
        return Arrays.stream(game.inAir()).filter(f -> !f.isBomb() && !f.touched).count();
    }

    /**
     * Looks the field up on the given type, which may be a superclass of the object's class;
     * setInt requires an int field.
     */
    private static void set(Object object, Class<?> type, String name, int value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(object, value);
    }
}
