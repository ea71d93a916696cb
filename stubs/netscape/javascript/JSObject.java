/*
 * Stand-in for the browser's LiveConnect bridge (no browser with a Java plug-in can be had here):
 * the page's window prints each script call it receives to standard output.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {
	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object call(String function, Object args[]) {
		StringBuilder line = new StringBuilder(function).append('(');
		for (int i = 0; args != null && i < args.length; i++)
			line.append(i > 0 ? ", " : "").append(args[i]);
		System.out.println(line.append(')'));
		// Always null here, whereas LiveConnect returns the script function's result.
		return null;
	}
}
