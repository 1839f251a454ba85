/*
 * Walks the zip entries one by one and resolves each name under the target folder. It rejects any
 * entry whose canonical path falls outside that folder, creates the needed directories, and copies
 * the file data through one reused buffer.
 */
package com.zentanix.androidekap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unzips a zip file into a folder (the folder path ends with "/"). */
public class Decompress {
    private String zipFile;
    private String location;

    public Decompress(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    public void unzip() throws IOException {
        // The trailing separator matters: without it, "/data/out2/x" would pass a prefix check
        // against "/data/out".
        String hedef = new File(location).getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                File dosya = new File(location, ze.getName());
                if (!dosya.getCanonicalPath().startsWith(hedef))
                    throw new IOException("Geçersiz zip girdisi: " + ze.getName());
                if (ze.isDirectory()) {
                    dosya.mkdirs();
                } else {
                    // Parents are created here because a zip may list files without separate
                    // directory entries.
                    dosya.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(dosya);
                    int n;
                    // Here read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while ((n = zin.read(buffer)) != -1)
                        fout.write(buffer, 0, n);
                    fout.close();
                }
                zin.closeEntry();
            }
        } finally {
            zin.close();
        }
    }
}
