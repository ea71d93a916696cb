/*
 * Stand-in for the web page that embeds the applet (no browser with a Java plug-in can be had
 * here). Usage: AppletPage <code base folder> <width> <height> [NAME=VALUE ...]. Each line read
 * from standard input is a call of the page's script: "methodName arg ..." calls the applet's
 * public method of that name and argument count.
 */
package browser;

import eweb.tools.MTrControl;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Hashtable;

public class AppletPage implements AppletStub {
	final URL codeBase;
	final Hashtable<String, String> parameters = new Hashtable<>();
	final Applet applet;
	boolean active;

	AppletPage(Applet applet, String folder, String[] parameters) throws Exception {
		this.applet = applet;
		String uri = new File(folder).getAbsoluteFile().toURI().toString();
		codeBase = new URL(uri.endsWith("/") ? uri : uri + "/");
		for (String parameter : parameters)
			this.parameters.put(parameter.substring(0, parameter.indexOf('=')).toLowerCase(),
					parameter.substring(parameter.indexOf('=') + 1));
	}

	/** Embeds a new applet of that size, then calls init() and start() as the page would. */
	public static MTrControl open(String folder, int width, int height, String... parameters)
			throws Exception {
		MTrControl applet = new MTrControl();
		AppletPage page = new AppletPage(applet, folder, parameters);
		applet.setStub(page);
		applet.setSize(width, height);
		applet.init();
		page.active = true;
		applet.start();
		return applet;
	}

	static void close(Applet applet) {
		applet.stop();
		applet.destroy();
		System.exit(0);
	}

	static void call(Applet applet, String line) throws Exception {
		String words[] = line.trim().split("\\s+");
		for (Method method : applet.getClass().getMethods()) {
			Class<?> types[] = method.getParameterTypes();
			if (!method.getName().equals(words[0]) || types.length != words.length - 1)
				continue;
			Object args[] = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				String word = words[i + 1];
				if (types[i] == int.class)
					args[i] = Integer.valueOf(word);
				else if (types[i] == boolean.class)
					args[i] = Boolean.valueOf(word);
				else if (types[i] == ByteArrayOutputStream.class) {
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					data.write(Files.readAllBytes(Paths.get(word)));
					args[i] = data;
				} else
					args[i] = word;
			}
			Object result = method.invoke(applet, args);
			if (method.getReturnType() != void.class)
				System.out.println(result);
			return;
		}
		throw new NoSuchMethodException(line);
	}

	public static void main(String args[]) throws Exception {
		final MTrControl applet = open(args[0], Integer.parseInt(args[1]),
				Integer.parseInt(args[2]), Arrays.copyOfRange(args, 3, args.length));
		Frame frame = new Frame("MTrControl");
		applet.setPreferredSize(new Dimension(applet.getWidth(), applet.getHeight()));
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				close(applet);
			}
		});
		frame.pack();
		frame.setVisible(true);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().length() == 0)
				continue;
			try {
				call(applet, line);
			} catch (InvocationTargetException ex) {
				System.out.println("failed: " + ex.getCause());
			} catch (Exception ex) {
				System.out.println("failed: " + ex);
			}
		}
		close(applet);
	}

	public boolean isActive() {
		return active;
	}

	public URL getDocumentBase() {
		// The document base here is the code base folder, whereas a browser gives the URL of the
		// page that embeds the applet.
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return parameters.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		// This stub has no applet context and returns null, whereas a browser supplies one.
		return null;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}
}
