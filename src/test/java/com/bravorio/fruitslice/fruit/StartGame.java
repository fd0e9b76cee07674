package com.bravorio.fruitslice.fruit;

import com.bravorio.fruitslice.fruit.view3d.FruitDrawable;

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
        game.until(() -> game.current() == game.classic(), 100);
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
        android.content.Intent next = org.robolectric.Shadows.shadowOf(game.activity).getNextStartedActivity();
        say(game, "started next: " + (next == null ? "nothing" : next.getComponent().getClassName()));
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
