/*
 * Keeps value between 0 and maximum and maps it onto the pixels left of the thumb. The thumb is a
 * square as tall as the component, so the track spans width minus height. A press on the thumb
 * starts a drag that maps the mouse back to a value, and a press elsewhere steps by largeChange
 * toward the click. Mouse changes, and setValue with notify, reach listeners as MPEvent(value,
 * maximum). setMaximum re-clamps silently. init loads the thumb picture from the zip set by
 * setAssData.
 */
package com.edusoft.customawt.tracker;

import com.edusoft.customawt.event.MPEvent;

import eweb.ResManager;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * Lightweight slider: a track line and a square thumb at the value's place, 0 at the left end and
 * the maximum at the right. Every change of value is sent as an MPEvent (value, maximum).
 */
public class GsTracker extends Component {
	ResManager resManager;
	String file;
	String zip;
	Image thumb;
	int maximum = 100;
	int largeChange = 10;
	/**
	 * setValue keeps this at least 0, and no more than maximum when maximum isn't negative. It
	 * starts at 0.
	 */
	int value;
	// Distance from the thumb's left edge to the mouse while the thumb is dragged, or -1.
	int dragOffset = -1;
	ActionListener actionListener;

	/**
	 * Motion events are enabled as well, since drags arrive through processMouseMotionEvent.
	 */
	public GsTracker(ResManager resManager, String name, Rectangle bounds, boolean vertical) {
		this.resManager = resManager;
		setName(name);
		setBounds(bounds);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	public void setAssData(String file, String zip) {
		this.file = file;
		this.zip = zip;
	}

	public void init() {
		byte data[] = resManager.getResFromZip(zip, file);
		if (data != null)
			thumb = Toolkit.getDefaultToolkit().createImage(data);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		repaint();
	}

	public void addActionListener(ActionListener listener) {
		actionListener = AWTEventMulticaster.add(actionListener, listener);
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
		// Reapplies the clamp to the current value without notifying. For example, value 20 with a
		// new maximum of 9 becomes 9, and listeners hear nothing.
		setValue(value, false, true);
	}

	public void setLargeChange(int largeChange) {
		this.largeChange = largeChange;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value, boolean notify, boolean repaint) {
		// Clamps first, so both the event and the stored value are in range. For example, -5
		// becomes 0, and 150 with maximum 100 becomes 100.
		this.value = Math.max(0, Math.min(value, maximum));
		if (notify && actionListener != null)
			actionListener.actionPerformed(new MPEvent(this, ActionEvent.ACTION_PERFORMED,
					new Integer(this.value), new Integer(maximum)));
		if (repaint)
			repaint();
	}

	/**
	 * Left edge of the thumb is value times the track length (width minus height) divided by
	 * maximum. For 50 of 100 in a 120x20 component this gives 50*100/100 = 50. A maximum of 0 or
	 * less puts the thumb at 0 instead of dividing by zero.
	 */
	int thumbX() {
		return maximum <= 0 ? 0 : value * (getWidth() - getHeight()) / maximum;
	}

	/**
	 * Sends an event only if the clamped target differs from the current value, so pressing or
	 * dragging past an end doesn't repeat events.
	 */
	void moveTo(int newValue) {
		if (Math.max(0, Math.min(newValue, maximum)) != value)
			setValue(newValue, true, true);
	}

	protected void processMouseEvent(MouseEvent event) {
		int x = event.getX();
		if (event.getID() == MouseEvent.MOUSE_PRESSED && isEnabled()) {
			// Inside the thumb, this remembers where it was grabbed. Outside it, the value steps
			// one largeChange toward the click.
			if (x >= thumbX() && x < thumbX() + getHeight())
				dragOffset = x - thumbX();
			else
				moveTo(value + (x < thumbX() ? -largeChange : largeChange));
		} else if (event.getID() == MouseEvent.MOUSE_RELEASED)
			dragOffset = -1;
		super.processMouseEvent(event);
	}

	protected void processMouseMotionEvent(MouseEvent event) {
		int track = getWidth() - getHeight();
		// The thumb's left edge, x - dragOffset, maps back to the nearest value. In a 120x20
		// tracker grabbed at 5 with maximum 100, a drag to 55 gives (50*100+50)/100 = 50. A track
		// of 0 or less is skipped so nothing divides by zero, and setValue clamps results outside
		// the range.
		if (event.getID() == MouseEvent.MOUSE_DRAGGED && dragOffset >= 0 && track > 0)
			moveTo(((event.getX() - dragOffset) * maximum + track / 2) / track);
		super.processMouseMotionEvent(event);
	}

	public void paint(Graphics g) {
		int size = getHeight();
		g.setColor(isEnabled() ? Color.darkGray : Color.lightGray);
		g.drawLine(size / 2, size / 2, getWidth() - size / 2, size / 2);
		// The picture is drawn only while enabled. When disabled, or with no picture loaded, an
		// outlined square marks the thumb.
		if (thumb != null && isEnabled())
			g.drawImage(thumb, thumbX(), 0, size, size, this);
		else
			g.drawRect(thumbX(), 0, size - 1, size - 1);
	}
}
