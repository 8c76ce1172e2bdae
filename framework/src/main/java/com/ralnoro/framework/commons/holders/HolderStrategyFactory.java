package com.ralnoro.framework.commons.holders;

/**
 * Creates {@link HolderStrategy} instances by name.
 * <ul>
 * <li>{@code threadlocal} (the default, also for null): one value per thread</li>
 * <li>{@code inheritablethreadlocal}: one value per thread, inherited by threads it starts</li>
 * <li>{@code global}: one value for the whole program</li>
 * </ul>
 * Each strategy returned holds its own storage.
 */
public final class HolderStrategyFactory {
    public static final String THREAD_LOCAL = "threadlocal";
    public static final String INHERITABLE_THREAD_LOCAL = "inheritablethreadlocal";
    public static final String GLOBAL = "global";

    private HolderStrategyFactory() {
    }

    /**
     * Returns a new strategy.
     * @param type the type of the value held
     * @param name the strategy name; null means the default (thread-local)
     * @return the strategy
     * @throws IllegalArgumentException if the name is unknown
     */
    public static <T> HolderStrategy<T> getStrategy(Class<T> type, String name) {
        if (null == name || THREAD_LOCAL.equalsIgnoreCase(name)) {
            return new ThreadLocalStrategy<T>(new ThreadLocal<T>());
        }
        if (INHERITABLE_THREAD_LOCAL.equalsIgnoreCase(name)) {
            return new ThreadLocalStrategy<T>(new InheritableThreadLocal<T>());
        }
        if (GLOBAL.equalsIgnoreCase(name)) {
            return new GlobalStrategy<T>();
        }
        throw new IllegalArgumentException("Unknown holder strategy: " + name);
    }

    private static final class ThreadLocalStrategy<T> implements HolderStrategy<T> {
        private final ThreadLocal<T> local;

        ThreadLocalStrategy(ThreadLocal<T> local) {
            this.local = local;
        }

        public void set(T value) {
            if (null == value) {
                local.remove();
            } else {
                local.set(value);
            }
        }

        public T get() {
            return local.get();
        }

        public void clear() {
            local.remove();
        }
    }

    private static final class GlobalStrategy<T> implements HolderStrategy<T> {
        private volatile T value;

        public void set(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }

        public void clear() {
            value = null;
        }
    }
}
