/*
 * Loads an HTML page from the classpath and swaps its <!--HEADER--> markers for the main menu
 * header or the cash header. render(path) always uses the main menu. An IOException is printed and
 * returns null instead of a page.
 */
package com.norvonex.statistics.security;

import java.io.IOException;
import java.io.InputStream;

import spark.Spark;
import spark.utils.IOUtils;

public class SimpleTemplateEngine {
	
	private static final String HEADER_PATH="/html/templates/header.html";
	private static final String CASH_HEADER_PATH="/html/templates/cashheader.html";
	private static final String HEADER_PLACEHOLDER="<!--HEADER-->";

    public String render(final String path,boolean showMenu) {
        try {
			String page= read(path);
			String menu;
			if(showMenu) {
				menu= read(HEADER_PATH);
			}
			else {
				menu= read(CASH_HEADER_PATH);
			}
			// replaceAll replaces every marker and reads the header text as a replacement pattern,
			// so any $ or backslash in the header file is interpreted rather than copied.
			page= page.replaceAll(HEADER_PLACEHOLDER, menu);
			return page;
        } catch (IOException e) {
			e.printStackTrace();
		} 
        return null;
    }
    
    // reads a classpath resource and closes its stream
    private static String read(String path) throws IOException {
        // The leading slash makes the path resolve from the classpath root, and try-with-resources
        // closes the stream even when reading fails.
        try (InputStream in = Spark.class.getResourceAsStream(path)) {
            return IOUtils.toString(in);
        }
    }

    public String render(final String path) {
    	return this.render(path, true);
    }
}
