/*
 * Static helpers used across the program: a loose string-to-boolean rule, stream copying and
 * comparison, buffering to a temp file, recursive deletion and counting of directory contents,
 * text reading and path formatting.
 */
package max.solar.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import max.solar.path.Path;
import max.solar.path.SimplePath;

public class Utils {
	/**
	 * Buffer size shared by the copy loops here and by Config's document reader.
	 */
	public final static int BUFFSIZE = 4096;
	private Utils(){
	}
	/**
	 * Returns false for null, for "false", "no" or "off" in any case, for exactly "null", for
	 * blank text and for any number equal to zero, such as "0.0". Anything else, including "yes"
	 * or "abc", is true.
	 */
	public static boolean toBoolean(String str)
	{
		if(str == null) return false;
		if(str.equalsIgnoreCase("false")) return false;
		if(str.equalsIgnoreCase("no")) return false;
		if(str.equalsIgnoreCase("off")) return false;
		if(str.equals("null")) return false;
		if(str.trim().equals("")) return false;
		try{
			Double d = new Double(str);
			if(d.doubleValue() == 0) return false;
		} catch(NumberFormatException e){}
		return true;
	}
	
	/**
	 * The output is always flushed, but both streams are closed only when closeStreams is true.
	 */
	public static void copy(InputStream istream, OutputStream ostream, boolean closeStreams) throws IOException{
		byte[] buff = new byte[Utils.BUFFSIZE];
		int l = 0;
		while (((l = istream.read(buff)) != -1)) {
			ostream.write(buff, 0, l);
		}
		ostream.flush();
		if(closeStreams){
			istream.close();
			ostream.close();
		}
	}

	/**
	 * The input stream and the file stream are closed even if copying fails. The temp file, named
	 * "setup*.tmp", is marked for deletion when the JVM exits.
	 */
	public static File copyToTempFile(InputStream istream) throws IOException{
		File tempFile = File.createTempFile("setup", ".tmp");
		tempFile.deleteOnExit();
		FileOutputStream ostream = new FileOutputStream(tempFile);
		try{
			byte[] buff = new byte[Utils.BUFFSIZE];
			int l = 0;
			while (((l = istream.read(buff)) != -1)) {
				ostream.write(buff, 0, l);
			}
			ostream.flush();
		} finally{
			istream.close();
			ostream.close();
		}
		return tempFile;
	}
	
	/**
	 * Throws if the path's simple part is empty.
	 */
	public static void checkForSimplePath(Path path) throws IOException {
		SimplePath simple = path.getSimplePath();
		if (simple.isEmpty()) {
			throw new IOException("Empty simple path: " + path);
		}
	}
	
	/**
	 * Both streams are closed, and the second is closed even if closing the first throws.
	 */
	public static boolean equals(InputStream istream1, InputStream istream2) throws IOException{
		InputStreamComparator comp1 = new InputStreamComparator(istream1);
		InputStreamComparator comp2 = new InputStreamComparator(istream2);
		try{
			return comp1.equals(comp2);
		} finally{
			try{
				comp1.close();
			} finally{
				comp2.close();
			}
		}
	}
	
	/**
	 * A missing directory is ignored. Subdirectories are always removed whole, while deleteDir
	 * controls only whether dir itself goes. The first failed deletion throws and leaves the
	 * remaining entries in place.
	 */
	public static void rmdir(File dir, boolean deleteDir) throws IOException {
		if (!dir.exists()) {
			return;
		}
		if (!dir.isDirectory()) {
			throw new IOException("Not a directory: " + dir.getAbsolutePath());
		}
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				rmdir(files[i], true);
			} else {
				boolean ret = files[i].delete();
				if (!ret) {
					throw new IOException("Error deleting "
							+ files[i].getAbsolutePath());
				}
			}
		}
		if (deleteDir) {
			boolean ret = dir.delete();
			if (!ret) {
				throw new IOException("Error deleting " + dir.getAbsolutePath());
			}
		}
	}

	/**
	 * Uses the platform charset when encoding is null. Each line is ended with "\n", so "a\r\nb"
	 * becomes "a\nb\n".
	 */
	public static String readTextFile(InputStream is, String encoding) throws Exception{
		BufferedReader reader;
		if(encoding != null)
			reader = new BufferedReader(new InputStreamReader(is, encoding));
		else
			reader = new BufferedReader(new InputStreamReader(is));
		StringBuffer sb = new StringBuffer();
		String line;
		try{
			while((line = reader.readLine()) != null)
			{
				sb.append(line).append("\n");
			}
		} finally{
			is.close();
		}
		return sb.toString();
	}

	/**
	 * A plain file counts as 1; a directory adds only the files beneath it, not itself.
	 */
	public static int countFiles(File dir) {
		if (dir.isFile())
			return 1;
		int count = 0;
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isFile())
				count++;
			else
				count += countFiles(file);
		}
		return count;
	}

	/**
	 * Falls back to the absolute path when canonicalization fails.
	 */
	public static String getPath(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException exc) {
			return file.getAbsolutePath();
		}
	}

	/**
	 * Both separator kinds are replaced; for example, "C:\a/b" with '/' becomes "C:/a/b".
	 */
	public static String getPath(File file, char fileSep) {
		return getPath(file).replace('/', fileSep).replace('\\', fileSep);
	}
}
