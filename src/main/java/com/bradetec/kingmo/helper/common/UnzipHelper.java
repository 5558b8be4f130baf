/*
 * Extracts every entry of a zip archive into a target folder. Entries whose resolved path falls
 * outside that folder are skipped. Directories are created as needed, and each file is copied
 * through an 8 KB buffer.
 */
package com.bradetec.kingmo.helper.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压 zip 文件
 */
public class UnzipHelper {

    /**
     * 把 zip 文件解压到目录 folderPath 下
     */
    public void upZipFile(File zipFile, String folderPath) throws IOException {
        File dir = new File(folderPath);
        dir.mkdirs();
        // The trailing separator makes the prefix test exact, so a sibling folder such as "out2"
        // does not pass for "out".
        String root = dir.getCanonicalPath() + File.separator;
        ZipFile zf = new ZipFile(zipFile);
        try {
            for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                // Entry names like "../x" resolve above the target folder and are skipped rather
                // than written.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created here because an archive may list a file without a
                // separate entry for its folder.
                out.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);
                try {
                    OutputStream os = new FileOutputStream(out);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        // read returns -1 at end of stream, which ends the loop.
                        while ((len = in.read(buffer)) > 0) {
                            os.write(buffer, 0, len);
                        }
                    } finally {
                        os.close();
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            // Every stream is closed in finally blocks, so an IOException partway through still
            // releases the archive.
            zf.close();
        }
    }
}
