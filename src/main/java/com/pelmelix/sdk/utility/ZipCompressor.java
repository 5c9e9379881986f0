package com.pelmelix.sdk.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs files into one zip file, each under its own name; zip() tells whether all of them went in. */
public class ZipCompressor {

    private final String[] files;
    private final String zipFile;

    public ZipCompressor(String[] files, String zipFile) {
        this.files = files;
        this.zipFile = zipFile;
    }

    public boolean zip() {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (String file : files) {
                // Entries keep only the file name, so two files with the same name in different
                // folders fail as a duplicate entry and zip() returns false.
                out.putNextEntry(new ZipEntry(new File(file).getName()));
                try (InputStream in = new FileInputStream(file)) {
                    // read returns -1 at the end of the file, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
