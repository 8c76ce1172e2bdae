package com.ralnoro.doc.webapp;

import com.ralnoro.doc.model.Product;
import com.ralnoro.framework.commons.holders.HolderStrategy;
import com.ralnoro.framework.commons.holders.HolderStrategyFactory;

/**
 * A utility class for encapsulating identification strategy for obtaining a
 * {@code Product}.
 *
 */
public class ProductHolder {
    /**
     * Strategy type is retrieved as a system property
     * {@code sas.doc.product.holder.strategy}.
     * If the property is not set then a default strategy is used.
     */
    private static final String DEFAULT_STRATEGY = System.getProperty(
            "sas.doc.product.holder.strategy",
            null);

    /**
     * Replaced as a whole by setStrategyName; every accessor delegates to whichever strategy is
     * current at call time.
     */
    private static HolderStrategy<Product> strategy;

    static {
        // Runs once at class load. With the system property unset the name is null, and the
        // factory then supplies its default strategy.
        setStrategyName(DEFAULT_STRATEGY);
    }

    private ProductHolder() {
    }

    /**
     * Sets the strategy type and initializes it.
     * @param name the strategy type.  If name is null then the default
     * strategy is used.
     */
    public static void setStrategyName(String name) {
        // Affects every later set, get and clear call, since all of them go through this one
        // static field.
        strategy = HolderStrategyFactory.getStrategy(Product.class, name);
    }

    /**
     * Adds a {@link Product} to the current context.
     * @param product the {@link Product} to add to the current context.
     */
    public static void set(Product product) {
        strategy.set(product);
    }

    /**
     * Retrieves a {@link Product} that was previously added  to the current
     * context.
     * @return the associated {@link Product}
     */
    public static Product get() {
        return strategy.get();
    }

    /**
     * Removes a previously associated {@link Product} from the current context.
     */
    public static void clear() {
        strategy.clear();
    }
}
