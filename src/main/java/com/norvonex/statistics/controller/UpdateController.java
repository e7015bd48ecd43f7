package com.norvonex.statistics.controller;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spark.Route;
import spark.Spark;

public class UpdateController {
    private static final Logger log = LoggerFactory.getLogger(UpdateController.class);

    /**
     * Serves the BlackJack update file (bj.apk), looked up next to the
     * application's code source location.
     * Halts with 405 "server error" when the file cannot be read.
     */
    public Route serveBJUpdate = ((request, response) -> {
        log.info("BJ update requested");
        try {
            // The file is resolved against the directory that holds this class's code source,
            // whether a jar or a classes folder, so bj.apk must sit beside it. The working
            // directory plays no part.
            File classFile = new File(UpdateController.class
                    .getProtectionDomain().getCodeSource()
                    .getLocation().toURI());
            String path = classFile.getParent();
            path += "/bj.apk";
            log.info("Trying to locate bj.apk in " + path);
            // The whole file is read into memory before any header is set, so Content-Length
            // always equals the number of bytes written.
            byte[] bytes = Files.readAllBytes(Paths.get(path));

            // Set headers for file download
            response.header("Content-Type", "application/download");
            response.header("Content-Disposition", "attachment; filename=bj.apk");
            response.header("Content-Length", String.valueOf(bytes.length));

            // Get raw response
            HttpServletResponse httpServletResponse = response.raw();

            // Start writing file to output stream.
            OutputStream output = httpServletResponse.getOutputStream();
            output.write(bytes);
            output.flush();
            output.close();
        } catch (Exception e) {
            log.info("bj.apk not found");
            // Spark.halt throws to stop the request, so the return below runs only after a
            // successful write.
            Spark.halt(405, "server error");
        }
        return response.raw();
    });

}
