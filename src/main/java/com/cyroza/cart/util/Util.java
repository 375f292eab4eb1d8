/*
 * Turns request-supplied JSON file paths into one merged map, reading only files that resolve
 * inside Config.rootpath. It also finds the directory holding the compiled classes.
 */
package com.cyroza.cart.util;

import com.cyroza.cart.Config;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class Util {
	  
	public static Map filesToMap(String[] paths){	
		Map result = new HashMap();
		if(paths==null){
			return result;
		}
		for(String path : paths){
			// For root "/srv" and path "/a.json" this gives "/srv//a.json", reduced to
			// "/srv/a.json".
			String fullPath = (Config.rootpath+"/"+path).replaceAll("///", "/").replaceAll("//", "/");
			if(!isInsideRoot(new File(fullPath))){
				continue;
			}
			String json = Util.fileToStr(fullPath);
			Map map = new Gson().fromJson(json, HashMap.class);
			if(map!=null){
				// Later files overwrite keys from earlier ones.
				result.putAll(map);
			}
		}
		return result;
		
	}
	private static boolean isInsideRoot(File file){
		try {
			String base = new File(Config.rootpath).getCanonicalPath();
			String target = file.getCanonicalPath();
			// The trailing separator keeps "/srv2/x" from matching base "/srv".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	public static String fileToStr(String path){
		try {
			return FileUtils.readFileToString(new File(path), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure becomes a JSON object with an "error" key, so it is merged like data.
			return new Gson().toJson(Collections.singletonMap("error", e.getMessage()));
		}
	}
	public static String classesPath(){
		return FileUtils.toFile(Util.class.getProtectionDomain().getCodeSource().getLocation()).getPath();
	}
}
