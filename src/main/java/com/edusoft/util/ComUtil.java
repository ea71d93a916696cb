package com.edusoft.util;

import java.applet.Applet;

import netscape.javascript.JSObject;

/**
 * Calls the page's JavaScript through the browser's LiveConnect bridge.
 */
public class ComUtil {
	public static void execScript(Applet applet, String function, Object args[]) {
		// Calls the page's function of that name with args as its arguments.
		JSObject.getWindow(applet).call(function, args);
	}
}
