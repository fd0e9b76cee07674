package com.bravorio.fruitslice.game.ui.frames;

import com.bravorio.fruitslice.game.model3d.Texture;
import com.bravorio.fruitslice.game.ui.AbstractDrawable;
import com.bravorio.fruitslice.game.ui.Frame;
import com.bravorio.fruitslice.game.view.GLPerspective;

/**
 * A row of cells of one texture, gap apart (negative overlaps): the digits of a number, from a
 * texture of 11 cells, 0 to 9 and a sign (cell 10) that can lead as prefix. The alignment places
 * the row against its position as Frame.aline does.
 */
public class NumberFrames extends AbstractDrawable
{
	protected final Frame[] cells;
	protected final int[] row;
	protected int count;
	protected float gap;
	protected float alinex;
	protected float aliney = -0.5f;
	private int _prefix = -1;

	/** max is the most digits shown; a longer number shows its last digits. */
	public NumberFrames(Texture texture, float gap, int max)
	{
		this(texture, gap, max + 1, 11);
	}

	protected NumberFrames(Texture texture, float gap, int size, int cellCount)
	{
		cells = new Frame[cellCount];
		for(int i=0; i<cellCount; i++)
		{
			cells[i] = new Frame(texture, texture.width / cellCount, texture.height);
			cells[i].clip(i, cellCount);
		}
		row = new int[size];
		this.gap = gap;
		height = texture.height;
	}

	public void setPrefix(int cell) { _prefix = cell; }

	public void setAline(float alinex, float aliney)
	{
		this.alinex = alinex;
		this.aliney = aliney;
	}

	public void setNumber(int number)
	{
		String digits = Integer.toString(Math.max(0, number));
		count = 0;
		if(_prefix >= 0)
			row[count++] = _prefix;
		int from = Math.max(0, digits.length() - (row.length - count));
		for(int i=from; i<digits.length(); i++)
			row[count++] = digits.charAt(i) - '0';
		measure();
	}

	protected void measure()
	{
		width = count == 0 ? 0 : count * cells[0].width + (count - 1) * gap;
	}

	@Override
	public void drawing(GLPerspective context)
	{
		float step = cells[0].width + gap;
		float left = x + alinex * width + cells[0].width / 2;
		float middle = y + (aliney + 0.5f) * height;
		for(int i=0; i<count; i++)
		{
			Frame cell = cells[row[i]];
			cell.setPosition(left + i * step, middle);
			cell.drawing(context);
		}
	}
}
