package com.cyvaza.bbcat.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A log kept in a text file: each line is added with its time.
 */
public class FileOperationUtils {

    /** Adds {@code text} as a line to {@code dir}/{@code fileName}.txt; a file that can't be written is skipped. */
    public static void writeDataToTxtFile(String text, String dir, String fileName) {
        File folder = new File(dir);
        folder.mkdirs();
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " " + text + "\n";
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName + ".txt"), true), StandardCharsets.UTF_8)) {
            out.write(line);
        } catch (IOException e) {
            // No storage: the log line is lost, the app goes on.
        }
    }
}
