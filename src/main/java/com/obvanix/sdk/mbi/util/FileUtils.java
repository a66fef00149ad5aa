/*
 * File helpers for MBI: checking and creating directories, appending lines, and reading a whole
 * file as UTF-8 text.
 */
package com.obvanix.sdk.mbi.util;

import android.content.Context;

import com.obvanix.sdk.mbi.log.MBILog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    private static MBILog log = MBILog.getInstance();

    public static boolean isExistDir(String path) {
        // False both for a missing path and for a path that is a regular file.
        return new File(path).isDirectory();
    }

    /**
     * 在应用存储中建立目录
     */
    public static boolean createMemory(Context context, String dir) {
        File file = new File(dir);
        // True when the directory already exists or mkdirs creates it along with any missing
        // parents. False if creation fails.
        return file.isDirectory() || file.mkdirs();
    }

    /**
     * 追加一行到文件末尾
     */
    public static void write(File file, String content) throws IOException {
        // Opened in append mode and closed on every call, so each write adds one
        // newline-terminated line after the existing content.
        FileOutputStream out = new FileOutputStream(file, true);
        try {
            out.write((content + "\n").getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * 读出整个文件, 去掉首尾空白
     */
    public static String read(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                // The buffer is sized to the file's length at open. The loop stops when the buffer
                // is full or the stream ends, and only the bytes actually read are decoded.
                byte[] data = new byte[(int) new File(path).length()];
                int off = 0;
                int len;
                while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
                    off += len;
                }
                return new String(data, 0, off, "UTF-8").trim();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            log.e(e);
            return "";
        }
    }
}
