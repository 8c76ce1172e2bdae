package com.ralnoro.framework.commons.holders;

/**
 * Holds, per thread, the name of the application making the current remote call.
 */
public final class ClientApplicationNameHolder {
    private static final HolderStrategy<String> strategy =
            HolderStrategyFactory.getStrategy(String.class, null);

    private ClientApplicationNameHolder() {
    }

    /**
     * @return the name held for the current thread, or null
     */
    public static String getName() {
        return strategy.get();
    }

    /**
     * @param name the name for the current thread; null clears it
     */
    public static void setName(String name) {
        strategy.set(name);
    }
}
