package com.ralnoro.doc.struts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;

/**
 * Copies content from a resource available through a ServletContext to a
 * target file or a directory hierarchy rooted at the target file.
 * 
 * @see ServletContext#getResource(String)
 */
public class ServletContextCopier
{
   /**
    * Holds no state. The static copy method uses it only to reach the private helpers.
    */
   private static final ServletContextCopier singleton = new ServletContextCopier();

   /**
    * Private so callers go through the static copy method.
    */
   private ServletContextCopier()
   {
      super();
   }

   /**
    * Copies the contents specified by path in the servlet context to the File
    * instance target.
    * 
    * @param context the ServletContext being copied from
    * @param path the resource path
    * @param target a File instance to copy to
    * 
    * @throws IOException if the file cannot be copied.
    * @throws IllegalArgumentException if the path or target arguments are null.
    */
   public static void copy(ServletContext context, String path, java.io.File target) throws IOException
   {
      if (path == null)
      {
         throw new IllegalArgumentException(
               RB.getStringResource("ServletContextCopier.the.path.argument.must.not.be.null.log"));
      }
      if (target == null)
      {
         throw new IllegalArgumentException(
               RB.getStringResource("ServletContextCopier.the.target.argument.must.not.be.null.log"));
      }

      // Normalize the source path to ensure that a directory path is obtained
      String normalizedPath = singleton.normalizeDirectoryPath(path);

      // Determine if a full directory structure needs to be copied
      URL url = context.getResource(normalizedPath);
      // The directory form is tried first. Only when it resolves to nothing is the original path
      // treated as a single file.
      if (url != null)
      {
         // Need to copy everything rooted at the directory specified by the path
         // to the target
         singleton.copyDirectory(context, normalizedPath, target);
      }
      else
      {
         // The path is not a directory so check if it is a file.
         url = context.getResource(path);
         // Missing as both directory and file gives FileNotFoundException, which the start-up
         // plug-in treats as no documentation rather than as a failure.
         if (url == null)
         {
            throw new FileNotFoundException(
                  MessageFormat
                        .format(
                              RB
                                    .getStringResource("ServletContextCopier.unable.to.copy.source.path.resource.not.found.fmt.log"),
                              path, target.getPath()));
         }
         // Ensure that the target's parent directory exists
         singleton.createTargetDirectory(target.getParentFile());
         // Copy the file to the target
         singleton.copyFile(url, target);
      }
      
   }

   /**
    * Adds "/" only when missing, so "/a" and "/a/" both become "/a/".
    */
   private String normalizeDirectoryPath(String path)
   {
      // Ensure that the resource path refers to a directory
      return path.endsWith("/") ? path : path + "/";
   }

   private void createTargetDirectory(File targetDir) throws IOException
   {
      // mkdirs also creates missing parents. Its failure is an IOException.
      if (!targetDir.exists() && !targetDir.mkdirs())
      {
         throw new IOException(MessageFormat.format(RB
               .getStringResource("ServletContextCopier.could.not.create.target.directory.fmt.log"), targetDir
               .getPath()));
      }
      // Rejects an existing regular file at this path, which the exists check alone would accept.
      if (!targetDir.isDirectory())
         throw new IOException(MessageFormat.format(RB
               .getStringResource("ServletContextCopier.target.exists.and.is.not.a.directory.fmt.log"), targetDir
               .getPath()));
   }

   private void copyDirectory(ServletContext context, String path, java.io.File target) throws IOException
   {
      createTargetDirectory(target);
      // Lists immediate children only, with directory entries ending in "/". Recursion covers
      // deeper levels. Null means nothing is listed here.
      Set paths = context.getResourcePaths(path);
      if (paths != null)
      {
         // Make accessing the content in a sane order, essentially
         // alphabetical by path
         Set orderedPaths = new TreeSet(paths);
         // A TreeSet orders paths by string comparison, so the copy order is the same on every
         // run.
         for (Iterator i = orderedPaths.iterator(); i.hasNext();)
         {
            String childPathString = (String) i.next();
            File childTarget = calculateFile(target, childPathString);
            // A trailing "/" marks a directory entry in getResourcePaths results.
            if (childPathString.endsWith("/"))
            {
               // The path is a directory, so recursively copy that directory
               copyDirectory(context, childPathString, childTarget);
            }
            else
            {
               // else the path is a file, so copy it
               copyFile(context.getResource(childPathString), childTarget);
            }
         }
      }
   }

   /*
    * Calculate the File instance for a child resource path.
    * @param parent is the parent directory of the target file
    * @param childPath is the resource path of the child
    * @return a File in parent named after the last element of childPath
    */
   private File calculateFile(File parent, String childPath)
   {
      // Only the last name element is kept, with any trailing "/" dropped. For example, "/x/a/"
      // under T gives T/a, and "/x/a/b.html" gives T/b.html.
      File childFile = new File(childPath);
      return new File(parent, childFile.getName());
   }

   private void copyFile(URL resource, File target) throws IOException
   {
      InputStream in = resource.openStream();
      OutputStream out = null;
      try
      {
         // Creates the target or truncates an existing one.
         out = new FileOutputStream(target);
         byte[] buffer = new byte[4096];
         int bytesRead;
         // read returns -1 only at end of stream and may fill only part of the buffer, hence
         // writing just bytesRead bytes.
         while ((bytesRead = in.read(buffer)) != -1)
         {
            out.write(buffer, 0, bytesRead);
         }
      }
      finally
      {
         // Both streams are closed in finally, so a failed copy does not leave them open.
         if (in != null)
            in.close();
         if (out != null)
            out.close();
      }
   }
}
