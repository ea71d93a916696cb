/*
 * getInstance keeps one manager per applet. getResFromZip reads a whole zip at its first request
 * and stores each entry's bytes under its lowercased name, so later lookups in that zip need no
 * further reading and ignore case. Zip names are resolved against the applet's code base, while an
 * absolute URL is used as it stands.
 */
package eweb;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads the applet's resources from zips named by URL or relative to its code base; the entries
 * of a zip read once are kept for later calls.
 */
public class ResManager {
	/**
	 * Keyed by the applet object. Nothing here removes an entry.
	 */
	private static Hashtable instances = new Hashtable();
	Applet applet;
	// zip name -> (lowercased entry name -> bytes)
	Hashtable zips = new Hashtable();

	ResManager(Applet applet) {
		this.applet = applet;
	}

	public static synchronized ResManager getInstance(Applet applet) {
		ResManager manager = (ResManager) instances.get(applet);
		if (manager == null)
			instances.put(applet, manager = new ResManager(applet));
		return manager;
	}

	/**
	 * Returns null if the zip can't be opened or read, or has no such entry. A failed read isn't
	 * cached, so the next call tries again. The cache key is zipName exactly as given, so a
	 * relative and an absolute name for one zip are read and cached separately.
	 */
	public synchronized byte[] getResFromZip(String zipName, String entryName) {
		Hashtable entries = (Hashtable) zips.get(zipName);
		if (entries == null) {
			FilterInputStream in = getResAsStream(zipName);
			if (in == null)
				return null;
			entries = new Hashtable();
			try {
				ZipInputStream zip = new ZipInputStream(in);
				ZipEntry entry;
				byte buffer[] = new byte[4096];
				while ((entry = zip.getNextEntry()) != null) {
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					for (int read; (read = zip.read(buffer)) != -1;)
						data.write(buffer, 0, read);
					// Lowercased keys, together with lowercasing entryName below, make lookups
					// ignore case. If entry names differ only in case, the last one read is kept.
					entries.put(entry.getName().toLowerCase(), data.toByteArray());
				}
				zip.close();
			} catch (Exception ex) {
				// An error in any entry discards the whole zip, leaving nothing cached for that
				// name.
				return null;
			}
			zips.put(zipName, entries);
		}
		return (byte[]) entries.get(entryName.toLowerCase());
	}

	public FilterInputStream getResAsStream(String zipName) {
		try {
			// A relative name resolves against the code base, and an absolute URL replaces it. Any
			// failure, such as a missing file, gives null.
			return new BufferedInputStream(new URL(applet.getCodeBase(), zipName).openStream());
		} catch (Exception ex) {
			return null;
		}
	}
}
