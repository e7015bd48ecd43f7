package com.norvonex.statistics.security;

import java.io.IOException;

import spark.Spark;
import spark.utils.IOUtils;

public class SimpleTemplateEngine {
	
	private static final String HEADER_PATH="/html/templates/header.html";
	private static final String CASH_HEADER_PATH="/html/templates/cashheader.html";
	private static final String HEADER_PLACEHOLDER="<!--HEADER-->";

    public String render(final String path,boolean showMenu) {
        try {
			String page= IOUtils.toString(Spark.class.getResourceAsStream(path));
			String menu;
			if(showMenu) {
				menu= IOUtils.toString(Spark.class.getResourceAsStream(HEADER_PATH));
			}
			else {
				menu= IOUtils.toString(Spark.class.getResourceAsStream(CASH_HEADER_PATH));
			}
			page= page.replaceAll(HEADER_PLACEHOLDER, menu);
			return page;
        } catch (IOException e) {
			e.printStackTrace();
		} 
        return null;
    }
    
    public String render(final String path) {
    	return this.render(path, true);
    }
}
