/*
 * Reads an image's orientation from a rewindable file descriptor. It wraps the descriptor in a
 * buffered stream backed by the array pool and passes both the stream and the pool to the header
 * parser. The descriptor is rewound before reading and rewound again after success or failure, so
 * other readers always start at the beginning.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;

public class FileDescriptorOrientationParser implements OrientationReader {
    public final ArrayPool byteArrayPool;
    public final ParcelFileDescriptorRewinder rewinder;

    public FileDescriptorOrientationParser(ParcelFileDescriptorRewinder rewinder, ArrayPool byteArrayPool) {
        this.rewinder = rewinder;
        this.byteArrayPool = byteArrayPool;
    }

    @Override // com.bumptech.glide.load.OrientationReader
    public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
        RecyclableBufferedInputStream reader = null;
        int orientation;
        try {
            // The rewind before opening ensures the parser starts at the header, not wherever an
            // earlier read stopped.
            reader = new RecyclableBufferedInputStream(new FileInputStream(this.rewinder.rewindAndGet().getFileDescriptor()), this.byteArrayPool);
            orientation = imageHeaderParser.getOrientation(reader, this.byteArrayPool);
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            // The stream is closed and the descriptor rewound before the error is rethrown,
            // leaving the position usable for a retry.
            this.rewinder.rewindAndGet();
            throw th;
        }
        try {
            reader.close();
        } catch (IOException ignored) {
        }
        this.rewinder.rewindAndGet();
        return orientation;
    }
}
