package com.bravorio.fruitslice.fruit;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.bravorio.fruitslice.R;
import com.bravorio.fruitslice.api.scoreclient.ui.ScoreClientManagerSingleton;
import com.bravorio.fruitslice.fruit.view3d.FruitDrawable;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.ScoreServer;
import stub.promotion.PromotionServer;

/**
 * The start command (README): launches GameActivity under Robolectric, plays the GL thread's part
 * for some seconds of frames (the promotion and score stand-ins serve the app), swipes across thrown fruit and prints what the game did. Not one of
 * the tests: surefire leaves it out unless named with -Dtest=StartGame.
 */
@RunWith(RobolectricTestRunner.class)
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
        game.until(() -> game.current() == game.classic(), 100);
        say(game, "loading done (textures loaded), now playing " + game.current().getClass().getSimpleName());
        ClassicGameAdapter classic = game.classic();
        Set<FruitDrawable> thrown = Collections.newSetFromMap(new IdentityHashMap<>());
        int[] seen = {0, 3}; // swipes, lives
        boolean over = game.until(() -> {
            thrown.addAll(java.util.Arrays.asList(game.inAir()));
            int life = GameDriver.get(classic, ClassicGameAdapter.class, "life");
            if (life != seen[1]) say(game, "unsliced fruit fell: lives " + (seen[1] = life));
            FruitDrawable[] two = seen[0] < 2 ? twoFruit(game) : null;
            if (two != null) {
                int before = classic.getScore();
                seen[0]++;
                say(game, thrown.size() + " thrown so far (" + thrown.stream().filter(FruitDrawable::isBomb).count()
                        + " bombs); swiping across two fruit worth " + two[0].fruitmodel.score + " and " + two[1].fruitmodel.score);
                game.swipeThrough(two[0], two[1]);
                game.frame();
                long sliced = java.util.Arrays.stream(game.inAir()).filter(f -> f.touched).count();
                say(game, "both sliced: " + (two[0].touched && two[1].touched) + " (" + sliced + " sliced in the air); score "
                        + before + " -> " + classic.getScore() + " (a combo of 3 or more adds its bonus a few frames later)");
            }
            return classic.status == AbstractGameAdapter.STATUS_FINISH;
        }, 3000);
        game.frame();
        say(game, over ? "game over (message 35); final score " + classic.getScore() : "no game over");
        say(game, "best classic score saved: " + ScoreClientManagerSingleton.get().getBestLocalScore(GameActivity.MODE_CLASSIC));
        Dialog name = ShadowDialog.getLatestDialog();
        if (name != null && name.isShowing()) {
            say(game, "the high-score name dialog shows: entering \"Player\"");
            ((EditText) name.findViewById(R.id.username_edit)).setText("Player");
            name.findViewById(R.id.dialog_submit_btn).performClick();
        }
        Intent next = Shadows.shadowOf(game.activity).getNextStartedActivity();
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
