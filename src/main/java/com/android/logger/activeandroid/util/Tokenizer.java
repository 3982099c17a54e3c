/*
 * Reads a byte stream with one byte of lookahead that hasNext fills and next consumes.
 */
package com.android.logger.activeandroid.util;

import java.io.IOException;
import java.io.InputStream;

public class Tokenizer {
    private final InputStream mStream;

    private boolean mIsNext;
    private int mCurrent;

    public Tokenizer(InputStream in) {
        mStream = in;
    }

    public boolean hasNext() throws IOException {
        if (!mIsNext) {
            mIsNext = true;
            mCurrent = mStream.read();
        }

        return (mCurrent != -1);
    }

    public int next() throws IOException {
        if (!mIsNext) {
            mCurrent = mStream.read();
        }

        mIsNext = false;
        return mCurrent;
    }

    /**
     * Matches the first char against the byte held in mCurrent, then reads the remaining chars
     * from the stream; the mark's limit of length minus one covers exactly those reads, so reset
     * can rewind them on a mismatch. For "ab" with mCurrent 'a', one byte is read and must be 'b';
     * mCurrent is left unchanged either way.
     */
    public boolean skip(String value) throws IOException {
        boolean matches = false;

        if (value == null || value.length() == 0) {
            matches = false;
        } else if (value.charAt(0) == mCurrent) {
            final int length = value.length();
            mStream.mark(length - 1);
            matches = true;

            for (int n = 1; n < length; n++) {
                int read = mStream.read();
                if (read != value.charAt(n)) {
                    mStream.reset();
                    matches = false;
                    break;
                }
            }
        }

        return matches;
    }
}
