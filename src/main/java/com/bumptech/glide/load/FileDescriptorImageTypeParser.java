/*
 * Detects an image's format by reading its header from a rewindable file descriptor. It wraps the
 * descriptor in a buffered stream whose buffer comes from the shared array pool, then hands that
 * stream to the given header parser. The descriptor is rewound before reading and rewound again
 * afterwards, on success and on failure, so the next reader starts from the beginning.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;

public class FileDescriptorImageTypeParser implements TypeReader {
    public final ArrayPool byteArrayPool;
    public final ParcelFileDescriptorRewinder rewinder;

    public FileDescriptorImageTypeParser(ParcelFileDescriptorRewinder rewinder, ArrayPool byteArrayPool) {
        this.rewinder = rewinder;
        this.byteArrayPool = byteArrayPool;
    }

    @Override // com.bumptech.glide.load.TypeReader
    public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
        RecyclableBufferedInputStream reader = null;
        ImageHeaderParser.ImageType type;
        try {
            // Rewinding first ensures the parser sees the header from offset zero, even if an
            // earlier reader moved the position.
            reader = new RecyclableBufferedInputStream(new FileInputStream(this.rewinder.rewindAndGet().getFileDescriptor()), this.byteArrayPool);
            type = imageHeaderParser.getType(reader);
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            // On failure the stream is closed and the descriptor is rewound before the original
            // error is rethrown, so later readers are not left mid-file.
            this.rewinder.rewindAndGet();
            throw th;
        }
        try {
            // Errors from closing are ignored, so a type that was read successfully is still
            // returned.
            reader.close();
        } catch (IOException ignored) {
        }
        this.rewinder.rewindAndGet();
        return type;
    }
}
