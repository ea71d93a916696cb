/*
 * An applet that lays out a play button and a tracker from a layout file in a zip under the code
 * base. In slide mode it loads slide pictures into a slide area as the tracker moves. A background
 * ImageLoader thread takes image requests in order, skips one that repeats the last request, and
 * passes each decoded image to paintNewPct. paintNewPct repaints through an offscreen buffer.
 * Tracker and button events go through ComUtil.execScript once per registered listener name. init
 * must run before setMaxTracker or setSlideMode, because it creates the controls and the listener
 * vector.
 */
package eweb.tools;

import com.edusoft.customawt.button.GsButton;
import com.edusoft.customawt.event.MPEvent;
import com.edusoft.customawt.tracker.GsTracker;
import com.edusoft.io.tdparser.TDParser;
import com.edusoft.util.ComUtil;

import eweb.ResManager;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MTrControl extends Applet implements ActionListener {

	/**
	 * Owns one worker thread, started by the constructor. Requests are handled one at a time in
	 * arrival order, and every image is read from the single zip name given at construction.
	 */
	public class ImageLoader implements Runnable {
		Thread thrIL;
		boolean bExit;
		String strZipName;
		Vector vctRequests;
		Vector vctFromStream;
		String strOldReq;

		public void run() {
			do {
				if (bExit)
					break;
				// With no pending requests the thread waits; setRequest or stop wakes it again. Both
				// hold the same lock, so no wake-up is lost between the check and the wait.
				if (vctRequests.size() == 0)
					synchronized (this) {
						try {
							if (vctRequests.size() == 0 && !bExit)
								wait();
						} catch (InterruptedException e) {
						}
					}
				else {
					String request = (String) vctRequests.elementAt(0);
					vctRequests.removeElementAt(0);
					// Each request has a matching flag at the same index, added before the request,
					// so both vectors must always be added to and removed from together.
					boolean fromStream = ((Boolean) vctFromStream.elementAt(0))
							.booleanValue();
					vctFromStream.removeElementAt(0);
					if (!request.equalsIgnoreCase(strOldReq))
						paintNewPct(loadCurrentImage(strZipName, request, fromStream));
					// The request is recorded even when loading returned null, so the same name is
					// not loaded again until a different request comes between.
					strOldReq = request;
				}
			} while (true);
		}

		public synchronized void stop() {
			bExit = true;
			// Wakes a waiting thread so it can see bExit and leave the loop.
			notify();
		}

		public ImageLoader(String zipName) {
			thrIL = new Thread(this, "ImageLoader");
			bExit = false;
			strZipName = zipName;
			vctRequests = new Vector();
			vctFromStream = new Vector();
			strOldReq = "";
			thrIL.start();
		}

		/**
		 * The flag is appended before the request, so it is already there once run sees the new
		 * request. The thread is notified only when the queue has just gone from empty to one,
		 * since otherwise it is still working through the queue.
		 */
		public synchronized void setRequest(String request, boolean fromStream) {
			vctFromStream.addElement(new Boolean(fromStream));
			vctRequests.addElement(request);
			if (vctRequests.size() <= 1 && thrIL.isAlive())
				notify();
		}
	}

	/**
	 * These constants match the boolean passed to setSlideMode, where true turns slide mode on.
	 */
	public static final boolean SLIDE_MODE = true;
	public static final boolean SOUND_MODE = false;
	Image m_imgSlide;
	Image m_imgBKG;
	Image m_imgOffScr;
	Rectangle m_rctPct;
	ImageLoader m_iml;
	/**
	 * True only after setSlideMode(true) with a stream that parses; actionPerformed looks up
	 * slides only while it is set.
	 */
	boolean m_bMode;
	/**
	 * Maps segment numbers "1" up to Segments, as strings, to slide entry names built from
	 * FileName followed by that segment's value.
	 */
	Hashtable m_htSlideData;
	GsTracker tracker;
	GsButton btnPl;
	/**
	 * Listener names sent to the script callbacks; setMaxTracker adds them without duplicates.
	 */
	Vector m_vListeners;

	/**
	 * Like the other name-based setters, this acts only when the name matches the control's name
	 * ignoring case, and otherwise does nothing.
	 */
	public void setTrackerEnable(String name, boolean enabled) {
		if (((Component) tracker).getName().equalsIgnoreCase(name))
			((Component) tracker).setEnabled(enabled);
	}

	public void stop() {
		if (m_iml != null) {
			m_iml.stop();
			m_iml = null;
		}
		super.stop();
	}

	public void setTrackerLCh(String name, int change) {
		if (((Component) tracker).getName().equalsIgnoreCase(name))
			tracker.setLargeChange(change);
	}

	/**
	 * Returns 0 both when there is no tracker and when the name does not match.
	 */
	public int getTrValue(String name) {
		if (tracker != null) {
			if (((Component) tracker).getName().equalsIgnoreCase(name))
				return tracker.getValue();
			else
				return 0;
		} else
			return 0;
	}

	/**
	 * Redraws only the clip area. It clears that area in the offscreen image, draws the background
	 * at the origin and the slide scaled into m_rctPct, and lets the child controls paint into the
	 * same buffer. It then copies the clipped rectangle to the screen. For example, a clip of
	 * (10,20,30,40) copies the corners (10,20)-(40,60) onto the same place.
	 */
	public void paint(Graphics g) {
		Rectangle rectangle = g.getClipBounds();
		Graphics gOff = getOffscreenImg().getGraphics();
		gOff.clipRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
		gOff.clearRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
		if (m_imgBKG != null)
			gOff.drawImage(m_imgBKG, 0, 0, null);
		if (m_imgSlide != null)
			gOff.drawImage(m_imgSlide, m_rctPct.x, m_rctPct.y, m_rctPct.width,
					m_rctPct.height, null);
		// Children paint after the slide, so the button and tracker appear on top of it.
		super.paint(gOff);
		gOff.dispose();
		g.drawImage(m_imgOffScr, rectangle.x, rectangle.y, rectangle.x
				+ rectangle.width, rectangle.y + rectangle.height, rectangle.x,
				rectangle.y, rectangle.x + rectangle.width, rectangle.y
						+ rectangle.height, null);
	}

	public void setBtnState(String name, boolean pressed, boolean notify, boolean repaint) {
		if (((Component) btnPl).getName().equalsIgnoreCase(name))
			btnPl.setPressed(pressed, notify, repaint);
	}

	public boolean getBtnState(String name) {
		if (btnPl != null) {
			if (((Component) btnPl).getName().equalsIgnoreCase(name))
				return btnPl.isPressed();
			else
				return false;
		} else
			return false;
	}

	public void destroy() {
		super.destroy();
	}

	public void setElementsEnable(boolean enabled) {
		for (int i = 0; i < getComponentCount(); i++)
			getComponent(i).setEnabled(enabled);

	}

	/**
	 * With fromStream, the whole zip is streamed and scanned for the entry; otherwise ResManager's
	 * getResFromZip is used. The bytes are then decoded, and the call waits on a MediaTracker
	 * until loading ends. An interrupt returns the image as it stands, and null is returned when
	 * no bytes were found.
	 */
	Image loadCurrentImage(String zipName, String entryName, boolean fromStream) {
		byte data[] = null;
		MediaTracker mediatracker = new MediaTracker(this);
		if (fromStream)
			data = getNeededResource(zipName, entryName);
		else
			data = ResManager.getInstance(this).getResFromZip(zipName, entryName);
		if (data == null)
			return null;
		Image image = Toolkit.getDefaultToolkit().createImage(data);
		mediatracker.addImage(image, 0);
		try {
			mediatracker.waitForID(0);
		} catch (InterruptedException interruptedexception) {
		}
		return image;
	}

	/**
	 * Created lazily at the applet's current size and then kept for all later paints.
	 */
	private Image getOffscreenImg() {
		if (m_imgOffScr == null)
			m_imgOffScr = createImage(getSize().width, getSize().height);
		return m_imgOffScr;
	}

	/**
	 * Skips the default background clear, so the buffered paint does not flicker.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// An exact class match, so a subclass of GsTracker does not take this branch.
		if (source.getClass().equals(GsTracker.class)) {
			if (m_bMode) {
				// The event's low parameter plus one gives the key: a low value of 2 looks up
				// segment "3".
				String request = (String) m_htSlideData.get(String
						.valueOf(((Integer) ((MPEvent) event)
								.getParamLow()).intValue() + 1));
				if (request != null && m_iml != null)
					m_iml.setRequest(request, false);
			}
			// Each registered listener gets one script call with the tracker name and both event
			// parameters.
			for (int i = 0; i < m_vListeners.size(); i++)
				ComUtil.execScript(this, "onTrackerValueChanged",
						new Object[] {
								m_vListeners.elementAt(i),
								((GsTracker) source).getName(),
								((MPEvent) event).getParamLow(),
								((MPEvent) event).getParamHigh() });

		} else if (source instanceof GsButton
				&& event.getID() == GsButton.STATE_CHANGED) {
			for (int j = 0; j < m_vListeners.size(); j++)
				ComUtil.execScript(this, "onBtnValueChanged",
						new Object[] {
								m_vListeners.elementAt(j),
								((GsButton) source).getName(),
								new Boolean(((GsButton) source).isPressed()) });

		}
	}

	public void setTrackerValue(String name, int value, boolean notify, boolean repaint) {
		if (((Component) tracker).getName().equalsIgnoreCase(name))
			tracker.setValue(value, notify, repaint);
	}

	private void createControls() {
		// A missing TrMode defaults to SoundMode. The mode is the first part of every layout key,
		// as in SoundMode\mtrc_play\x.
		String mode = getParameter("TrMode") == null ? "SoundMode" : getParameter("TrMode");
		String zipPath = getCodeBase() + "Programmers/Tools/" + "MDTracker.zip";
		TDParser tdparser = new TDParser();
		// When the layout file cannot be parsed, no controls are created, and later name-based
		// calls on tracker or btnPl will fail.
		if (!tdparser.setStream(ResManager.getInstance(this).getResFromZip(zipPath, "tracker.ddf")))
			return;
		btnPl = new GsButton("mtrc_play", new Rectangle(tdparser
				.getValueInt(mode + "\\mtrc_play\\x"), tdparser
				.getValueInt(mode + "\\mtrc_play\\y"), tdparser.getValueInt(mode
				+ "\\mtrc_play\\width"), tdparser.getValueInt(mode
				+ "\\mtrc_play\\height")), (byte) 1, ResManager
				.getInstance(this));
		add(btnPl);
		btnPl.setZipArchive(zipPath);
		btnPl.setAssociatedFile("sliderplaybtn.gif");
		btnPl.init();
		// Both controls start disabled until setElementsEnable or setTrackerEnable turns them on.
		btnPl.setEnabled(false, false);
		btnPl.addActionListener(this);
		tracker = new GsTracker(ResManager.getInstance(this), "TrackerLite",
				new Rectangle(tdparser.getValueInt(mode + "\\TrackerLite\\x"),
						tdparser.getValueInt(mode + "\\TrackerLite\\y"),
						tdparser.getValueInt(mode + "\\TrackerLite\\width"),
						tdparser.getValueInt(mode + "\\TrackerLite\\height")),
						false);
		add(tracker);
		tracker.setAssData("slider.gif", zipPath);
		tracker.init();
		((Component) tracker).setEnabled(false);
		tracker.addActionListener(this);
		// Only slide mode has a background picture and a slide area; without one, paintNewPct
		// shows no slide.
		if (mode.equalsIgnoreCase("slidemode")) {
			m_imgBKG = loadCurrentImage(zipPath, tdparser.getValue(mode
					+ "\\BkgPicture\\source"), false);
			m_rctPct = new Rectangle(tdparser.getValueInt(mode + "\\SlideArea\\x"),
					tdparser.getValueInt(mode + "\\SlideArea\\y"),
					tdparser.getValueInt(mode + "\\SlideArea\\width"),
					tdparser.getValueInt(mode + "\\SlideArea\\height"));
		}
	}

	/**
	 * Streams the zip and copies the first entry whose name equals entryName lowercased, in
	 * 1000-byte chunks, so entries with capital letters never match. Returns null if the stream is
	 * missing or no entry matches. On a read error it prints the trace and returns null, because
	 * data is set only after a whole entry has been read.
	 */
	private byte[] getNeededResource(String zipName, String entryName) {
		byte data[] = null;
		FilterInputStream filterinputstream = ResManager.getInstance(this)
				.getResAsStream(zipName);
		if (filterinputstream == null)
			return null;
		ZipInputStream zipinputstream = new ZipInputStream(filterinputstream);
		ZipEntry entry;
		try {
			while ((entry = zipinputstream.getNextEntry()) != null) {
				if (!entry.getName().equals(entryName.toLowerCase()))
					continue;
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(
						1000);
				byte buffer[] = new byte[1000];
				int read;
				do {
					read = zipinputstream.read(buffer);
					if (read != -1)
						bytearrayoutputstream.write(buffer, 0, read);
				} while (read != -1);
				data = bytearrayoutputstream.toByteArray();
				break;
			}
			zipinputstream.close();
			filterinputstream.close();
			return data;
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				zipinputstream.close();
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * This is the only place listeners are registered, and each one is added once.
	 */
	public void setMaxTracker(String listener, String name, int max) {
		if (!m_vListeners.contains(listener))
			m_vListeners.addElement(listener);
		if (((Component) tracker).getName().equalsIgnoreCase(name))
			tracker.setMaximum(max);
	}

	/**
	 * The listener vector is created after createControls, so no callbacks can reach listeners
	 * before init finishes; the elapsed time is printed to the console.
	 */
	public void init() {
		long start = System.currentTimeMillis();
		System.out.println("Entering in MTrControl.init t = " + start);
		super.init();
		setLayout(null);
		setBackground(Color.white);
		createControls();
		m_bMode = false;
		m_vListeners = new Vector();
		long end = System.currentTimeMillis();
		System.out.println("Exiting from MTrControl.init t = "
				+ end + " dt = " + (end - start) + "ms");
	}

	/**
	 * The stream holds key values for TDParser. If it cannot be parsed, all state stays unchanged.
	 * Turning the mode off stops the loader and drops the slide and the table.
	 */
	public void setSlideMode(boolean mode,
			ByteArrayOutputStream bytearrayoutputstream) {
		TDParser tdparser = new TDParser();
		if (!tdparser.setStream(bytearrayoutputstream.toByteArray())) {
			return;
		}
		m_bMode = mode;
		if (!m_bMode) {
			m_imgSlide = null;
			if (m_iml != null)
				m_iml.stop();
			m_iml = null;
			m_htSlideData = null;
			return;
		}
		m_htSlideData = new Hashtable();
		// A missing or zero segment count, base file name or slide zip leaves slide mode on, but
		// with an empty table and no loader.
		if (tdparser.getValueInt("Segments", -1) < 1
				|| tdparser.getValue("FileName", "").length() == 0
				|| tdparser.getValue("SlideZip", "").length() == 0)
			return;
		// For example, FileName "s" with Segments 2, "1"="a" and "2"="b" gives "1"->"sa" and
		// "2"->"sb"; a missing segment value gives FileName alone.
		for (int i = 0; i < tdparser.getValueInt("Segments"); i++)
			m_htSlideData.put(String.valueOf(i + 1), tdparser
					.getValue("FileName")
					+ tdparser.getValue(String.valueOf(i + 1), ""));

		// The old loader is stopped, so its thread ends after its current step instead of working
		// through stale requests.
		if (m_iml != null)
			m_iml.stop();
		m_iml = new ImageLoader(tdparser.getValue("SlideZip"));
		// Shows slide 1 at once, read by streaming the zip named in SlideZip.
		m_iml.setRequest((String) m_htSlideData.get(String.valueOf(1)), true);
		m_iml.setRequest((String) m_htSlideData.get(String.valueOf(1)), false);
	}

	/**
	 * Called from the loader thread. repaint only schedules painting of the slide area. A null
	 * image, or a missing slide area as in sound mode, keeps the previous slide.
	 */
	protected void paintNewPct(Image image) {
		if (image != null && m_rctPct != null) {
			m_imgSlide = image;
			repaint(m_rctPct.x, m_rctPct.y, m_rctPct.width, m_rctPct.height);
		}
	}
}
