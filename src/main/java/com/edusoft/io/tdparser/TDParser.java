package com.edusoft.io.tdparser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Reads INI-like text: "[A\B]" starts a section, and "x=10" in it is then read as "A\B\x"; keys
 * before any section keep their bare name. Names are matched ignoring case, values are trimmed.
 */
public class TDParser {
	/**
	 * A later duplicate key replaces the earlier one, and another setStream adds to this table.
	 */
	Hashtable values = new Hashtable();

	/**
	 * Returns false for null data, a read error, or a line that is neither "[section]" nor
	 * "key=value" (including one starting with '='). Pairs read before it stay.
	 */
	public boolean setStream(byte data[]) {
		if (data == null)
			return false;
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
		String section = "";
		try {
			for (String line; (line = reader.readLine()) != null;) {
				line = line.trim();
				int eq = line.indexOf('=');
				if (line.length() == 0)
					continue;
				// "[Mode\Btn]" makes "X=10" be stored as "mode\btn\x".
				if (line.startsWith("[") && line.endsWith("]"))
					section = line.substring(1, line.length() - 1).trim() + "\\";
				else if (eq > 0)
					values.put((section + line.substring(0, eq).trim()).toLowerCase(),
							line.substring(eq + 1).trim());
				else
					return false;
			}
		} catch (IOException ex) {
			return false;
		}
		return true;
	}

	public String getValue(String key) {
		return (String) values.get(key.toLowerCase());
	}

	public String getValue(String key, String defaultValue) {
		String value = getValue(key);
		return value == null ? defaultValue : value;
	}

	public int getValueInt(String key) {
		return getValueInt(key, 0);
	}

	public int getValueInt(String key, int defaultValue) {
		try {
			// A missing key makes parseInt(null) throw, so it also gets the default.
			return Integer.parseInt(getValue(key));
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}
}
