package com.alnorix.findthediffdogs;

/**
 * The high score of one size (level): the seconds left on the clock.
 */
public class HighScore {
	String _size;
	int _time;

	public HighScore(String size, int time) {
		this._size = size;
		this._time = time;
	}
}
