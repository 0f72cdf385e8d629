/*
 * Holds a map from typed options to values and serves as a cache key. Each entry feeds its own
 * option's digest update, and equality and hash come from the map. A lookup falls back to the
 * option's default when the key is absent.
 */
package com.bumptech.glide.load;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements Key {
    public final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    @Override // com.bumptech.glide.load.Key
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        int i = 0;
        while (true) {
            SimpleArrayMap<Option<?>, Object> map = this.values;
            // Entries are visited by index, in the map's current internal order.
            if (i < map.size()) {
                Option<?> option = map.keyAt(i);
                Object value = this.values.valueAt(i);
                ((Option<Object>) option).update(value, messageDigest);
                i++;
            } else {
                return;
            }
        }
    }

    public <T> T get(Option<T> option) {
        // A key that is present with a null value returns null rather than the default. Only an
        // absent key yields the option's default.
        return this.values.indexOfKey(option) >= 0 ? (T) this.values.getOrDefault(option, null) : option.getDefaultValue();
    }

    public <T> Options set(Option<T> option, T value) {
        // Setting an option again replaces its earlier value. Returning this lets calls be
        // chained.
        this.values.put(option, value);
        return this;
    }

    public void putAll(Options options) {
        // Entries from the other Options overwrite any matching keys already held here.
        this.values.putAll((SimpleArrayMap<Option<?>, Object>) options.values);
    }

    @Override // com.bumptech.glide.load.Key
    public boolean equals(Object obj) {
        if (obj instanceof Options) {
            return this.values.equals(((Options) obj).values);
        }
        return false;
    }

    @Override // com.bumptech.glide.load.Key
    public int hashCode() {
        return this.values.hashCode();
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("Options{values=");
        builder.append(this.values);
        builder.append('}');
        return builder.toString();
    }
}
