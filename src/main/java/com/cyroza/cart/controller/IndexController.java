/*
 * Serves a usage page and renders a JSP or FreeMarker template named by the "file" parameter,
 * first loading the JSON files named by each "dfiles" parameter as request attributes.
 */
package com.cyroza.cart.controller;

import com.cyroza.cart.util.Util;
import com.jfinal.core.Controller;

public class IndexController extends Controller {

	public void index() {
		this.renderHtml("<html><head><title>解析jsp,fremark 工具server</title></head><body><h1>jsp</h1><p>/jsp?file=/xxx/xx.jsp&dfiles=/xxx/xxx.json&dfiles=/xxx/xxx.json</p>"
				+ "<h1>freemark</h1><p><p>/fmk?file=/xxx/xx.ftl&dfiles=/xxx/xxx.json&dfiles=/xxx/xxx.json</p></p></body></html>");
	}
	public void initContext(){
		// With no dfiles parameter this is null, and filesToMap returns an empty map.
		String[] datafile = getParaValues("dfiles");
		setAttrs(Util.filesToMap(datafile));
	}
	public void jsp(){
		initContext();
		String file = getPara("file");
		this.renderJsp(file);
	}
	public void fmk(){
		initContext();
		String file = getPara("file");
		this.renderFreeMarker(file);
	}

}
