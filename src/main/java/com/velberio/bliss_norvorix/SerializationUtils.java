/*
 * Casts any object to the caller's inferred type; a mismatch only fails later, where the result is
 * used.
 */
package com.velberio.bliss_norvorix;

public final class SerializationUtils {
    private SerializationUtils() {}

    @SuppressWarnings("unchecked")
    public static <T> T uncheckedCast(Object obj) {
        return (T) obj;
    }
}
