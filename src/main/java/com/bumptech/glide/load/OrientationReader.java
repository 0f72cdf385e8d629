/*
 * Contract for reading an image's orientation from a header parser; reading may fail with
 * IOException.
 */
package com.bumptech.glide.load;

import java.io.IOException;

public interface OrientationReader {
    int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
}
