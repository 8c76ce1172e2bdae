package com.ralnoro.framework.commons.holders;

/**
 * Keeps one value of type {@code T} for the current context (a thread, or
 * the whole program, as the strategy defines).
 *
 * @param <T> the type of the value held
 */
public interface HolderStrategy<T> {
    /**
     * Associates a value with the current context; null clears it.
     * @param value the value
     */
    void set(T value);

    /**
     * @return the value of the current context, or null
     */
    T get();

    /**
     * Removes the value of the current context.
     */
    void clear();
}
