/*
 * Bounded cache of contact pictures built on a plain HashMap. It uses the same budget formula as
 * UserpicCache but keeps its own running byte count in currentMemory. put removes any previous
 * entry for the key, then drops entries until the new bitmap fits. Entries without a bitmap are
 * stored without eviction and counted as zero bytes.
 */
package ru.tellevan.android.beam.userpics;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import ru.tellevan.android.beam.core.Maybe;

public class UserpicCacheMap {
    private final boolean needBitmapRecycle;
    private static final int defaultSide = 96;
    private static final int MEGABYTE = 1024 * 1024;
    private static final int CACHE_SIZE_MB = 3;
    private int currentMemory = 0;
    private Map<Long, Maybe<Bitmap>> cache;
    private final int memoryBudget;

    public UserpicCacheMap(int bitmapSide) {
        memoryBudget = getMemorySizeFromBitmapSide(bitmapSide);
        cache = new HashMap<>();
        needBitmapRecycle = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    private static int getMemorySizeFromBitmapSide(int bitmapSide) {
        int memorySize = Math.round(CACHE_SIZE_MB * MEGABYTE * ((float) bitmapSide / (float) defaultSide));
        return memorySize;
    }

    protected int sizeOf(Maybe<Bitmap> value) {
        return value.isNothing() ? 0 : UserpicCache.getSizeInBytes(value.getValue());
    }


    public void put(Long key, Maybe<Bitmap> value) {
        Maybe<Bitmap> previous = cache.remove(key);
        if (previous != null) {
            // Subtracting the old size first keeps currentMemory equal to the sum of the stored
            // bitmap sizes when a key is overwritten.
            currentMemory -= sizeOf(previous);
        }
        int valueMemory = sizeOf(value);
        if (value.hasValue()) {
            Log.d("CRI", "memory budget:" + memoryBudget + "current memory:" + currentMemory);
            while (currentMemory + valueMemory > memoryBudget) {
                // Takes whichever key the HashMap iterator yields first, so the entry dropped is
                // not chosen by age or use.
                long id = cache.keySet().iterator().next();
                Maybe<Bitmap> pic = cache.get(id);
                currentMemory -= sizeOf(pic);
                Log.d("CRI", "cleaned memory:" + sizeOf(pic));
                // Evicted bitmaps are recycled only below Honeycomb, as in UserpicCache.
                if (needBitmapRecycle && pic.hasValue()) {
                    pic.getValue().recycle();
                }
                cache.remove(id);
            }
            currentMemory += valueMemory;
            Log.d("CRI", "current memory after adding:" + currentMemory);
        }
        cache.put(key, value);
    }

    public boolean containsValuableKey(long key) {
        return cache.get(key) != null && cache.get(key).hasValue();
    }

    /**
     * Also true for an entry holding no bitmap, unlike containsValuableKey, which needs a picture.
     */
    public boolean containsKey(long key) {
        return cache.get(key) != null;
    }

    public Maybe<Bitmap> get(long key) {
        return cache.get(key);
    }

    public void evictAll()
    {
        if (needBitmapRecycle){
            for (Maybe<Bitmap> bitmap: cache.values()){
                if (bitmap.hasValue()){
                    bitmap.getValue().recycle();
                }
            }
        }
        cache.clear();
        // The byte count is reset together with the map, so later puts are measured against an
        // empty budget.
        currentMemory = 0;
    }
}
