/*
 * Manages three kinds of short-lived effects: juice splashes and slice traces made by addSlice,
 * and timed combo labels made by addCombo. Each kind has a live ListBuffer, a pool of finished
 * objects kept for reuse, and two snapshot arrays, one for update and one for drawing, so both
 * work on copies taken under the list's lock instead of holding it. update advances every live
 * effect and then framesGc moves finished ones to their pools; wipe moves them all at once.
 */
package com.bravorio.fruitslice.fruit.layer;

import com.bravorio.fruitslice.fruit.GameContext;
import com.bravorio.fruitslice.fruit.view3d.FruitDrawable;
import com.bravorio.fruitslice.fruit.view3d.MappingFrames;
import com.bravorio.fruitslice.game.cache.ListBuffer;
import com.bravorio.fruitslice.game.ui.ComboFrame;
import com.bravorio.fruitslice.game.ui.Frame;
import com.bravorio.fruitslice.game.ui.JuiceFrames;
import com.bravorio.fruitslice.game.view.GLPerspective;
import com.bravorio.fruitslice.game.view.Layer;

import java.util.Iterator;

public class EffectLayer extends Layer
{
	/**
	 * Live juice effects; every access is synchronized on this list, and that lock also guards
	 * juiceUsed.
	 */
	private ListBuffer<JuiceFrames> juice = null;
	private ListBuffer<JuiceFrames> juiceUsed = null;
	/**
	 * Snapshot arrays hold 20 entries (8 for combos); update and draw fill separate arrays so
	 * neither overwrites the other's copy.
	 */
	private JuiceFrames[] juiceUpdate = null;
	private JuiceFrames[] juiceRender = null;
	
	private ListBuffer<MappingFrames> trace = null;
	private ListBuffer<MappingFrames> traceUsed = null;
	private MappingFrames[] traceUpdate = null;
	private MappingFrames[] traceRender = null;
	
	private ListBuffer<ComboFrame> combos = null;
	private ListBuffer<ComboFrame> combosUsed = null;
	private ComboFrame[] combosUpdate = null;
	private ComboFrame[] combosRender = null;
	
	/**
	 * The same mapping, scale and element arrays are passed to every slice trace this layer
	 * creates.
	 */
	private int[] sliceMapping = null;
	private float[] sliceScale = null;
	private Frame[] sliceElement = null;
	
	public EffectLayer(GameContext igame)
	{
		super(igame);
		
		juice = new ListBuffer<JuiceFrames>(20);
		juiceUsed = new ListBuffer<JuiceFrames>(20);
		juiceUpdate = new JuiceFrames[20]; 
		juiceRender = new JuiceFrames[20];
		
		trace = new ListBuffer<MappingFrames>(20);
		traceUsed = new ListBuffer<MappingFrames>(20);
		traceUpdate = new MappingFrames[20];
		traceRender = new MappingFrames[20];
		
		combos = new ListBuffer<ComboFrame>(8);
		combosUsed = new ListBuffer<ComboFrame>(8);
		combosUpdate = new ComboFrame[8];
		combosRender = new ComboFrame[8];
		
		sliceMapping = new int[]{ 0, 0, 1, 1, 1 };
		sliceScale = new float[] { 1f, 1f, 1.5f, 1.5f, 3.5f, 3.5f, 3f, 3f, 1.5f, 1.5f };
		
		sliceElement = new Frame[]
		{
			new Frame(_context.getTexture(100)),
			new Frame(_context.getTexture(99))
		};
	}

	/**
	 * Copies the live list into the array under the lock and returns the count. Leftover slots are
	 * set to null: with 3 live effects in 20 slots, slots 3 to 19 are cleared. An empty list
	 * leaves the array as it was and returns 0.
	 */
	private int takeJuiceSnap(JuiceFrames[] juiceArray)
	{
		synchronized(juice)
		{
			int size = juice.size();
			if(size > 0)
			{
				juice.toArray(juiceArray);
				for(int i=size, c=juiceArray.length; i<c; i++)
				{
					juiceArray[i] = null;
				}
			}
			else
			{
				size = 0;
			}
			return size;
		}
	}
	
	private int takeTraceSnap(MappingFrames[] traceArray)
	{
		synchronized(trace)
		{
			int size = trace.size();
			if(size > 0)
			{
				trace.toArray(traceArray);
				for(int i=size, c=traceArray.length; i<c; i++)
					traceArray[i] = null;
			}
			else
				size = 0;
			return size;
		}
		
	}
	
	@Override
	public void reset()
	{
		
	}

	@Override
	public void onDrawFrame(GLPerspective gl)
	{
		// take snap to avoid the synchronized element block drawing.
		
		// juice
		drawFrames(juiceRender, takeJuiceSnap(juiceRender), gl);
		
		// slice
		drawFrames(traceRender, takeTraceSnap(traceRender), gl);
		
		// combos
		drawFrames(combosRender, ListBuffer.takeSnap(combos, combosRender), gl);			
	}
	
	/**
	 * Only the first length entries are read, so the cleared slots after them are never reached.
	 */
	private void drawFrames(ComboFrame[] frames, int length, GLPerspective gl)
	{
		for(int i=0; i<length; i++)
			frames[i].drawing(gl);
	}
	
	private void drawFrames(JuiceFrames[] framesArray, int length, GLPerspective gl)
	{
		JuiceFrames juiceFrames = null;
		for(int i=0; i<length; i++)
		{
			juiceFrames = framesArray[i];
			juiceFrames.drawing(gl);
		}
	}
	
	private void drawFrames(MappingFrames[] frames, int length, GLPerspective gl)
	{
		for(int i=0; i<length; i++)
			frames[i].drawing(gl);
	}
	
	/**
	 * Advances each unfinished trace by frameSpeed*stride. Once the rounded index passes the last
	 * frame, the trace is held there, hidden and marked finished for framesGc. For example, speed
	 * 0.5 at stride 1 reaches index 5 (round(4.5)) after 9 updates.
	 */
	private void runFramesAnimation(MappingFrames[] framesArray, int length, GameContext gameContext)
	{
		MappingFrames mapframe = null;
		int indexI = 0;
		for(int i=0; i<length; i++)
		{
			mapframe = framesArray[i];
			if(!mapframe.finish)
			{
				mapframe._indexf += mapframe.frameSpeed*gameContext.getStride();		
				indexI = Math.round(mapframe._indexf);
				if(indexI >= mapframe.length())
				{
					mapframe.finish = true;
					mapframe.visiable = false;
					indexI = mapframe.length() - 1;
				}
				mapframe.setIndex(indexI);
			}
		}
	}
	
	/**
	 * Each list is cleaned under its own lock; finished juice and traces, and combos whose time
	 * has run out (lasting at or below 0), are removed through the iterator and pooled.
	 */
	private void framesGc()
	{
		// gc juice
		synchronized(juice)
		{
			Iterator<JuiceFrames> jItor = juice.iterator();
			JuiceFrames j = null;
			while(jItor.hasNext())
			{
				j = jItor.next();
				if(j.finish)
				{
					jItor.remove();
					juiceUsed.add(j);
				}
			}
		}
		
		// gc trace
		synchronized(trace)
		{
			Iterator<MappingFrames> tItor = trace.iterator();
			MappingFrames t = null;
			while(tItor.hasNext())
			{
				t = tItor.next();
				if(t.finish)
				{
					tItor.remove();
					traceUsed.add(t);
				}
			}
		}
		
		// gc combos
		synchronized(combos)
		{
			Iterator<ComboFrame> comboItor = combos.iterator();
			while(comboItor.hasNext())
			{
				ComboFrame combo = comboItor.next();
				if(combo.lasting <= 0)
				{
					comboItor.remove();
					combosUsed.add(combo);
				}
			}
		}
		
	}
	
	/**
	 * A pooled combo is reused if one exists; otherwise a new one is built outside the lock. The
	 * lock is taken again to add it, so a combo drawn from the pool is out of both lists in
	 * between. For example, lasting 30 at stride 1 shows it for 30 updates.
	 */
	public void addCombo(float x, float y, int textid, float lasting)
	{
		ComboFrame combo = null;
		synchronized(combos)
		{
			if(combosUsed.size() > 0)
			{
				combo = combosUsed.removeLast();
				combo.resetTexture(_textures.getGLTexture(textid));
				combo.lasting = lasting;
			}
		}
		if(combo == null)
		{
			combo = new ComboFrame(_textures.getGLTexture(textid));
			combo.lasting = lasting;
		}
		combo.setPosition(x, y);
			
		synchronized(combos)
		{
			combos.add(combo);
		}
	}
	
	public void addSlice(FruitDrawable fruit, TouchPoint tp)
	{
		// juice
		synchronized(juice)
		{
			JuiceFrames juiceFrames = null;
			if(juiceUsed.size() > 0)
			{
				juiceFrames = juiceUsed.removeLast();
				// A pooled effect still holds its finished state and last index, so every
				// animation field is reset below before it is reused.
				juiceFrames.setTextureids(_context.textures, fruit.fruitmodel.juiceFlying);
			}
			else
			{
				juiceFrames = new JuiceFrames(_context.textures, fruit.fruitmodel.juiceFlying);
			}
			juiceFrames.scale = 1.5f;
			juiceFrames.setIndex(0);
			juiceFrames._indexf = 0f;
			juiceFrames.frameSpeed = 0.55f;
			juiceFrames.finish = false;
			juiceFrames.visiable = true;
			juiceFrames.degree = tp.degree;
			// Juice and trace both start at the fruit's position, rotated by the touch angle.
			juiceFrames.setPosition(fruit.getX(), fruit.getY());
			juice.add(juiceFrames);
		}
		
		// trace
		synchronized(trace)
		{
			try
			{
				MappingFrames sliceFrames = null;
				if(traceUsed.size() > 0)
				{
					sliceFrames = traceUsed.removeLast();
				}
				
				if(sliceFrames == null)
				{
					sliceFrames = new MappingFrames(sliceElement, sliceMapping, sliceScale);
				}
				
				sliceFrames.setIndex(0);
				sliceFrames._indexf = 0f;
				sliceFrames.frameSpeed = 0.5f;
				sliceFrames.finish = false;
				sliceFrames.visiable = true;
				sliceFrames.degree = tp.degree;
				sliceFrames.setPosition(fruit.getX(), fruit.getY());
				trace.add(sliceFrames);
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		
	}
		
	/**
	 * Moves every live effect to its pool regardless of progress, marking juice and traces
	 * finished and hidden and setting combo time to 0.
	 */
	public void wipe()
	{
		// remove all juice/trace from pool.
		
		// juice
		synchronized(juice)
		{
			Iterator<JuiceFrames> jItor = juice.iterator();
			JuiceFrames j = null;
			while(jItor.hasNext())
			{
				j = jItor.next();
				jItor.remove();
				j.finish = true;
				j.visiable = false;
				juiceUsed.add(j);
			}
		}
		
		synchronized(trace)
		{
			Iterator<MappingFrames> tItor = trace.iterator();
			MappingFrames t = null;
			while(tItor.hasNext())
			{
				t = tItor.next();
				t.finish = true;
				t.visiable = false;
				tItor.remove();
				traceUsed.add(t);
			}
		}
		
		synchronized(combos)
		{
			Iterator<ComboFrame> comboItor = combos.iterator();
			while(comboItor.hasNext())
			{
				ComboFrame combo = comboItor.next();
				combo.lasting = 0;
				comboItor.remove();
				combosUsed.add(combo);
			}
		}
	}
	
	@Override
	public void update(GameContext gameContext)
	{
		// juice
		int length = takeJuiceSnap(juiceUpdate);
		// Juice effects advance themselves; traces are advanced by runFramesAnimation.
		for(int i=0; i<length; i++)
			juiceUpdate[i].update(gameContext);
		
		// trace
		runFramesAnimation(traceUpdate, takeTraceSnap(traceUpdate), gameContext);
		
		// combos
		length = ListBuffer.takeSnap(combos, combosUpdate);
		ComboFrame combo = null;
		float stride = gameContext.getStride(); 
		for(int i=0; i<length; i++)
		{
			combo = combosUpdate[i];
			// Time only counts down while positive, so lasting can end one stride below 0;
			// framesGc treats any value at or below 0 as expired.
			if(combo.lasting > 0)
				combo.lasting -= stride;
		}
		
		framesGc();	
	}

}
