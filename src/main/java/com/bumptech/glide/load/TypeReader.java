/*
 * Contract for reading an image's type from a header parser; reading may fail with IOException.
 */
package com.bumptech.glide.load;

import java.io.IOException;

public interface TypeReader {
    ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException;
}
