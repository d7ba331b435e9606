/*
 * Copies an input stream into a file in 8 KB chunks; one copy call consumes the stream and then
 * closes both the stream and the file.
 */
package com;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a stream, such as an asset, to a file path.
 */
public final class AssetCopier {
    private final InputStream input;
    private final String path;

    public AssetCopier(InputStream input, String path) {
        this.input = input;
        this.path = path;
    }

    public void copy() throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, and only the bytes just read are written,
            // so a short last chunk adds no stale bytes.
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
            input.close();
        }
    }
}
