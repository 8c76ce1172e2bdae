/*
 * Builds the product list once, in the constructor. It takes the root's subfolders in sorted
 * order, skipping plain files, .hlp folders and names that start with a dot, and makes each one a
 * ProductImpl. A product with problems, including a second product with the same name and macro
 * version, becomes an InvalidProductImpl instead. Valid products are kept in a list and in two
 * maps, one keyed by "name:macroVersion" and one by name holding the highest macro version by
 * compareVersions. The work folder is made lazily by workFolder() and deleted by release() after
 * every product is closed.
 */
package com.ralnoro.doc.model.emf.adapters1;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import com.ralnoro.doc.model.Documentation;
import com.ralnoro.doc.model.DocumentationProvider;
import com.ralnoro.doc.model.InvalidProduct;
import com.ralnoro.doc.model.Product;
import com.ralnoro.doc.model.SASDocModelException;

/**
 * The documentation products found under a documentation product root folder: every folder in it is a
 * product (see {@link ProductImpl}), except the {@code <docset>.hlp} folders, which hold docsets shared by
 * all products (such as {@code common.hlp/blank.htm}). Without a root there are no products.
 * The full-text indexes are written to a folder under the configured temporary folder.
 */
public class DocumentationImpl implements Documentation
{
    /** Configuration key of the documentation product root folder. */
    public static final String DOCUMENTATION_PRODUCT_ROOT = "com.ralnoro.doc.model.emf.adapters1.DocumentationImpl.documentationProductRoot";

    /**
     * Null when no root is configured; there are then no products, and findShared always returns
     * null.
     */
    private final File root;
    private final File tmpDir;
    /**
     * Not final because it is made on first use and reset by release(); both methods are
     * synchronized.
     */
    private File workFolder;
    private final List<Product> products = new ArrayList<Product>();
    private final List<InvalidProduct> invalidProducts = new ArrayList<InvalidProduct>();
    private final Map<String, Product> byKey = new HashMap<String, Product>();
    private final Map<String, Product> byName = new HashMap<String, Product>();

    public DocumentationImpl(Properties configuration) throws SASDocModelException
    {
        String rootName = configuration.getProperty(DOCUMENTATION_PRODUCT_ROOT);
        String tmp = configuration.getProperty(DocumentationProvider.TMP_DIR);
        // Without the configured key, the JVM's java.io.tmpdir is used.
        tmpDir = new File(tmp != null ? tmp : System.getProperty("java.io.tmpdir"));
        root = rootName == null ? null : new File(rootName);
        if (root == null)
            return;
        // A configured root that is not a folder fails construction instead of giving empty
        // documentation.
        if (!root.isDirectory())
            throw new SASDocModelException(new Message("root.invalid", rootName).toString());
        File[] folders = root.listFiles();
        // Sorting fixes the list order and decides duplicates: of two folders with the same name
        // and macro version, the one that sorts first stays valid.
        Arrays.sort(folders);
        for (File folder : folders)
        {
            if (!folder.isDirectory() || folder.getName().endsWith(".hlp") || folder.getName().startsWith("."))
                continue;
            ProductImpl product = new ProductImpl(this, folder);
            String key = product.getName() + ':' + product.getMacroVersion();
            // Only otherwise valid products are checked, and byKey holds only valid products, so
            // an invalid product keeps its own problems and does not block a later folder with the
            // same key.
            if (product.getProblems().isEmpty() && byKey.containsKey(key))
                product.getProblems().add(new Message("product.duplicate", product.getName(), product.getMacroVersion()));
            if (!product.getProblems().isEmpty())
            {
                invalidProducts.add(new InvalidProductImpl(product.getName(), product.getMacroVersion(), product.getMicroVersion(),
                    product.getProblems()));
                continue;
            }
            products.add(product);
            byKey.put(key, product);
            Product other = byName.get(product.getName());
            // Replaced only on a strictly higher version. For example, "10.1" beats "9.4" because
            // the parts compare as numbers, where string order would keep "9.4".
            if (other == null || compareVersions(product.getMacroVersion(), other.getMacroVersion()) > 0)
                byName.put(product.getName(), product);
        }
    }

    /** Compares dotted versions part by part, numbers as numbers. */
    static int compareVersions(String a, String b)
    {
        // Parts compare as numbers when both are one to nine digits, so they fit an int; otherwise
        // they compare as strings. When the common parts are equal, the longer version is greater,
        // so "9.4" versus "9.4.1" gives -1.
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.min(as.length, bs.length); i++)
        {
            int c = as[i].matches("\\d{1,9}") && bs[i].matches("\\d{1,9}")
                ? Integer.valueOf(as[i]).compareTo(Integer.valueOf(bs[i])) : as[i].compareTo(bs[i]);
            if (c != 0)
                return c;
        }
        return as.length - bs.length;
    }

    public Product getProduct(String name, String macroVersion) throws SASDocModelException
    {
        // Uses the same "name:macroVersion" key the constructor stores.
        Product product = byKey.get(name + ':' + macroVersion);
        if (product == null)
            throw new SASDocModelException(new Message("product.unknown", name, macroVersion).toString());
        return product;
    }

    public Product getProduct(String name) throws SASDocModelException
    {
        Product product = byName.get(name);
        if (product == null)
            throw new SASDocModelException(new Message("product.unknown", name, "").toString());
        return product;
    }

    public List<Product> getProductList(Locale locale)
    {
        // The locale is ignored; callers get read-only views of the lists.
        return Collections.unmodifiableList(products);
    }

    public List<InvalidProduct> getInvalidProductList(Locale locale)
    {
        return Collections.unmodifiableList(invalidProducts);
    }

    /** The file of a shared docset at the root, or null. */
    File findShared(String path)
    {
        // The path is relative to the root, e.g. "common.hlp/blank.htm"; a folder or missing file
        // gives null.
        File file = root == null ? null : new File(root, path);
        return file != null && file.isFile() ? file : null;
    }

    /** The folder this documentation writes to, made on first use. */
    synchronized File workFolder() throws IOException
    {
        if (workFolder == null)
        {
            tmpDir.mkdirs();
            // The temporary directory gets a unique name starting with "docmodel", so several
            // documentations under one tmpDir do not share a folder.
            workFolder = Files.createTempDirectory(tmpDir.toPath(), "docmodel").toFile();
        }
        return workFolder;
    }

    /** Closes every product and deletes what was written. */
    public synchronized void release() throws SASDocModelException
    {
        // The first IOException from close stops the loop, and later products are left open; the
        // work folder is still deleted.
        try
        {
            for (Product product : products)
                ((ProductImpl) product).close();
        }
        catch (IOException e)
        {
            throw new SASDocModelException(e.getMessage(), e);
        }
        finally
        {
            if (workFolder != null)
                delete(workFolder);
            // Resetting to null lets a later workFolder() call make a fresh folder.
            workFolder = null;
        }
    }

    private static void delete(File file)
    {
        // Children are deleted first because File.delete does not remove a non-empty folder;
        // listFiles gives null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
