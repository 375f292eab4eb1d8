/*
 * Starts the Config server on a free port in a daemon thread, over a temporary root holding JSON
 * data files and FreeMarker and JSP templates. The tests then check over HTTP that it copies
 * web.xml, serves usage text, merges both data files into one render, ignores a data file outside
 * the root and reports a missing one. All tests share the root and port that start sets.
 */
package com.cyroza.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jfinal.config.JFinalConfig;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigTest {
	static File root;
	static int port;

	@BeforeClass
	public static void start() throws Exception {
		File dir = Files.createTempDirectory("cart").toFile();
		root = new File(dir, "root");
		// x.json sits beside root, not inside it, so a request can reach it only through "..".
		write(new File(dir, "x.json"), "{\"name\":\"Eve\"}");
		write(new File(root, "a.json"), "{\"name\":\"Ann\"}");
		write(new File(root, "b.json"), "{\"city\":\"Oslo\"}");
		write(new File(root, "p.ftl"), "${name!'-'}|${city!'-'}|${error!'-'}");
		write(new File(root, "p.jsp"), "${name}|${city}");
		// Binding port 0 asks the OS for a free port; closing the socket frees it for the server.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Thread server = new Thread(() -> Config.main(new String[] { root.getPath(), "" + port }));
		server.setDaemon(true);
		server.start();
		// Polls up to 60 times, 500 ms apart, and returns on the first successful GET.
		for (int i = 0; i < 60; i++) {
			try {
				get("/");
				return;
			} catch (Exception e) {
				Thread.sleep(500);
			}
		}
	}

	static void write(File file, String text) throws Exception {
		FileUtils.writeStringToFile(file, text, "UTF-8");
	}

	static String get(String path) throws Exception {
		try (Scanner in = new Scanner(new URL("http://localhost:" + port + path).openStream(), "UTF-8")) {
			// "\\A" matches only at the start of input, so next() returns the whole body.
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void startCopiesWebXmlAndServesUsage() throws Exception {
		assertTrue(new File(root, "WEB-INF/web.xml").isFile());
		assertTrue(get("/").contains("/fmk?file="));
	}

	@Test
	public void startCopiesWebXmlFromAFolderWithASpace() throws Exception {
		File dir = new File(Files.createTempDirectory("cart").toFile(), "x y");
		File classes = FileUtils.toFile(jar(Config.class));
		FileUtils.copyDirectory(classes, new File(dir, "classes"));
		FileUtils.copyDirectory(new File(classes.getParentFile(), "WEB-INF"), new File(dir, "WEB-INF"));
		URL[] urls = { new File(dir, "classes").toURI().toURL(), jar(FileUtils.class), jar(JFinalConfig.class) };
		// With a null parent, Config loads only from the copied classes and the two jars, so its
		// web.xml lookup runs from the folder with a space.
		Method init = new URLClassLoader(urls, null).loadClass(Config.class.getName()).getDeclaredMethod("initContext", String.class);
		init.setAccessible(true);
		init.invoke(null, new File(dir, "root").getPath());
		assertTrue(new File(dir, "root/WEB-INF/web.xml").isFile());
	}

	static URL jar(Class<?> type) {
		return type.getProtectionDomain().getCodeSource().getLocation();
	}

	@Test
	public void fmkRendersValuesOfBothDataFiles() throws Exception {
		assertEquals("Ann|Oslo|-", get("/fmk?file=/p.ftl&dfiles=/a.json&dfiles=/b.json"));
	}

	@Test
	public void jspRendersValuesOfBothDataFiles() throws Exception {
		assertEquals("Ann|Oslo", get("/jsp?file=/p.jsp&dfiles=/a.json&dfiles=/b.json"));
	}

	@Test
	public void dataFileOutsideRootIsSkippedAndMissingOneGivesError() throws Exception {
		// "-|-|-" means neither name nor error was set.
		assertEquals("-|-|-", get("/fmk?file=/p.ftl&dfiles=/../x.json"));
		assertTrue(get("/fmk?file=/p.ftl&dfiles=/none.json").matches("-\\|-\\|.*none.json.*"));
	}
}
