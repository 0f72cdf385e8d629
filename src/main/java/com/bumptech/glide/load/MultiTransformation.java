/*
 * Applies a fixed, non-empty sequence of transformations in order, feeding each result into the
 * next. It also folds every step into a single cache key, equality and hash. Intermediate
 * resources are recycled once the following step has replaced them.
 */
package com.bumptech.glide.load;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;

public class MultiTransformation<T> implements Transformation<T> {
    public final Collection<? extends Transformation<T>> transformations;

    @SafeVarargs
    public MultiTransformation(Transformation<T>... transformations) {
        // An empty array is rejected here, so transform always runs at least one step.
        if (transformations.length != 0) {
            this.transformations = Arrays.asList(transformations);
            return;
        }
        throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
    }

    @Override // com.bumptech.glide.load.Transformation
    public Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
        Resource<T> current = resource;
        for (Transformation<T> transformation : this.transformations) {
            Resource<T> transformed = transformation.transform(context, current, outWidth, outHeight);
            // recycle intermediate results, but never the caller's original resource
            if (!(current == null || current.equals(resource) || current.equals(transformed))) {
                // With steps A and B on input R: A returns R1 and R is kept because it is the
                // caller's. B then returns R2 and R1 is recycled, so only R2 is returned.
                current.recycle();
            }
            current = transformed;
        }
        return current;
    }

    @Override // com.bumptech.glide.load.Key
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        for (Transformation<T> transformation : this.transformations) {
            // Digests are fed in list order, so the same transformations in a different order
            // produce a different key.
            transformation.updateDiskCacheKey(messageDigest);
        }
    }

    @Override // com.bumptech.glide.load.Key
    public boolean equals(Object obj) {
        if (obj instanceof MultiTransformation) {
            // List equality compares the elements in order, so order matters here just as it does
            // for the cache key.
            return this.transformations.equals(((MultiTransformation) obj).transformations);
        }
        return false;
    }

    @Override // com.bumptech.glide.load.Key
    public int hashCode() {
        return this.transformations.hashCode();
    }
}
