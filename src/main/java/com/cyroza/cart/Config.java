/*
 * Starts an embedded JFinal server on a web root and port taken from the command line, sending
 * every path under "/" to IndexController. Before starting, it stores the root in the static
 * rootpath, which Util reads, creates the root directory, and, if the root has no WEB-INF/web.xml,
 * copies the WEB-INF directory beside the compiled classes into it.
 */
package com.cyroza.cart;

import com.cyroza.cart.controller.IndexController;
import com.cyroza.cart.util.Util;
import com.jfinal.config.Constants;
import com.jfinal.config.Handlers;
import com.jfinal.config.Interceptors;
import com.jfinal.config.JFinalConfig;
import com.jfinal.config.Plugins;
import com.jfinal.config.Routes;
import com.jfinal.core.JFinal;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class Config extends JFinalConfig {
	public static String rootpath = "c:\\root";   
	@Override
	public void configConstant(Constants me) {
		me.setDevMode(true);

	}

	@Override
	public void configRoute(Routes me) {
		me.add("/", IndexController.class);
	}

	@Override
	public void configPlugin(Plugins me) {

	}

	@Override
	public void configInterceptor(Interceptors me) {

	}

	@Override
	public void configHandler(Handlers me) {

	}

	public static void main(String[] args) {

		String rootpath = "c:\\root";
		if (args.length > 0) {
			rootpath = args[0];
		}
		int port = 80;
		if (args.length > 1) {
			// A non-numeric second argument throws NumberFormatException before anything starts.
			port = Integer.valueOf(args[1]);
		}
		// Must happen before start, since request handling resolves data files against this field.
		Config.rootpath = rootpath;
		initContext(rootpath);
		JFinal.start(rootpath, port, "/", 2);
	}

	private static void initContext(String rootpath) {
		String path = rootpath + "/WEB-INF/web.xml";
			
		// Collapses joins such as "/srv/" giving "/srv//WEB-INF" and "c:\root\" giving
		// "c:\root\/WEB-INF" into a single slash.
		path = path.replaceAll("//", "/").replaceAll("\\\\/", "/");
		
		File webXml = new File(path);
        File rootDir = new File(rootpath);
		if(!rootDir.exists()){
			rootDir.mkdirs();
		}
		// An existing web.xml means the root is already set up, so nothing is copied over it.
		if (webXml.exists()) {
			return;
		}
		File webInfSrc = new File(Util.classesPath());
		// For a classes path like target/classes this gives target/WEB-INF.
		webInfSrc = new File(webInfSrc.getParentFile().getPath() + "/WEB-INF");
		try {
			FileUtils.copyDirectoryToDirectory(webInfSrc, rootDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
