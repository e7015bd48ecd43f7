package com.norvonex.statistics.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class RequestHelper {

    /**
     * Fills a filter from a query string such as "dateFrom=2026-12-10+00%3A00&table=R-01".
     * Empty values and parameters the filter has no field for are left out; never returns null.
     */
    public static <T> T convert(String queryString, Class<T> type) {
        JsonObject fields = new JsonObject();
        if (queryString != null) {
            for (String pair : queryString.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2 && !nameValue[1].isEmpty()) {
                    fields.addProperty(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                            URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
                }
            }
        }
        return new Gson().fromJson(fields, type);
    }
}
