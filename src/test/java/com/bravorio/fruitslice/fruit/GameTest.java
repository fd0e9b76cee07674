/*
 * Robolectric tests that play GameActivity through GameDriver, which idles the main looper and
 * then draws one frame per step. Each test builds its own driver, and most of them go through
 * started(), which waits out loading, picks classic mode and waits for the classic adapter to
 * become current. The tests then throw fruit or bombs through the shooter or place fruit directly,
 * swipe in game coordinates, step frames and read private state by reflection: layer lists, lives
 * and the sound pool. One local PromotionServer serves every test in the class, and its URL
 * reaches the app through the "dornelio.baseUrl" system property.
 */
package com.bravorio.fruitslice.fruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.TestClass;
import com.bravorio.fruitslice.R;
import com.bravorio.fruitslice.api.scoreclient.ui.HighScoresActivity;
import com.bravorio.fruitslice.api.scoreclient.ui.HighScoresTest;
import com.bravorio.fruitslice.api.scoreclient.ui.ScoreClientManagerSingleton;
import com.bravorio.fruitslice.fruit.adapter.LoadingAdapter;
import com.bravorio.fruitslice.fruit.adapter.PauseAdapter;
import com.bravorio.fruitslice.fruit.layer.EffectLayer;
import com.bravorio.fruitslice.fruit.layer.SputteringLayer;
import com.bravorio.fruitslice.fruit.view3d.FruitDrawable;
import com.bravorio.fruitslice.fruit.view3d.FruitModel;
import com.bravorio.fruitslice.game.ui.LoadingFrame;
import com.google.android.gms.ads.AdView;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.PromotionServer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Shared by every test in the class; started before the first test and stopped after the last
     * one.
     */
    private static PromotionServer promotion;

    /** GameActivity registers with the promotion server: the stand-in serves it. */
    @BeforeClass
    public static void startPromotion() throws Exception {
        // The server has to run before its base URL can be read and published.
        promotion = PromotionServer.start();
        System.setProperty("dornelio.baseUrl", promotion.getBaseUrl());
    }

    @AfterClass
    public static void stopPromotion() {
        // System properties are JVM-wide, so clearing this keeps later test classes from seeing a
        // URL to a stopped server.
        System.clearProperty("dornelio.baseUrl");
        promotion.stop();
    }

    /**
     * current() turning null marks the end of loading, when the mode choice is shown; 100 frames
     * give about 3.3 s of idled looper time for each wait.
     */
    private static GameDriver started() {
        GameDriver game = new GameDriver();
        assertTrue(game.current() instanceof LoadingAdapter);
        assertTrue(game.until(() -> game.current() == null, 100));
        game.choose(GameActivity.MODE_CLASSIC);
        assertTrue(game.until(() -> game.current() == game.classic(), 100));
        return game;
    }

    /** Has the shooter throw one and waits until it is well inside the screen. */
    private static FruitDrawable find(GameDriver game, boolean bomb) {
        if (bomb) game.context.shooter.shootBombs(1);
        else game.context.shooter.shootNormalFruits(1);
        // Waits up to 3000 frames, about 99 s; if nothing of that kind shows up, the second lookup
        // returns null.
        game.until(() -> find(game.inAir(), bomb, null) != null, 3000);
        return find(game.inAir(), bomb, null);
    }

    /** An untouched thing, well inside the screen, of the kind asked for, other than not. */
    private static FruitDrawable find(FruitDrawable[] inAir, boolean bomb, FruitDrawable not) {
        // HEIGHT / 2 is 240, so a fruit qualifies only once y > -200, which is at least 40 units
        // above the bottom edge.
        for (FruitDrawable fruit : inAir)
            if (fruit.isBomb() == bomb && !fruit.touched && fruit != not && fruit.getY() > -GameDriver.HEIGHT / 2f + 40) return fruit;
        return null;
    }

    private static SoundPool sounds() {
        // Passing null to get reads the static field "sound"; its _pool is then read from that
        // GameSound.
        return GameDriver.get(GameDriver.get(null, GameActivity.class, "sound"), GameSound.class, "_pool");
    }

    private static int size(Object layer, Class<?> type, String list) {
        // Reads a List field by reflection and returns its size.
        return GameDriver.<List<?>>get(layer, type, list).size();
    }

    @Test
    public void startLoadsTheTexturesThenTheClassicGameThrows() {
        GameDriver game = started();
        // the loading screen's background covered the whole surface
        LoadingFrame background = GameDriver.<LoadingFrame[]>get(GameDriver.get(game.activity, GameActivity.class, "_loading"), LoadingAdapter.class, "_frames")[5];
        assertEquals(GameDriver.WIDTH, background.getWidth(), 0f);
        assertEquals(GameDriver.HEIGHT, background.getHeight(), 0f);
        // A nonzero id shows that the texture was uploaded through the GL10 object during loading.
        assertNotEquals(0, game.context.getTexture(163).id);
        assertEquals(AbstractGameAdapter.STATUS_GAMING, game.classic().status);
        assertTrue(game.until(() -> game.inAir().length > 0, 300));
    }

    @Test
    public void aSwipeAcrossTwoFruitSlicesBothAndScoresTheirWorth() {
        GameDriver game = started();
        game.context.shooter.shootNormalFruits(2);
        // Waits until two distinct qualifying fruit are up and no qualifying bomb is, so the swipe
        // cannot pass through a bomb.
        game.until(() -> find(game.inAir(), false, find(game.inAir(), false, null)) != null && find(game.inAir(), true, null) == null, 3000);
        FruitDrawable a = find(game.inAir(), false, null), b = find(game.inAir(), false, a);
        int score = game.classic().getScore();
        // swipeThrough starts a quarter of the a-to-b gap before a and ends the same distance past
        // b.
        game.swipeThrough(a, b);
        game.frame();
        assertTrue(a.touched && b.touched);
        // Only the two fruits' own scores are added, so a two-fruit swipe earns no combo bonus.
        assertEquals(score + a.fruitmodel.score + b.fruitmodel.score, game.classic().getScore());
        // Two stains, two juice effects and two traces, matching the two sliced fruit.
        assertEquals(2, size(game.context.sputterlayer, SputteringLayer.class, "_stains"));
        assertEquals(2, size(game.context.effectLayer, EffectLayer.class, "juice"));
        assertEquals(2, size(game.context.effectLayer, EffectLayer.class, "trace"));
    }

    @Test
    public void aSwipeAcrossThreeFruitAddsFiveAndAcrossFourTen() {
        GameDriver game = started();
        for (int count = 3; count <= 4; count++) {
            // Clearing the air and the shooter's pending throws leaves only the placed fruit on
            // the swipe's line.
            game.context.fruitlayer.wipeFruit();
            game.context.shooter.clearShoorter();
            int score = game.classic().getScore();
            for (int i = 0; i < count; i++)
                game.context.fruitlayer.addFruit(new FruitDrawable(game.context.textures, FruitModel.NORMAL[0], i * 100 - 150, 0, 0, 0, 0, 0));
            // From x -250 to 250 along y 0, which is screen pixels 150 to 650 on row 240, crossing
            // every placed fruit.
            game.swipe(-250, 0, 250, 0, 250, 0);
            // Five frames leave time for the combo bonus, which is added a few frames after the
            // slice.
            for (int i = 0; i < 5; i++) game.frame();
            assertEquals(score + count * FruitModel.NORMAL[0].score + (count == 3 ? 5 : 10), game.classic().getScore());
        }
        // One combo effect for each pass of the loop.
        assertEquals(2, size(game.context.effectLayer, EffectLayer.class, "combos"));
    }

    @Test
    public void threeMissedFruitEndTheGameWhoseScoreIsSavedAndSubmitted() throws Exception {
        GameDriver game = started();
        // no name stored yet (the score client keeps the context of the test that made it)
        HighScoresTest.managerContext().getSharedPreferences("scoreclient_config", 0).edit().clear().commit();
        // One sliced fruit gives the score, and the game then runs unattended until lives run out.
        FruitDrawable fruit = find(game, false);
        game.swipe(fruit.getX() - 20, fruit.getY(), fruit.getX() + 20, fruit.getY(), fruit.getX() + 20, fruit.getY());
        assertTrue(game.until(() -> game.classic().status == AbstractGameAdapter.STATUS_FINISH, 5000));
        assertEquals(0, (int) GameDriver.get(game.classic(), ClassicGameAdapter.class, "life"));
        assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.miss));
        assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.last_life));
        // One more frame so the main looper handles what the finish posted before the score and
        // saved best are read.
        game.frame();
        int score = game.classic().getScore();
        // The score equals that one fruit's worth, so nothing else scored.
        assertEquals(fruit.fruitmodel.score, score);
        assertEquals(score, (int) ScoreClientManagerSingleton.get().getBestLocalScore(GameActivity.MODE_CLASSIC));
        Dialog name = ShadowDialog.getLatestDialog();
        assertTrue(name.isShowing());
        // Home, then back: the name dialog stays on top, with no mode choice over it
        game.controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(name, ShadowDialog.getLatestDialog());
        ((EditText) name.findViewById(R.id.username_edit)).setText("Player");
        name.findViewById(R.id.dialog_submit_btn).performClick();
        assertEquals(HighScoresActivity.class.getName(), shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
        // Back from the high scores, a second classic game starts at STATUS_GAMING with a score of
        // 0.
        game.controller.pause().resume();
        game.choose(GameActivity.MODE_CLASSIC);
        game.frame();
        assertEquals(AbstractGameAdapter.STATUS_GAMING, game.classic().status);
        assertEquals(0, game.classic().getScore());
    }

    @Test
    public void aSlicedBombStopsItsFuseAndRunsLaserDarkeningAndGameOver() {
        GameDriver game = started();
        FruitDrawable bomb = find(game, true);
        // The fuse sound plays as soon as the bomb is thrown.
        assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.fuse));
        // The last point is repeated, so the final move and the ACTION_UP both land just past the
        // bomb.
        game.swipe(bomb.getX() - 20, bomb.getY(), bomb.getX(), bomb.getY(), bomb.getX() + 20, bomb.getY(), bomb.getX() + 20, bomb.getY());
        game.frame();
        assertEquals(AbstractGameAdapter.STATUS_SHOWLASER, game.classic().status);
        // The bomb's extraSound reads 0 once it has been sliced.
        assertEquals(0, bomb.extraSound);
        assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.bomb));
        // The phases must follow in order, each within 20 frames; by HIDEMASK the air has been
        // cleared.
        assertTrue(game.until(() -> game.classic().status == AbstractGameAdapter.STATUS_SHOWMASK, 20));
        assertTrue(game.until(() -> game.classic().status == AbstractGameAdapter.STATUS_HIDEMASK, 20));
        assertEquals(0, game.inAir().length);
        assertTrue(game.until(() -> game.classic().status == AbstractGameAdapter.STATUS_FINISH, 200));
    }

    @Test
    public void theCornerGesturePausesAndResumeContinues() {
        GameDriver game = started();
        FruitDrawable bomb = find(game, true);
        int score = game.classic().getScore();
        // Game points (-390, 230) and (-388, 228) map to screen pixels (10, 10) and (12, 12), the
        // top-left corner.
        game.swipe(-GameDriver.WIDTH / 2f + 10, GameDriver.HEIGHT / 2f - 10, -GameDriver.WIDTH / 2f + 12, GameDriver.HEIGHT / 2f - 12);
        game.frame();
        assertTrue(game.current() instanceof PauseAdapter);
        // While paused, the bomb's extraSound reads 0.
        assertEquals(0, bomb.extraSound);
        long time = game.context.getGameTime();
        game.frame();
        game.frame();
        // Game time stays frozen across two paused frames.
        assertEquals(time, game.context.getGameTime());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the pause notice resumes the game.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.frame();
        assertEquals(game.classic(), game.current());
        assertEquals(score, game.classic().getScore());
        // After resuming, game time moves on again and the score is unchanged.
        assertTrue(game.context.getGameTime() > time);
    }

    @Test
    @Config(qualifiers = "+land")
    public void theBannerLoadsAtTheTopCentreOverTheWholeGame() {
        GameDriver game = new GameDriver();
        AdView banner = game.activity.findViewById(R.id.ad_area);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.isLoading());
        // Idling runs the posted layout pass, so sizes and positions can be read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = (View) banner.getParent();
        float dp = game.activity.getResources().getDisplayMetrics().density;
        // A 320 by 50 dp banner; at density 1.5, for example, that is 480 by 75 px.
        assertEquals(Math.round(320 * dp), banner.getWidth());
        assertEquals(Math.round(50 * dp), banner.getHeight());
        assertEquals(0, banner.getTop());
        // Centred horizontally: on an 800 px wide screen a 320 px banner has a left edge at 240.
        assertEquals((screen.getWidth() - banner.getWidth()) / 2, banner.getLeft());
        // The GL surface fills the whole parent, so the banner lies over the game.
        assertEquals(screen.getHeight(), game.view.getHeight());
        assertEquals(screen.getWidth(), game.view.getWidth());
    }

    @Test
    public void testClassShowsTheGameLayout() {
        // Only checks that this activity's layout contains the banner view.
        TestClass activity = Robolectric.setupActivity(TestClass.class);
        assertFalse(activity.findViewById(R.id.ad_area) == null);
    }
}
