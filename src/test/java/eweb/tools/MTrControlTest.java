/*
 * Drives MTrControl the way a page would, through AppletPage, which runs init and start with the
 * web folder as code base. The tests check the page-facing methods, the JavaScript notifications
 * and the slide loader, and they exercise TDParser, ResManager, GsTracker and GsButton directly.
 * Notifications are read from standard output, where JSObject prints each script call.
 * captureOutput and restoreOutput swap System.out around every test, so occurrences counts only
 * the lines from that test.
 */
package eweb.tools;

import static org.junit.Assert.*;

import browser.AppletPage;
import com.edusoft.customawt.button.GsButton;
import com.edusoft.customawt.tracker.GsTracker;
import com.edusoft.io.tdparser.TDParser;
import eweb.ResManager;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.ArrayList;
import java.util.zip.*;
import javax.imageio.ImageIO;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class MTrControlTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * JUnit makes a new instance for each test, so every test starts with an empty buffer.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream stdout = System.out;

	@Before
	public void captureOutput() {
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreOutput() {
		System.setOut(stdout);
	}

	static MTrControl slideApplet() throws Exception {
		// AppletPage matches parameter names ignoring case.
		return AppletPage.open("web", 320, 280, "trmode=SLIDEMODE");
	}

	static void mouse(Component c, int id, int x) {
		// Dispatched synchronously on the calling thread at the given x, with y 5, no modifiers
		// and click count 1.
		c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, 5, 1, false));
	}

	static ByteArrayOutputStream text(String s) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Uses s.length() as the byte count, which matches only for single-byte text such as these
		// ASCII descriptions.
		data.write(s.getBytes(), 0, s.length());
		return data;
	}

	int occurrences(String s) {
		// A split with limit -1 keeps trailing empty pieces, so n matches give n+1 pieces even
		// when the text ends with a match. For example, a(x)b(x) split on (x) gives 3 pieces,
		// which counts as 2.
		return out.toString().split(java.util.regex.Pattern.quote(s), -1).length - 1;
	}

	@Test
	public void startsWithTheLayoutOfItsMode() throws Exception {
		MTrControl applet = slideApplet();
		assertEquals("mtrc_play", applet.btnPl.getName());
		assertEquals("TrackerLite", applet.tracker.getName());
		// Both controls start disabled until the page enables them.
		assertFalse(applet.btnPl.isEnabled() || applet.tracker.isEnabled());
		assertNotNull(applet.m_imgBKG);
		assertEquals(new Rectangle(10, 10, 300, 225), applet.m_rctPct);
		// Without trmode the applet builds a layout of two components and no background. A code
		// base that lacks the resources gives no components at all.
		MTrControl sound = AppletPage.open("web", 300, 30);
		assertEquals(2, sound.getComponentCount());
		assertNull(sound.m_imgBKG);
		assertEquals(0, AppletPage.open(tmp.getRoot().getPath(), 300, 30).getComponentCount());
	}

	@Test
	public void pageDrivesTheTracker() throws Exception {
		MTrControl applet = slideApplet();
		// The maximum is set first, so the later value 20 is clamped to 9. Tracker names match
		// ignoring case.
		applet.setMaxTracker("page", "trackerlite", 9);
		applet.setTrackerValue("TrackerLite", 20, false, false);
		assertEquals(9, applet.getTrValue("TrackerLite"));
		applet.setTrackerEnable("TrackerLite", true);
		assertTrue(applet.tracker.isEnabled());
		applet.setTrackerLCh("TrackerLite", 3);
		// With value 9 of 9 the thumb sits at the right end, so a press at x=1 is left of it and
		// steps down by the large change 3, from 9 to 6.
		mouse(applet.tracker, MouseEvent.MOUSE_PRESSED, 1);
		assertEquals(6, applet.getTrValue("TrackerLite"));
		// Calls naming another tracker leave this one unchanged, and reading that other tracker's
		// value gives 0.
		applet.setMaxTracker("page", "other", 2);
		applet.setTrackerValue("other", 1, true, false);
		applet.setTrackerEnable("other", false);
		assertEquals(6, applet.getTrValue("TrackerLite"));
		assertTrue(applet.tracker.isEnabled());
		assertEquals(0, applet.getTrValue("other"));
	}

	@Test
	public void pageDrivesTheButtonAndAllControls() throws Exception {
		MTrControl applet = slideApplet();
		// Button names match ignoring case, and an unknown name reads as not pressed.
		applet.setBtnState("MTRC_PLAY", true, false, false);
		assertTrue(applet.getBtnState("mtrc_play"));
		assertFalse(applet.getBtnState("other"));
		applet.setElementsEnable(true);
		assertTrue(applet.btnPl.isEnabled() && applet.tracker.isEnabled());
	}

	@Test
	public void userActionsReachEachListenerOnce() throws Exception {
		MTrControl applet = slideApplet();
		// Listener a is registered twice and b once, yet each must get exactly one notification
		// per user action.
		applet.setMaxTracker("a", "TrackerLite", 9);
		applet.setMaxTracker("a", "TrackerLite", 9);
		applet.setMaxTracker("b", "TrackerLite", 9);
		applet.setElementsEnable(true);
		// A press at x=200 is right of the thumb at 0, so the value steps up and is clamped to the
		// maximum 9.
		mouse(applet.tracker, MouseEvent.MOUSE_PRESSED, 200);
		mouse(applet.btnPl, MouseEvent.MOUSE_CLICKED, 5);
		for (String listener : new String[] { "a", "b" }) {
			assertEquals(1, occurrences("onTrackerValueChanged(" + listener + ", TrackerLite, 9, 9)"));
			assertEquals(1, occurrences("onBtnValueChanged(" + listener + ", mtrc_play, true)"));
		}
		// Two actions times two listeners gives four notifications in all, with none repeated.
		assertEquals(4, occurrences("Changed("));
	}

	/**
	 * Slides load on another thread, so this polls up to 100 times, 50 ms apart, for a slide of
	 * the expected width.
	 */
	static void waitForSlideWidth(MTrControl applet, int width) throws Exception {
		for (int i = 0; i < 100 && (applet.m_imgSlide == null || applet.m_imgSlide.getWidth(null) != width); i++)
			Thread.sleep(50);
		assertEquals(width, applet.m_imgSlide.getWidth(null));
	}

	@Test
	public void trackerPicksTheSlide() throws Exception {
		File zip = tmp.newFile("slides.zip");
		// Slides of widths 10 and 20 let the test tell which one is shown.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			for (int i = 1; i <= 2; i++) {
				z.putNextEntry(new ZipEntry("s" + i + ".png"));
				ImageIO.write(new BufferedImage(10 * i, 5, BufferedImage.TYPE_INT_RGB), "png", z);
			}
		}
		MTrControl applet = slideApplet();
		// Without a SlideZip key no loader is made. The entry names differ in case from those in
		// the zip, which the lookup ignores.
		String description = "Segments=2\nFileName=s\n1=1.PNG\n2=2.png\n";
		applet.setSlideMode(true, text(description));
		assertNull(applet.m_iml);
		// SlideZip is an absolute file URL, which ResManager uses instead of the code base.
		ByteArrayOutputStream slides = text(description + "SlideZip=" + zip.toURI());
		applet.setSlideMode(true, slides);
		waitForSlideWidth(applet, 10);
		applet.setTrackerValue("TrackerLite", 1, true, false);
		waitForSlideWidth(applet, 20);
		// Stopping the applet must end the loader thread, even if a slide is requested afterwards.
		Thread loader = applet.m_iml.thrIL;
		applet.stop();
		applet.setTrackerValue("TrackerLite", 0, true, false);
		loader.join(2000);
		assertFalse(loader.isAlive());
		applet.setSlideMode(true, slides);
		waitForSlideWidth(applet, 10);
		loader = applet.m_iml.thrIL;
		// Leaving slide mode ends the loader and drops both the slide and the loader. Entering
		// slide mode again must then work from scratch.
		applet.setSlideMode(false, slides);
		loader.join(2000);
		assertFalse(loader.isAlive());
		assertNull(applet.m_imgSlide);
		assertNull(applet.m_iml);
		applet.setSlideMode(true, slides);
		applet.setTrackerValue("TrackerLite", 1, true, false);
		waitForSlideWidth(applet, 20);
	}

	@Test
	public void parserReadsSectionsAndBareKeysIgnoringCase() {
		TDParser parser = new TDParser();
		// Blank lines are skipped, and keys under the section are stored with Mode\Btn\ in front
		// of them.
		assertTrue(parser.setStream("Segments = 3\n\n[Mode\\Btn]\nX=10\nname= a b \n".getBytes()));
		assertEquals(3, parser.getValueInt("segments"));
		assertEquals(10, parser.getValueInt("MODE\\btn\\x"));
		assertEquals("a b", parser.getValue("Mode\\Btn\\Name"));
		assertNull(parser.getValue("x"));
		assertEquals("d", parser.getValue("missing", "d"));
		// A value that isn't a number gives the default.
		assertEquals(-1, parser.getValueInt("mode\\btn\\name", -1));
		assertEquals(0, parser.getValueInt("missing"));
		assertFalse(parser.setStream(null));
		// A line that is neither a section nor a key=value pair makes the whole read fail.
		assertFalse(new TDParser().setStream("x=1\nnot a pair\n".getBytes()));
	}

	@Test
	public void resManagerReadsZipsByRelativeOrAbsoluteName() throws Exception {
		ResManager res = ResManager.getInstance(slideApplet());
		String relative = "Programmers/Tools/MDTracker.zip";
		byte[] layout = res.getResFromZip(relative, "TRACKER.DDF");
		// The same zip named by an absolute URL gives the same bytes, with the entry name matched
		// ignoring case.
		assertArrayEquals(layout, res.getResFromZip(new File("web/" + relative).toURI().toString(), "tracker.ddf"));
		assertTrue(new String(layout).contains("[SlideMode\\SlideArea]"));
		assertNull(res.getResFromZip(relative, "none.gif"));
		assertNull(res.getResFromZip("none.zip", "tracker.ddf"));
		assertNull(res.getResAsStream("none.zip"));
	}

	@Test
	public void draggingTheThumbFollowsTheMouseWithinRange() {
		// A 120x20 tracker has a 100-pixel track, so each pixel is one unit of the default maximum
		// 100. With a null ResManager, init must not be called.
		GsTracker tracker = new GsTracker(null, "t", new Rectangle(0, 0, 120, 20), false);
		// The press at 5 lands on the thumb, which spans 0 to 19, and grabs it 5 pixels from its
		// edge. The drags then clamp to the range 0 to 100.
		mouse(tracker, MouseEvent.MOUSE_PRESSED, 5);
		mouse(tracker, MouseEvent.MOUSE_DRAGGED, 55);
		assertEquals(50, tracker.getValue());
		mouse(tracker, MouseEvent.MOUSE_DRAGGED, 500);
		assertEquals(100, tracker.getValue());
		mouse(tracker, MouseEvent.MOUSE_DRAGGED, -50);
		assertEquals(0, tracker.getValue());
	}

	@Test
	public void buttonIgnoresClicksWhileDisabledAndNotifiesStateChanges() {
		GsButton button = new GsButton("b", new Rectangle(0, 0, 10, 10), (byte) 1, null);
		ArrayList<ActionEvent> events = new ArrayList<>();
		button.addActionListener(events::add);
		// Disabled without a repaint. The click is then ignored and sends nothing, while
		// setPressed with notify still sends an event of id 2002.
		button.setEnabled(false, false);
		mouse(button, MouseEvent.MOUSE_CLICKED, 5);
		assertFalse(button.isPressed());
		assertTrue(events.isEmpty());
		button.setPressed(true, true, false);
		assertEquals(2002, events.get(0).getID());
	}
}
