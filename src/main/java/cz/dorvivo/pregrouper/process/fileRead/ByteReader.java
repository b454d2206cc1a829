/*
 * Byte source that the line reader fills its buffer from and later closes.
 */
package cz.dorvivo.pregrouper.process.fileRead;

import java.io.IOException;

public interface ByteReader {
    int read(byte[] b) throws IOException;
    void close() throws IOException;
}
