/*
 * Reads and writes a text file at the root of external storage. The constructor's name is used by
 * writeFile, readFile and the no-argument overloads. The overloads that take a name act on any
 * other file in the same root.
 */
package com.obvanix.utils.SystemUtils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 外部存储根目录下的文件读写
 */
public class SDCardUtils {

    private final String fileName;

    public SDCardUtils(String fileName) {
        this.fileName = fileName;
    }

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static File getFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    public boolean isFileExist() {
        return isFileExist(fileName);
    }

    public boolean isFileExist(String name) {
        return getFile(name).exists();
    }

    public File createSDFile() throws IOException {
        return createSDFile(fileName);
    }

    public File createSDFile(String name) throws IOException {
        File file = getFile(name);
        // The result is ignored, so an existing file is returned untouched. A missing parent
        // directory makes this throw IOException.
        file.createNewFile();
        return file;
    }

    public void writeFile(String content) {
        try {
            // Opening the stream truncates the file, so each write replaces the whole content as
            // UTF-8. Errors are printed and dropped.
            FileOutputStream out = new FileOutputStream(getFile(fileName));
            try {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String readFile() {
        File file = getFile(fileName);
        if (!file.exists()) {
            return "";
        }
        // The buffer is sized to the file length. The loop keeps reading until the buffer is full,
        // because a single read may return fewer bytes.
        byte[] data = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            int read = 0;
            try {
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    // If the file shrank in the meantime, reading stops at end of stream and only
                    // the bytes read are decoded.
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
