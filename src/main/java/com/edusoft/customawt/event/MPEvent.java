package com.edusoft.customawt.event;

import java.awt.event.ActionEvent;

/**
 * An action event that carries two parameters, such as a tracker's value and its maximum.
 */
public class MPEvent extends ActionEvent {
	Object paramLow;
	Object paramHigh;

	public MPEvent(Object source, int id, Object paramLow, Object paramHigh) {
		// The action command is always null; receivers read the two parameters instead.
		super(source, id, null);
		this.paramLow = paramLow;
		this.paramHigh = paramHigh;
	}

	public Object getParamLow() {
		return paramLow;
	}

	public Object getParamHigh() {
		return paramHigh;
	}
}
