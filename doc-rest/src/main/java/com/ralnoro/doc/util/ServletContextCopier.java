package com.ralnoro.doc.util;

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
 * ServletContextCopier is a specialized file copier that extracts files from
 * the web application's static resources onto the local filesystem.
 * ServletContextCopier is a singleton, and all content is processed using the
 * static copy(ServletContext, String, File) method.
 */
public class ServletContextCopier {

	/**
	 * The single ServletContextCopier instance.
	 */
	private static final ServletContextCopier singleton = new ServletContextCopier();

	/**
	 * Private, empty constructor. ServletContextCopier should not be directly
	 * instantiated.
	 */
	private ServletContextCopier() {
		// Only the static copy method uses this instance. It holds no state.
		super();
	}

	/**
	 * Copies a static resource from a ServletContext to a local file. File
	 * or directory names are preserved. If the target is a directory then it is
	 * created, if necessary, and files are created in the directory with the
	 * same names as the files in the context's path area.
	 * 
	 * @param context
	 *            The live ServletContext.
	 * @param path
	 *            The path in the ServletContext to copy from.
	 * @param target
	 *            The target area to copy to.
	 * @throws IOException
	 *             if unable to find the named path context resource, to create
	 *             the path, or to copy the path
	 */
	public static void copy(ServletContext context, String path, File target)
			throws IOException {

		// The path is checked before normalizeDirectoryPath, which would throw a
		// NullPointerException on null.
		if (path == null)
			throw new IllegalArgumentException(
					RB.getStringResource("ServletContextCopier.the.path.argument.must.not.be.null.log"));

		// The target is checked here so that a null target fails before any lookup in the context.
		if (target == null)
			throw new IllegalArgumentException(
					RB.getStringResource("ServletContextCopier.the.target.argument.must.not.be.null.log"));

		// normalize source path
		final String dirPath = singleton.normalizeDirectoryPath(path);

		// determine if the source path is a directory or a file
		URL resource = context.getResource(dirPath);
		// The path is first tried with a trailing '/'. If the context resolves it that way, it is
		// copied as a directory. For example, "/docs" is looked up as "/docs/".
		if (resource != null) {
			// handle the context copy
			singleton.copyDirectory(context, dirPath, target);
		} else {
			// This is the file case. Here target names the output file itself, and its parent
			// directory is created before copying.
			resource = context.getResource(path);
			// If neither form resolves, a FileNotFoundException (an IOException) is thrown, naming
			// both the source path and the target.
			if (resource == null) {
				// we can't find it. Throw an IOException
				throw new FileNotFoundException(
						MessageFormat
								.format(RB
										.getStringResource("ServletContextCopier.unable.to.copy.source.path.resource.not.found.fmt.log"),
										path, target.getPath()));
			}

			// create the target dir if necessary
			singleton.createTargetDirectory(target.getAbsoluteFile().getParentFile());

			// copy the file
			singleton.copyFile(resource, target);
		}
	}

	/**
	 * Ensures that the path ends in '/' so that the context will assume it is a
	 * directory and search on it for collections, otherwise it will assume it
	 * is a file and look for only it.
	 * 
	 * @param path
	 *            The path to normalize.
	 * @return A path name that ends in '/'.
	 */
	private String normalizeDirectoryPath(String path) {
		// A path that already ends in '/' is returned unchanged, so "/docs/" never becomes
		// "/docs//".
		String normalizedPath = path;
		if (!path.endsWith("/"))
			normalizedPath += '/';
		return normalizedPath;
	}

	/**
	 * Ensure that the target directory exists. If not, create it.
	 * 
	 * @param targetDir
	 *            The File that represents the target directory to create.
	 * @throws IOException
	 *             if the directory cannot be created or is not a directory
	 */
	private void createTargetDirectory(File targetDir) throws IOException {
		// mkdirs also creates any missing parent directories. An existing directory passes. If
		// mkdirs fails, the first message is used.
		if (!targetDir.exists() && !targetDir.mkdirs())
			throw new IOException(
					MessageFormat
							.format(RB
									.getStringResource("ServletContextCopier.could.not.create.target.directory.fmt.log"),
									targetDir.getPath()));
		else if (!targetDir.isDirectory()) {
			// The path exists but is a plain file, so no files can be written inside it.
			throw new IOException(
					MessageFormat
							.format(RB
									.getStringResource("ServletContextCopier.target.exists.and.is.not.a.directory.fmt.log"),
									targetDir.getPath()));
		}
	}

	/**
	 * Copies a source context directory to a target directory. Both source and
	 * target must be directories. The targetDir is created if it doesn't exist.
	 * Any sub-directories in the source directory are created in the target
	 * directory and then set to be copied.
	 * 
	 * @param context
	 *            The ServletContext.
	 * @param sourcePath
	 *            The path in the context to copy from.
	 * @param targetDir
	 *            The target directory to copy to.
	 * @throws IOException
	 *             if the copy fails
	 */
	@SuppressWarnings({ "unchecked" })
	private void copyDirectory(ServletContext context, String sourcePath,
			File targetDir) throws IOException {

		// prime the target directory
		createTargetDirectory(targetDir);

		// get the set of resources
		Set<String> resourcePaths = context.getResourcePaths(sourcePath);
		// getResourcePaths returns null when there is nothing under the path. The empty target
		// directory has already been created by that point.
		if (resourcePaths != null) {
			// sort the contents so that they're processed in a known order
			Set<String> children = new TreeSet<String>(resourcePaths);

			// iterate over the directory contents
			for (Iterator<String> i = children.iterator(); i.hasNext();) {
				// The TreeSet gives a lexical order, so files and subdirectories are always
				// processed in the same sequence.
				String childPath = i.next();
				// Only the last name segment is kept. "/docs/img/" gives "img" and "/docs/a.htm"
				// gives "a.htm".
				File childTarget = calculateFile(targetDir, childPath);

				// Context directory entries end with '/', and these are copied recursively into a
				// subdirectory of the same name.
				if (childPath.endsWith("/")) {
					// sub-directory. copy it recursively
					copyDirectory(context, childPath, childTarget);
				} else {
					// copy the file
					copyFile(context.getResource(childPath), childTarget);
				}
			}
		}
	}

	/**
	 * Calculates a target File name given a parent File and a childPath.
	 * Ensures that the name is composed in a predictable fashion.
	 * 
	 * @param parent
	 *            The parent File.
	 * @param childPath
	 *            The childPath.
	 * @return The calculated File.
	 */
	private File calculateFile(File parent, String childPath) {
		// calculate the context relative path of the child
		File childFile = new File(childPath);

		// create the target File object from the relative child path
		return new File(parent, childFile.getName());
	}

	/**
	 * Copies the resource indicated by resource to target
	 * 
	 * @param resource
	 *            The resource indicator needed to get the stream.
	 * @param target
	 *            The target File to copy to.
	 * @throws IOException
	 *             if the copy fails
	 */
	private void copyFile(URL resource, File target) throws IOException {
		// get the resource as an InputStream
		InputStream in = resource.openStream();
		// FileOutputStream truncates any existing target file, so earlier content is replaced, not
		// appended.
		OutputStream out = null;
		try {
			// write as an OutputStream to the target
			out = new FileOutputStream(target);
			// Only bytesRead bytes are written because the last read may fill the 4096-byte buffer
			// only partly. read returns -1 at the end of the stream.
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
		} finally {
			// Both streams are closed even when the copy throws part way through.
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
	}

}
