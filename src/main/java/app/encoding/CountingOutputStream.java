/*
 * Discards bytes and only counts them, so an encoder can measure a message before it writes the
 * message for real.
 */
package app.encoding;

import java.io.OutputStream;

/**
 * OutputStream that does nothing except counting all bytes written to it.
 */
public final class CountingOutputStream extends OutputStream {

    public long bytesWritten = 0L;

    @Override
    public final void write(int i) {
        bytesWritten++;
    }

    @Override
    public final void write(byte[] b) {
        bytesWritten += b.length;
    }

    @Override
    public final void write(byte[] b, int off, int len) {
        // Rejects bad ranges the way OutputStream does; the negative-sum check catches off + len
        // overflowing int.
        if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }
        bytesWritten += len;
    }
}
