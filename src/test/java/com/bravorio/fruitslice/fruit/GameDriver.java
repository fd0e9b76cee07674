package com.bravorio.fruitslice.fruit;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bravorio.fruitslice.R;
import com.bravorio.fruitslice.fruit.view3d.FruitDrawable;
import com.bravorio.fruitslice.game.IGameAdapter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;
import stub.StandInGL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts GameActivity and plays the GL thread's part: the renderer gets the GL10 stand-in. */
class GameDriver {
    static final int WIDTH = 800, HEIGHT = 480;
    final ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
    final GameActivity activity = controller.get();
    final GLSurfaceView view = (GLSurfaceView) ((ViewGroup) activity.findViewById(R.id.ad_area).getParent()).getChildAt(0);
    final GLSurfaceView.Renderer renderer = get(view, GLSurfaceView.class, "mRenderer");
    final GL10 gl = StandInGL10.create();
    final GameContext context = activity.getGamecontext();
    int frames = 0;

    GameDriver() {
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object object, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** One frame of about 33 ms: the UI thread's messages run, then the renderer draws. */
    void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        renderer.onDrawFrame(gl);
        frames++;
    }

    /** Plays frames until done holds, at most max; returns whether it held. */
    boolean until(BooleanSupplier done, int max) {
        for (int i = 0; i < max; i++) {
            if (done.getAsBoolean()) return true;
            frame();
        }
        return done.getAsBoolean();
    }

    /** Picks a mode (GameActivity.MODE_*) in the choice shown when loading ends and after a game over. */
    void choose(int mode) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
    }

    TaskGameAdapter task() {
        return get(activity, GameActivity.class, "_task");
    }

    IGameAdapter current() {
        return get(activity, GameActivity.class, "_current");
    }

    ClassicGameAdapter classic() {
        return get(activity, GameActivity.class, "_classic");
    }

    FruitDrawable[] inAir() {
        FruitDrawable[] all = new FruitDrawable[40];
        return java.util.Arrays.copyOf(all, context.fruitlayer.takeFruits(all));
    }

    /** Touches the screen along points given in game coordinates (centre 0, y up). */
    void swipe(float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[i] + WIDTH / 2f, HEIGHT / 2f - xy[i + 1], 0));
        }
    }

    /** Swipes across each fruit in the air well inside the screen and away from bombs. */
    void sliceFruit() {
        FruitDrawable[] inAir = inAir();
        for (FruitDrawable fruit : inAir) {
            boolean clear = !fruit.isBomb() && !fruit.touched && fruit.getY() > -HEIGHT / 2f + 40;
            for (FruitDrawable bomb : inAir)
                clear &= !bomb.isBomb() || Math.hypot(bomb.getX() - fruit.getX(), bomb.getY() - fruit.getY()) > 120;
            if (clear)
                swipe(fruit.getX() - 30, fruit.getY(), fruit.getX() + 30, fruit.getY(), fruit.getX() + 30, fruit.getY());
        }
    }

    /** Plays frames, slicing fruit, until done holds, at most max; returns whether it held. */
    boolean sliceUntil(BooleanSupplier done, int max) {
        return until(() -> {
            if (done.getAsBoolean()) return true;
            sliceFruit();
            return false;
        }, max);
    }

    /** A swipe through a and b, from a little before a to a little past b. */
    void swipeThrough(FruitDrawable a, FruitDrawable b) {
        float dx = (b.getX() - a.getX()) / 4, dy = (b.getY() - a.getY()) / 4;
        swipe(a.getX() - dx, a.getY() - dy, a.getX(), a.getY(), b.getX(), b.getY(), b.getX() + dx, b.getY() + dy, b.getX() + dx, b.getY() + dy);
    }
}
