package com.bravorio.fruitslice.game.ui;

import com.bravorio.fruitslice.game.model3d.Texture;
import com.bravorio.fruitslice.game.ui.frames.NumberFrames;

/**
 * A row of one mark for each task of a stage, from a texture of two cells: a task (cell 0) and
 * the marker of the current task (cell 1).
 */
public class TaskProgressFrame extends NumberFrames
{
	public TaskProgressFrame(Texture texture, float gap, int tasks)
	{
		super(texture, gap, tasks, 2);
		count = tasks;
		measure();
		setTaskIndex(0);
	}

	public void setTaskIndex(int index)
	{
		for(int i=0; i<count; i++)
			row[i] = i == index ? 1 : 0;
	}
}
