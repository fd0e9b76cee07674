/*
 * addTouch stores each event as an (x, y, action) triple in a flat float queue. update copies and
 * empties the queue under its lock, then replays each triple through touch. A down starts a fresh
 * trail. A move adds a point and slices along the segment from the previous point. Points age out
 * unless frozen, and checkCombo runs after every update. onDrawFrame turns the trail into a
 * triangle strip.
 */
package com.bravorio.fruitslice.fruit.layer;

import android.view.MotionEvent;

import com.bravorio.fruitslice.fruit.GameContext;
import com.bravorio.fruitslice.fruit.GameSound;
import com.bravorio.fruitslice.fruit.view3d.FruitDrawable;
import com.bravorio.fruitslice.game.cache.ListBuffer;
import com.bravorio.fruitslice.game.view.GLPerspective;
import com.bravorio.fruitslice.game.view.Layer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

/**
 * The blade. Touches (game coordinates, y up) queue up from the UI thread and are read on
 * update: a swipe slices every fruit its path crosses, and leaves a trail that fades.
 */
public class TouchLayer extends Layer
{
	public interface FruitTouchListener
	{
		void fruitTouched(FruitDrawable fruit, TouchPoint tp);

		boolean isSkipTouch(FruitDrawable fruit);

		void checkCombo(GameContext gameContext);
	}

	private static final int MAX_POINTS = 16;
	/** Strides a trail point shows, and the trail's width at its head. */
	private static final float LIFE = 5f;
	private static final float WIDTH = 8f;

	/** disableTouch stops the blade; disableNewTouch stops only new swipes. */
	public boolean disableTouch = false;
	public boolean disableNewTouch = false;
	private FruitTouchListener _listener = FruitEventAdapter.instance;
	/**
	 * Holds 64 triples; once full, addTouch drops events until the next update empties it.
	 */
	private final float[] _queue = new float[3 * 64];
	/**
	 * Replaying from this copy keeps the queue lock, and so the UI thread, free while slicing
	 * runs.
	 */
	private final float[] _events = new float[_queue.length];
	private int _queued = 0;
	private final ListBuffer<TouchPoint> _trail = new ListBuffer<TouchPoint>(MAX_POINTS);
	private final TouchPoint[] _render = new TouchPoint[MAX_POINTS];
	/**
	 * Sized like FruitLayer's 40 so its snapshot always fits.
	 */
	private final FruitDrawable[] _fruits = new FruitDrawable[40];
	/**
	 * 16 points, two vertices each, three floats per vertex, four bytes per float.
	 */
	private final FloatBuffer _strip = ByteBuffer.allocateDirect(MAX_POINTS * 6 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	private boolean _down = false;
	private boolean _frozen = false;
	private float _lastx;
	private float _lasty;

	public TouchLayer(GameContext context)
	{
		super(context);
	}

	public void setListener(FruitTouchListener listener)
	{
		_listener = listener;
	}

	/** From the UI thread: action is the MotionEvent action. */
	public void addTouch(float x, float y, int action)
	{
		synchronized(_queue)
		{
			if(_queued + 3 > _queue.length) return;
			_queue[_queued++] = x;
			_queue[_queued++] = y;
			_queue[_queued++] = action;
		}
	}

	/** Keeps the trail of the swipe that hit a bomb showing until wipe. */
	public void showBombSlice()
	{
		_frozen = true;
	}

	public void wipe()
	{
		synchronized(_queue)
		{
			_queued = 0;
		}
		synchronized(_trail)
		{
			_trail.clear();
		}
		_down = false;
		_frozen = false;
	}

	@Override
	public void reset()
	{
		wipe();
	}

	@Override
	public void update(GameContext gameContext)
	{
		int count;
		synchronized(_queue)
		{
			count = _queued;
			System.arraycopy(_queue, 0, _events, 0, count);
			_queued = 0;
		}
		for(int i=0; i<count; i+=3)
			touch(_events[i], _events[i + 1], (int) _events[i + 2]);
		// While frozen, points keep their life, so the bomb swipe's trail stays whole.
		if(!_frozen)
		{
			synchronized(_trail)
			{
				Iterator<TouchPoint> points = _trail.iterator();
				while(points.hasNext())
				{
					TouchPoint point = points.next();
					point.life -= gameContext.getStride();
					if(point.life <= 0)
						points.remove();
				}
			}
		}
		_listener.checkCombo(gameContext);
	}

	private void touch(float x, float y, int action)
	{
		if(action == MotionEvent.ACTION_DOWN)
		{
			// A move is ignored unless a down was accepted, which needs both flags clear.
			_down = !disableTouch && !disableNewTouch;
			if(_down)
			{
				synchronized(_trail)
				{
					_trail.clear();
				}
				addPoint(x, y, 0);
			}
		}
		else if(action == MotionEvent.ACTION_MOVE)
		{
			if(!_down || disableTouch) return;
			// The previous point is read before addPoint overwrites _lastx and _lasty.
			float x0 = _lastx, y0 = _lasty;
			// The direction of travel: a move from (0, 0) to (10, 10) gives 45 degrees.
			TouchPoint tp = addPoint(x, y, (float) Math.toDegrees(Math.atan2(y - y0, x - x0)));
			slice(x0, y0, x, y, tp);
		}
		else
		{
			// Any other action, such as up or cancel, ends the swipe.
			_down = false;
		}
	}

	private TouchPoint addPoint(float x, float y, float degree)
	{
		TouchPoint point = new TouchPoint(x, y, degree, LIFE);
		synchronized(_trail)
		{
			// At 16 points the oldest is dropped, keeping the newest.
			if(_trail.size() == MAX_POINTS)
				_trail.remove(0);
			_trail.add(point);
		}
		_lastx = x;
		_lasty = y;
		return point;
	}

	/** Slices what the segment from (x0, y0) to (x1, y1) passes within a fruit's radius of. */
	private void slice(float x0, float y0, float x1, float y1, TouchPoint tp)
	{
		float dx = x1 - x0, dy = y1 - y0;
		float length2 = dx * dx + dy * dy;
		int count = _context.fruitlayer.takeFruits(_fruits);
		// disableTouch is checked for each fruit, so a listener call that sets it stops the rest
		// of this segment.
		for(int i=0; i<count && !disableTouch; i++)
		{
			FruitDrawable fruit = _fruits[i];
			if(fruit.touched || _listener.isSkipTouch(fruit)) continue;
			// t projects the fruit's centre onto the segment and is clamped to 0..1, so the
			// nearest point lies on the segment. A zero-length move tests the start point.
			// Example: segment (0, 0) to (10, 0), fruit at (4, 3): t is 0.4, the gap is 3, and it
			// slices if the radius is at least 3.
			float t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((fruit.getX() - x0) * dx + (fruit.getY() - y0) * dy) / length2));
			float ex = x0 + t * dx - fruit.getX(), ey = y0 + t * dy - fruit.getY();
			if(ex * ex + ey * ey > fruit.radius * fruit.radius) continue;
			// Marked before the listener runs, so later segments skip this fruit.
			fruit.touched = true;
			if(!fruit.isBomb())
				_context.sound.playEffect(GameSound.SLICE);
			_listener.fruitTouched(fruit, tp);
		}
	}

	@Override
	public void onDrawFrame(GLPerspective gl)
	{
		int count = ListBuffer.takeSnap(_trail, _render);
		if(count < 2) return;
		_strip.position(0);
		for(int i=0; i<count; i++)
		{
			TouchPoint point = _render[i];
			// Point 0 comes from the down and has degree 0, so it borrows point 1's direction.
			double angle = Math.toRadians(_render[Math.max(i, 1)].degree);
			// Width tapers toward the tail and shrinks with age. With 4 points, a full-life head
			// gets 8 and the tail gets 2.
			float width = WIDTH * point.life / LIFE * (i + 1) / count;
			// (-sin, cos) is perpendicular to the direction, giving the strip's two edges.
			float px = (float) -Math.sin(angle) * width, py = (float) Math.cos(angle) * width;
			_strip.put(point.x + px).put(point.y + py).put(0).put(point.x - px).put(point.y - py).put(0);
		}
		_strip.position(0);
		// The strip is drawn untextured; texturing is turned back on for later drawing.
		gl.gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _strip);
		gl.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, count * 2);
		gl.gl.glEnable(GL10.GL_TEXTURE_2D);
	}
}
