/*
 * Build helper (stubs/), not part of the library: the system class loader for the JVMs that run the
 * GWT compiler and GWTTestCase. From JDK 16 on, java/lang/Record.class is found through the class
 * loader, and GWT's compiler then takes it for the JRE's Record, which makes SmartGWT's own Record
 * ambiguous. This loader reads java.class.path itself, defines those classes itself (a loader that
 * only filters and delegates breaks GWT's annotation proxies), and does not find that one resource.
 * Use: -Djava.system.class.loader=com.ralvitia.yak.stubs.RecordHidingClassLoader
 */
package com.ralvitia.yak.stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class RecordHidingClassLoader extends URLClassLoader {
	private static final String HIDDEN = "java/lang/Record.class";

	static {
		registerAsParallelCapable();
	}

	/**
	 * Called by the JVM with the application class loader; classes of the class path are defined
	 * here, the JDK's come from that loader's parent, the platform loader.
	 */
	public RecordHidingClassLoader(ClassLoader appLoader) {
		super(classPath(), appLoader.getParent());
	}

	private static URL[] classPath() {
		List<URL> urls = new ArrayList<URL>();
		for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
			if (entry.length() > 0) {
				try {
					urls.add(new File(entry).toURI().toURL());
				} catch (MalformedURLException e) {
					throw new IllegalArgumentException(entry, e);
				}
			}
		}
		return urls.toArray(new URL[urls.size()]);
	}

	private static String strip(String name) {
		return name.startsWith("/") ? name.substring(1) : name;
	}

	@Override
	public URL getResource(String name) {
		return HIDDEN.equals(strip(name)) ? null : super.getResource(name);
	}

	@Override
	public Enumeration<URL> getResources(String name) throws IOException {
		if (HIDDEN.equals(strip(name))) {
			return Collections.enumeration(Collections.<URL> emptyList());
		}
		return super.getResources(name);
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		return HIDDEN.equals(strip(name)) ? null : super.getResourceAsStream(name);
	}
}
