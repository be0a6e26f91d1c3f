/*
 * Extracts every entry of a zip stream into a folder that must already exist, creating subfolders
 * as needed and stopping at any entry that would land outside that folder. Checked IO failures are
 * rethrown as InternalException.
 */
package com.ibm.smarts.core.util;

import com.ibm.smarts.core.exceptions.InternalException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helper class to extract a zip stream into an already existing folder.
 */
public class UnzipToFolderHelper {

    private String destFolder;

    public UnzipToFolderHelper(String destFolder) {
        this.destFolder = destFolder;
    }

    public void unzip(InputStream is) {
        byte[] buffer = new byte[8096];
        File fDestFolder = new File(destFolder);
        if (!fDestFolder.exists()) {
            throw new InternalException("Unzip folder does not exist: "+destFolder);
        }
        try {
            // Compared with each entry's canonical path below, so .. segments are resolved before
            // the check.
            String destCanonicalPath = fDestFolder.getCanonicalPath();
            ZipInputStream zis = new ZipInputStream(is);
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                String entryFileName = ze.getName();
                String newFilepath = destFolder + File.separator + entryFileName;

                File newFile = new File(newFilepath);

                // reject entries that would resolve outside the destination folder
                String newCanonicalPath = newFile.getCanonicalPath();
                // The separator suffix stops a sibling such as /data/outside from passing for
                // /data/out, while an entry of ../x resolves to /data/x and throws.
                if (!newCanonicalPath.equals(destCanonicalPath)
                        && !newCanonicalPath.startsWith(destCanonicalPath + File.separator)) {
                    throw new InternalException("Zip entry is outside of the target folder: " + entryFileName);
                }

                if (ze.isDirectory()) {
                    newFile.mkdirs(); // create and continue
                } else {
                    // create missing parent folders for nested entries
                    File parentFolder = new File(newFile.getParent());
                    if (!parentFolder.exists()) {
                        parentFolder.mkdirs();
                    }

                    // An existing file is overwritten. The loop copies until read returns -1 at
                    // the end of this entry, and the file is closed even if a write fails.
                    FileOutputStream fos = new FileOutputStream(newFile);
                    try {
                        int len;
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                    finally {
                        fos.close();
                    }
                }
                ze = zis.getNextEntry();
            }
            zis.closeEntry();
            // Closing the zip stream also closes the given input stream.
            zis.close();
        }
        catch(IOException ex) {
            throw new InternalException(ex, "Unzipping to folder "+destFolder);
        }
    }
}
