/*
 * A click on an enabled button flips its pressed flag, sends every registered listener an MPEvent
 * of id STATE_CHANGED with no parameters, and repaints. The picture comes from a zip entry read
 * through ResManager, so setZipArchive and setAssociatedFile must be called before init. If the
 * entry isn't found, paint draws only the pressed frame and the disabled veil.
 */
package com.edusoft.customawt.button;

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
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * Lightweight picture button; type 1 is a two-state button that a click presses and releases.
 */
public class GsButton extends Component {
	/**
	 * Id of the MPEvent sent on each change of the pressed state, used in place of
	 * ActionEvent.ACTION_PERFORMED.
	 */
	public static final int STATE_CHANGED = 2002;
	ResManager resManager;
	String zipArchive;
	String associatedFile;
	Image image;
	boolean pressed;
	ActionListener actionListener;

	/**
	 * Enabling mouse events makes AWT pass them to processMouseEvent even when no MouseListener
	 * has been added.
	 */
	public GsButton(String name, Rectangle bounds, byte type, ResManager resManager) {
		setName(name);
		setBounds(bounds);
		this.resManager = resManager;
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	public void setZipArchive(String zipArchive) {
		this.zipArchive = zipArchive;
	}

	public void setAssociatedFile(String associatedFile) {
		this.associatedFile = associatedFile;
	}

	/**
	 * Needs a non-null resManager. A missing entry leaves image null, and paint then draws no
	 * picture.
	 */
	public void init() {
		byte data[] = resManager.getResFromZip(zipArchive, associatedFile);
		if (data != null)
			image = Toolkit.getDefaultToolkit().createImage(data);
	}

	public void setEnabled(boolean enabled) {
		setEnabled(enabled, true);
	}

	public void setEnabled(boolean enabled, boolean repaint) {
		super.setEnabled(enabled);
		if (repaint)
			repaint();
	}

	public void addActionListener(ActionListener listener) {
		// AWTEventMulticaster chains listeners, so each one gets every event, and a listener added
		// twice is called twice.
		actionListener = AWTEventMulticaster.add(actionListener, listener);
	}

	public boolean isPressed() {
		return pressed;
	}

	/**
	 * With notify false no event is sent, so the state can be set without listeners hearing of it.
	 * With notify true the event is sent even if the state did not change.
	 */
	public void setPressed(boolean pressed, boolean notify, boolean repaint) {
		this.pressed = pressed;
		if (notify && actionListener != null)
			actionListener.actionPerformed(new MPEvent(this, STATE_CHANGED, null, null));
		if (repaint)
			repaint();
	}

	protected void processMouseEvent(MouseEvent event) {
		// Only a complete click counts, and only while enabled. A disabled button still passes the
		// event on to super.
		if (event.getID() == MouseEvent.MOUSE_CLICKED && isEnabled())
			setPressed(!pressed, true, true);
		super.processMouseEvent(event);
	}

	public void paint(Graphics g) {
		int width = getWidth(), height = getHeight();
		if (image != null)
			g.drawImage(image, 0, 0, width, height, this);
		// Pressed is shown by a two-pixel black frame: the outer rectangle at 0,0 and the inner
		// one inset by one pixel.
		if (pressed) {
			g.setColor(Color.black);
			g.drawRect(0, 0, width - 1, height - 1);
			g.drawRect(1, 1, width - 3, height - 3);
		}
		// Disabled is shown by a white fill at alpha 160 of 255, laid over everything drawn before
		// it.
		if (!isEnabled()) {
			g.setColor(new Color(255, 255, 255, 160));
			g.fillRect(0, 0, width, height);
		}
	}
}
