package com.velberio.bliss_norvorix;

import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * Utility helpers for dealing with {@link android.widget.Spinner} adapters.
 */
public final class SpinnerAdapterUtils {

    private SpinnerAdapterUtils() {
        // Utility class, no instances.
    }

    /**
     * Safely casts a spinner adapter to a {@link ArrayAdapter} parameterised with {@link String}.
     *
     * @param spinner The spinner whose adapter should be fetched.
     * @return The adapter as an {@code ArrayAdapter<String>}.
     * @throws IllegalStateException if the adapter is missing or not an {@link ArrayAdapter}.
     */
    public static ArrayAdapter<String> requireStringAdapter(Spinner spinner) {
        // A null adapter fails the instanceof test and lands on the exception too.
        SpinnerAdapter adapter = spinner.getAdapter();
        if (adapter instanceof ArrayAdapter) {
            // Only the raw ArrayAdapter type can be checked because generics are erased. An
            // adapter of non-String items still passes here and fails only where an item is read
            // as String.
            return (ArrayAdapter<String>) adapter;
        }
        throw new IllegalStateException("Spinner adapter is not an ArrayAdapter<String>");
    }
}
