/*
 * Splits a byte stream into lines on '\n', dropping the '\r' bytes before it, and tags each line
 * with the absolute byte index of its terminating '\n'. Bytes are pulled from a ByteReader into a
 * fixed 8192-byte buffer, and readLine scans from just past the last line end it returned. Text of
 * a line that crosses a buffer boundary accumulates in bos until its end arrives. setReader or
 * openFile must run before readLine, and setStartingByte must run before the first read when
 * indices should count from a later position in a file.
 */
package cz.dorvivo.pregrouper.process.fileRead;

import cz.dorvivo.pregrouper.process.dto.LineWithIndex;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class BufferedByteCountingLineReader implements Closeable {
    private ByteReader bis;
    private ByteArrayOutputStream bos;
    private byte[] buffer;
    private static final int BUFFER_SIZE = 8192;

    private boolean eof = false;

    /**
     * Bytes consumed so far plus the starting offset, so bytesRead - 1 is the absolute index of
     * the byte just scanned.
     */
    private long bytesRead = 0;
    /**
     * Unscanned bytes left in the current buffer; zero makes the next readLine refill the buffer.
     */
    private long remainingBytesInBuffer = 0;
    private long bytesInBuffer = 0;

    /**
     * Index in buffer of the last '\n' returned; set to -1 after each refill so scanning restarts
     * at 0.
     */
    private int lastEOLIndex = -1;
    /**
     * Counts '\r' and '\n' bytes since the last emitted line and is carried across refills, so a
     * '\r' that ended one buffer is still subtracted in the next.
     */
    private byte eolCounter = 0;

    public void openFile(String filename) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(filename);
        setReader(new ByteReader() {
            final BufferedInputStream bis = new BufferedInputStream(fileInputStream);

            @Override
            public int read(byte[] buffer) throws IOException {
                return bis.read(buffer);
            }

            @Override
            public void close() throws IOException {
                fileInputStream.close();
                bis.close();
            }
        });
    }

    public void setReader(ByteReader bis)  {
        this.bis = bis;
        this.bos = new ByteArrayOutputStream(64);
        this.buffer  = new byte[BUFFER_SIZE];
    }

    public void setStartingByte(long startingByte) {
        this.bytesRead = startingByte;
    }

    public boolean hasNext() {
        return !eof;
    }

    public LineWithIndex readLine() throws IOException {
        if (remainingBytesInBuffer == 0) {
            // The reader's -1 marks end of stream and is checked right below.
            bytesInBuffer =  (bis.read(buffer));
            remainingBytesInBuffer = bytesInBuffer;
            lastEOLIndex = -1;
        }

        if (bytesInBuffer == -1) {
            eof = true;
            // At end of stream the last line without a '\n' is returned, or an empty line when
            // there is none, indexed at the last byte consumed. hasNext turns false only after
            // this call.
            String line = bos.toString(StandardCharsets.UTF_8);
            bos.reset();
            return new LineWithIndex(bytesRead - 1, line);
        }

        for (int i = lastEOLIndex+1; i < bytesInBuffer; i++) {
            byte readByte = buffer[i];
            bytesRead++;
            remainingBytesInBuffer--;

            if (readByte == '\r') {
                eolCounter++;
            } else if (readByte == '\n') {
                eolCounter++;
                // Example: buffer "ab\r\ncd\n" with lastEOLIndex -1 reaches '\n' at i=3 with
                // eolCounter 2 and writes 3+1-2 = 2 bytes, "ab". When a '\r' ended the previous
                // buffer and the '\n' sits at index 0, the length is 0+1-2 = -1, which is clamped
                // to 0.
                bos.write(buffer, lastEOLIndex+1, Math.max(i-lastEOLIndex-eolCounter, 0));
                String line = bos.toString(StandardCharsets.UTF_8);
                bos.reset();
                eolCounter = 0;
                lastEOLIndex = i;

                return new LineWithIndex(bytesRead - 1, line);
            }
        }
        //buffer has ended without EOL, read again; a '\r' that ends the buffer is left out
        bos.write(buffer, lastEOLIndex+1, (int)bytesInBuffer-lastEOLIndex-1 - (buffer[(int)bytesInBuffer-1] == '\r' ? 1 : 0));
        lastEOLIndex = -1;
        // The recursive call refills the buffer because remainingBytesInBuffer is now 0; a line
        // spanning several buffers recurses once per buffer.
        return readLine();
    }

    public void close() throws IOException {
        bis.close();
    }
}
