/*
 * Memory-bounded LRU cache of contact pictures keyed by id, where an empty Maybe records an id
 * known to have no picture. Sizes are measured in bitmap bytes, so empty entries cost nothing
 * against the budget.
 */
package ru.tellevan.android.beam.userpics;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import ru.tellevan.android.beam.core.Maybe;

public class UserpicCache extends LruCache<Long, Maybe<Bitmap>> {
    private final boolean needBitmapRecycle;
    private static final int defaultSide = 96;
    private static final int MEGABYTE = 1024 * 1024;
    private static final float CACHE_SIZE_MB = 3f;

    public UserpicCache(int bitmapSide) {
        super(getMemorySizeFromBitmapSide(bitmapSide));
        needBitmapRecycle = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    private static int getMemorySizeFromBitmapSide(int bitmapSide) {
        // The budget grows linearly with the side: side 96 gives 3 MB (3145728 bytes), and side 48
        // gives 1572864 bytes.
        int memorySize = Math.round(CACHE_SIZE_MB * MEGABYTE * ((float) bitmapSide / (float) defaultSide));
        return memorySize;
    }

    @Override
    protected int sizeOf(Long key, Maybe<Bitmap> value) {
        return value.isNothing() ? 0 : getSizeInBytes(value.getValue());
    }

    @Override
    protected void entryRemoved(boolean evicted, Long key, Maybe<Bitmap> oldValue, Maybe<Bitmap> newValue) {
        // Below Honeycomb each removed or replaced bitmap is recycled explicitly; on later
        // versions it is left to the garbage collector.
        if (needBitmapRecycle && oldValue.hasValue()) {
            oldValue.getValue().recycle();
        }
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    public boolean containsValuableKey(long key) {
        return get(key) != null && get(key).hasValue();
    }

    public static int getSizeInBytes(Bitmap bitmap) {
        // getByteCount is only available from API 12, so older versions compute row bytes times
        // height.
        boolean oldSDK = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1;
        return oldSDK ? bitmap.getRowBytes() * bitmap.getHeight() : bitmap.getByteCount();
    }
}
