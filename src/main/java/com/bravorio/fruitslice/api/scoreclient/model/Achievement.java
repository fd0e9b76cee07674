/*
 * Achievement is a mutable record for one achievement: title, description, icon asset paths for
 * achieved, unachieved and locked states, a status flag, a sort sequence and a hidden flag. The
 * shorter constructors fill in defaults: no locked icon, not hidden, and a sequence equal to the
 * id. They feed the full constructor or set the same fields directly. Title, description, status,
 * sequence and hidden can change after construction; the id and icon paths cannot.
 */
package com.bravorio.fruitslice.api.scoreclient.model;

public class Achievement {
	private String _title;
	private String _description;
	private String _achievedIconPath;
	private String _unachievedIconPath;
	private String _lockedIconPath; 
	private Integer _id;
	/**
	 * Holds STATUS_UNACHIEVED or STATUS_ACHIEVED; setStatus accepts any int without checking.
	 */
	private int _status;
	/**
	 * Ordering key kept separately from the id, so the display order can be changed with setSeq
	 * without renumbering ids.
	 */
	private int _seq;
	/**
	 * When true and not yet achieved, the list screen shows "Locked" and the locked icon instead
	 * of the real title and icon.
	 */
	private boolean _hidden;
	
	public static final int STATUS_UNACHIEVED = 0;
	public static final int STATUS_ACHIEVED = 1;
	
	/**
	 * Starts unachieved and visible with no locked icon; the id must be non-null, since it is
	 * unboxed into _seq.
	 */
	public Achievement(	Integer id, 
						String title,
						String description, 
						String achievedIconPath, 
						String unachievedIconPath) {
		_id = id;
		_title = title;
		_description = description;
		_achievedIconPath = achievedIconPath;
		_unachievedIconPath = unachievedIconPath;
		_lockedIconPath = null;
		_status = STATUS_UNACHIEVED;
		_seq = _id;
		_hidden = false;
	}
	
	public Achievement(	Integer id, 
			String title,
			String description, 
			String achievedIconPath, 
			String unachievedIconPath,
			int status) {
		// Uses the id as the sequence, so a null id throws NullPointerException when it is unboxed
		// for the int parameter.
		this(id, title, description, achievedIconPath, unachievedIconPath, null, status, id, false);
	}
	
	public Achievement(	Integer id, 
						String title,
						String description, 
						String achievedIconPath, 
						String unachievedIconPath,
						int status, 
						int seq) {
		this(id, title, description, achievedIconPath, unachievedIconPath, null, status, seq, false);
	}
	
	/**
	 * Every other constructor's defaults end up matching this one's fields, so a new field only
	 * needs handling here and in the first constructor.
	 */
	public Achievement(	Integer id, 
			String title,
			String description, 
			String achievedIconPath, 
			String unachievedIconPath,
			String lockedIconPath,
			int status,
			int seq,
			boolean hidden) {
		this._id = id;
		this._title = title;
		this._description = description;
		this._achievedIconPath = achievedIconPath;
		this._unachievedIconPath = unachievedIconPath;
		this._lockedIconPath = lockedIconPath;
		this._status = status;
		this._seq = seq;
		this._hidden = hidden;
	}
	
	public void setStatus(int status) {
		this._status = status;
	}
	
	public int getStatus() {
		return _status;
	}
	
	public void setSeq(int seq) {
		this._seq = seq;
	}
	
	public int getSeq() {
		return _seq;
	}
	
	public String getTitle() {
		return _title;
	}
	
	public String getDescription() {
		return _description;
	}
	
	public String getAchievedIconPath() {
		return _achievedIconPath;
	}
	
	public String getUnachievedIconPath() {
		return _unachievedIconPath;
	}
	
	public String getLockedIconPath() {
		return _lockedIconPath;
	}
	
	public Integer getId() {
		return _id;
	}

	public void setTitle(String title) {
		this._title = title;
	}
	
	public void setDescription(String description) {
		this._description = description;
	}
	
	public boolean getHidden() {
		return _hidden;
	}
	
	public void setHidden(boolean hidden) {
		this._hidden = hidden;
	}
}
