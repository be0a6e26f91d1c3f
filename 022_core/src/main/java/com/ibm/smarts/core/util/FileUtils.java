package com.ibm.smarts.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * File and filesystem util methods.
 */
public final class FileUtils {
	/**
	 * Prevent instantiation.
	 */
	private FileUtils() {}

	// message bits
	static final String MSG_NULL_PARAM = "<null> or zero-length parameter";
	static final String MSG_FILE_NOT_EXISTS = "File does not exist";

	static final String UTF_8 = "UTF-8";
	
	//
	// CONSTANTS
	//
	
	/** Ensure exists */
	public static final int ENSURE_EXISTS = 0x00000001;
	/** Ensure is directory if exists */
	public static final int ENSURE_IS_DIRECTORY_IF_EXISTS = 0x00000008;
	/** Ensure is file if exists */
	public static final int ENSURE_IS_FILE_IF_EXISTS = 0x00000010;
	/** Ensure is readable if exists */
	public static final int ENSURE_IS_READABLE_FILE = 0x00000020;
	/** Ensure is writable if exists */
	public static final int ENSURE_IS_WRITABLE_FILE_IF_EXISTS = 0x00000040;
	
	//
	// MASKS
	//
	
	/** Set when file does not exist */
	public static final int FLAG_NOT_EXIST = 0x00000001;
	/** Set when file is not a directory */
	public static final int FLAG_NOT_DIRECTORY =  0x00000002;
	/** Set when file is not a file */
	public static final int FLAG_NOT_FILE = 0x00000004;
	/** Set when file is not readable */
	public static final int FLAG_NOT_READABLE = 0x00000008;
	/** Set when file is not writable */
	public static final int FLAG_NOT_WRITABLE = 0x00000010;
	
	/**
	 * Unchecked exception that records which checks failed, so callers can test getFlags() against
	 * the FLAG_* masks instead of parsing the message.
	 */
	public static class FileCheckException extends RuntimeException {
		/** Generated to make serializable */
		private static final long serialVersionUID = 5302394473025497455L;

		/**
		 * Holds FLAG_* bits, not ENSURE_* bits; the two sets use different values for the same
		 * condition, for example FLAG_NOT_READABLE is 0x08 while ENSURE_IS_READABLE_FILE is 0x20.
		 */
		private int _flags = 0;

		FileCheckException(final int flags, final Throwable ex, final String sFilepath) {
			super(FileUtils.FileCheckException.buildMessage(flags, sFilepath), ex);
			this._flags = flags;
		}
		
		FileCheckException(final int flags, final String sFilepath) {
			super(FileUtils.FileCheckException.buildMessage(flags, sFilepath));
			this._flags = flags;
		}
		
		public int getFlags() {
			return this._flags;
		}
		
		private static String buildMessage(final int flags, final String sFilepath) {
			// One slot per FLAG_* bit, in bit order; slots for flags that are not set stay null.
			final String[] vMsgs = new String[5];
			if(FileUtils.checkFlags(flags, FLAG_NOT_EXIST)) {
				vMsgs[0] = MSG_FILE_NOT_EXISTS;
			}
			if(FileUtils.checkFlags(flags, FLAG_NOT_DIRECTORY)) {
				vMsgs[1] = "Path is not a directory";
			}
			if(FileUtils.checkFlags(flags, FLAG_NOT_FILE)) {
				vMsgs[2] = "Path is not a file";
			}
			if(FileUtils.checkFlags(flags, FLAG_NOT_READABLE)) {
				vMsgs[3] = "File is not readable";
			}
			if(FileUtils.checkFlags(flags, FLAG_NOT_WRITABLE)) {
				vMsgs[4] = "File is not writable";
			}
			final String sNicePath = FileUtils.getNicePath(sFilepath);
			final String sMsgs = StringUtils.join(vMsgs, true);
			final String sRet = "File check: " + sMsgs + ": '" + sNicePath + "'";
			return sRet;
		}
	}
	
	/**
	 * Checks the path to ensure that it matches the indicated flags.  If the 
	 * check fails then a runtime exception is thrown, otherwise a File 
	 * instance is returned.
	 *  
	 * @param sFilepath File path
	 * 
	 * @param flags Check flags.  OR'ed bitwise value of any of the following 
	 * masks:
	 *   ENSURE_EXISTS
	 *   ENSURE_IS_DIRECTORY_IF_EXISTS
	 *   ENSURE_IS_FILE_IF_EXISTS
	 *   ENSURE_IS_READABLE_FILE
	 *   ENSURE_IS_WRITABLE_FILE_IF_EXISTS
	 * 
	 * @return File, never <code>null</code>
	 */
	public static File check(final String sFilepath, final int flags) {
		// Builds the File from the raw path before checking; the returned File is the same
		// instance that was checked.
		final File f = new File(sFilepath);
		FileUtils.check(f, flags);
		return f;
	}
	
	/**
	 * Checks the file against the indicated flags and throws a
	 * {@link FileCheckException} if any check fails.
	 * 
	 * @param f File to check
	 * @param flags Check flags, see {@link #check(String, int)}
	 */
	public static void check(final File f, final int flags) {
		// Accumulates FLAG_* bits so that every failed check is reported together rather than only
		// the first one.
		int nResult = 0;
		if(f.exists()) {
			// For an existing regular file, only the directory, readable and writable requests
			// apply. For an existing non-file, only the file and readable requests apply, and
			// writability is never tested.
			if(f.isFile()) {
				if(FileUtils.checkFlags(flags, ENSURE_IS_DIRECTORY_IF_EXISTS)) {
					nResult |= FLAG_NOT_DIRECTORY;
				}
				if(FileUtils.checkFlags(flags, ENSURE_IS_READABLE_FILE) && (! f.canRead())) {
					nResult |= FLAG_NOT_READABLE;
				}
				if(FileUtils.checkFlags(flags, ENSURE_IS_WRITABLE_FILE_IF_EXISTS) && (! f.canWrite())) {
					nResult |= FLAG_NOT_WRITABLE;
				}
			} else {
				if(FileUtils.checkFlags(flags, ENSURE_IS_FILE_IF_EXISTS)) {
					nResult |= FLAG_NOT_FILE;
				}
				// Requesting a readable file therefore fails for a directory even when the
				// directory itself can be read.
				if(FileUtils.checkFlags(flags, ENSURE_IS_READABLE_FILE)) {
					// a non-file path is never a readable file
					nResult |= FLAG_NOT_READABLE;
				}
			}
		} else {
			// A missing path passes every check except ENSURE_EXISTS. Combine ENSURE_EXISTS with
			// other flags when the path must be present.
			if(FileUtils.checkFlags(flags, ENSURE_EXISTS)) {
				nResult |= FLAG_NOT_EXIST;
			}
		}
		// The message is built from the canonical path when possible, so relative paths show up
		// resolved in the error.
		if(0 != nResult) {
			final String sNicePath = FileUtils.getNicePath(f);
			throw new FileCheckException(nResult, sNicePath);
		}
	}
	
	/**
	 * Returns whether any of the given flag bits are set in the value.
	 */
	private static boolean checkFlags(final int value, final int flags) {
		// True when any bit of the mask is set. For example, checkFlags(0x09, 0x18) is true
		// because bit 0x08 matches.
		return ((0 != (value & flags)) ? true : false);
	}

	/**
	 * Returns <code>true</code> if the provided path is a directory.
	 * 
	 * @param sPath Path to check
	 * @return Whether it is a directory
	 */
	public static boolean isDirectory(final String sPath) {
		boolean bIsDirectory = false;
		final File f = new File(sPath);
		if(f.exists() && f.isDirectory()) {
			bIsDirectory = true;
		}
		return bIsDirectory;
	}

	/**
	 * Returns <code>true</code> if the provided path is a regular file.
	 * 
	 * @param sPath Path to check
	 * @return Whether file is a regular file
	 */
	public static boolean isFile(final String sPath) {
		boolean bIsFile = false;
		final File f = new File(sPath);
		if(f.exists() && f.isFile()) {
			bIsFile = true;
		}
		return bIsFile;
	}

	/**
	 * Joins the 2 segments of a path by inserting the system-dependent
	 * path component separator (for example, '/' or '\') into the result
	 * wherever it is appropriate to do so.
	 * 
	 * @param sSegment1 Initial segment
	 * @param sSegment2 Closing segment
	 * @return Joined path.  never <code>null</code>.
	 */
	public static String join(final String sSegment1, final String sSegment2) {
		final String[] vSegments = new String[2];
		vSegments[0] = sSegment1;
		vSegments[1] = sSegment2;
		final String sRet = FileUtils.join(vSegments);
		return sRet;
	}

	/**
	 * Joins the 3 segments of a path by inserting the system-dependent
	 * path component separator (for example, '/' or '\') into the result
	 * wherever it is appropriate to do so.
	 * 
	 * @param sSegment1 Initial segment
	 * @param sSegment2 Middle segment
	 * @param sSegment3 Closing segment
	 * @return Joined path.  never <code>null</code>.
	 */
	public static String join(final String sSegment1, final String sSegment2, final String sSegment3) {
		final String[] vSegments = new String[3];
		vSegments[0] = sSegment1;
		vSegments[1] = sSegment2;
		vSegments[2] = sSegment3;
		final String sRet = FileUtils.join(vSegments);
		return sRet;
	}
	
	/**
	 * Joins the n segments of a path by inserting the system-dependent
	 * path component separator (for example, '/' or '\') into the result
	 * wherever it is appropriate to do so.
	 * 
	 * @param vSegments Array of segments to join
	 * @return Joined path.  never <code>null</code>.
	 */
	public static String join(final String[] vSegments) {
		String sRet;
		// An empty array gives "" and a single segment is returned unchanged, with no separator
		// added.
		if(vSegments.length == 0) {
			sRet = "";
		} else if(vSegments.length == 1) {
			sRet = vSegments[0];
		} else {
			// Separators are inserted blindly between segments. On Unix, {"a/", "b"} gives "a//b",
			// {"a", "b", "c"} gives "a/b/c", and a null segment is appended as the text "null".
			final StringBuffer sb = new StringBuffer(500);
			try {
				final int nMax = vSegments.length - 1;
				for(int i=0; i<nMax; i++) {
					final String sSegment = vSegments[i];
					sb.append(sSegment);
					sb.append(File.separator);
				}
				sb.append(vSegments[vSegments.length - 1]);
				sRet = sb.toString();
			} catch(Exception ex) {
				throw new RuntimeException("Joining path segments=[" + StringUtils.join(vSegments) + "]", ex);
			}
		}
		return sRet;
	}

	/**
	 * Returns the canonical path, or absolute path if this fails.  either 
	 * way suppresses errors if possible.
	 * 
	 * @param sPath Path to examine
	 * @return Nice path
	 */
	public static String getNicePath(final String sPath) {
		try {
			final File f = new File(sPath);
			final String sRet = FileUtils.getNicePath(f);
			return sRet;
		} catch(Exception ex) {
			throw new RuntimeException("Could not generate nice path for '" + sPath + "'", ex);
		}
	}
	
	/**
	 * @see #getNicePath(String)
	 *  
	 * @param f File
	 * @return Nice file path
	 */
	public static String getNicePath(final File f) {
		String sRet;
		try {
			// The canonical path resolves "." and ".." and symbolic links. If that fails with an
			// IOException, the absolute path is used instead, which resolves against the working
			// directory only.
			sRet = f.getCanonicalPath();
		} catch(IOException ex) {
			sRet = f.getAbsolutePath();
		}
		return sRet;
	}
	
	/**
	 * Touches the given file path to 'now'.
	 * @see #touch(String, String)
	 * 
	 * @param sFilepathToTouch Path to touch
	 * @return New last modified time
	 */
	public static long touch(final String sFilepathToTouch) {
		return FileUtils.touch(sFilepathToTouch, null);
	}
		
	/**
	 * Touches the given file path.  If the modified time of the file does not create a 
	 * file newer than the 'beNewerThan' file then the last modified date is set to 
	 * the 'beNewerThan' last modified date plus 1 millisecond.  A <code>beNewerThan</code>
	 * of <code>null</code> can be provided to simply 'touch'. 
	 * 
	 * @param sFilepathToTouch Path to touch
	 * @param sBeNewerThanPath To same path from which to compare
	 * @return New last modified time
	 */
	public static long touch(final String sFilepathToTouch, final String sBeNewerThanPath) {
		long nRet = 0;
		try {
			long nBeNewerThanMillis = 0l;
			// A null or non-existent comparison path leaves the bound at 0, which amounts to a
			// plain touch.
			if(sBeNewerThanPath != null) {
				if(FileUtils.exists(sBeNewerThanPath)) {
					final File fNewerThan = new File(sBeNewerThanPath);
					nBeNewerThanMillis = fNewerThan.lastModified();
				}
			}
			final File f = new File(sFilepathToTouch);
			nRet = FileUtils.touch(f, nBeNewerThanMillis);
		} catch(Exception ex) {
			// Wraps any failure, including the RuntimeException from touch(File, long), in a
			// further RuntimeException naming the path.
			throwFileException(ex, sFilepathToTouch, "Failed to 'touch' file");
		}
		return nRet;
	}
	
	/**
	 * @see #touch(String, String)
	 * 
	 * @param fToTouch File to 'touch'
	 * @return New modified time
	 */
	public static long touch(final File fToTouch) {
		return FileUtils.touch(fToTouch, 0L);
	}
	
	/**
	 * @see #touch(String, String)
	 * 
	 * @param fToTouch File to 'touch'
	 * @param nBeNewerThanMillis Millis to be newer than
	 * @return New modified time
	 */
	public static long touch(final File fToTouch, final long nBeNewerThanMillis) {
		long nNewModTime = 0;
		try {
			if(fToTouch == null) {
				throw new RuntimeException(MSG_NULL_PARAM);
			}
			// Touch never creates the file; a missing file is reported as a failure.
			if(! fToTouch.exists()) {
				throw new RuntimeException(MSG_FILE_NOT_EXISTS);
			}
			// The new time always moves strictly forward. For example, with now=1000 and
			// lastModified=1500 the result is 1501, and with a bound of 2000 it becomes 2001.
			final long nCurrentMillis = System.currentTimeMillis();
			final long nLastModTime = fToTouch.lastModified();
			// current millis takes precedence
			if(nCurrentMillis > nLastModTime) {
				nNewModTime = nCurrentMillis;
			} else {
				nNewModTime = nLastModTime + 1L;
			}
			if(nNewModTime <= nBeNewerThanMillis) {
				nNewModTime = nBeNewerThanMillis + 1L;
			}
			// The result of setLastModified is not checked. The returned value is the requested
			// time, not a value read back from the filesystem.
			fToTouch.setLastModified(nNewModTime);
		} catch(Exception ex) {
			// When fToTouch is null, the message shows the path as 'null'.
			String sPath = null;
			if(fToTouch != null) {
				try {
					sPath = FileUtils.getNicePath(fToTouch);
				} catch(Exception discard) {
					// suppress
				}
				if(sPath == null) {
					sPath = fToTouch.getAbsolutePath();
				}
			}
			final String sMsg = "Failed to 'touch' file '" + sPath + "'";
			throw new RuntimeException(sMsg, ex);
		}
		return nNewModTime;
	}
	
	/**
	 * Returns <code>true</code> if the provided path exists.
	 * 
	 * @param sFilepath Path to file
	 * @return Whether path exists
	 */
	public static boolean exists(final String sFilepath) {
		final File f = new File(sFilepath);
		final boolean bExists = f.exists();
		return bExists;
	}
	
	/**
	 * Reads and returns lines from the given text file.
	 * The UTF-8 encoding will be used in reading the file.
	 * 
	 * @param sFilepath File path
	 * @return Lines read
	 */
	@SuppressWarnings("deprecation")
	public static List<String> readLines(final String sFilepath) {
		// Fails with FileCheckException before any stream is opened if the path is missing, is not
		// a file, or cannot be read.
		final File f = FileUtils.check(sFilepath, ENSURE_EXISTS | ENSURE_IS_READABLE_FILE);
		final List<String> vLines = new ArrayList<String>();
		try(
				final FileInputStream fis = new FileInputStream(f);
				final InputStreamReader isr = new InputStreamReader(fis, UTF_8);
				final LineNumberReader lnr = new LineNumberReader(isr)
				) {
			// readLine strips the line terminators, so the original line endings are not preserved
			// in the list.
			String sLine;
			while((sLine = lnr.readLine()) != null) {
				vLines.add(sLine);
			}
		} catch(IOException ex) {
			FileUtils.throwFileException(ex, sFilepath, "reading lines from file");
		}
		return vLines;
	}

	/**
	 * Gets the string values of the resource.  Default encoding is UTF-8.
	 *
	 * @param sFilepath Filepath to resource
	 * @return String or null
	 */
	public static String getStringData(final String sFilepath) {
		// The UTF-8 byte order mark is dropped so that it does not appear as a leading character
		// in the returned string.
		final byte[] bytes = FileUtils.getBytes(sFilepath, true);
		String sRet = null;
		try {
			sRet = new String(bytes, UTF_8);
		} catch(Exception ex) {
			FileUtils.throwFileException(ex, sFilepath, "creating string from bytes in file");
		}
		return sRet;
	}
	
	/**
	 * Gets the byte values of the resource.
	 *
	 * @param sFilepath Filepath to resource
	 * @return Bytes or null
	 */
	public static byte[] getBytes(final String sFilepath) {
		return FileUtils.getBytes(sFilepath, false);
	}
	
	/**
	 * Gets the byte values of the resource.
	 *
	 * @param sFilepath Filepath to resource
	 * @param bFlushUTF8Marker Set to <code>true</code> to flush the UTF-8 marker automatically
	 * @return Bytes or null
	 */
	@SuppressWarnings("deprecation")
	public static byte[] getBytes(final String sFilepath, final boolean bFlushUTF8Marker) {
		final File f = FileUtils.check(sFilepath, ENSURE_EXISTS | ENSURE_IS_READABLE_FILE);
		byte[] baRet = null;
		long nFileSize,nReadCount;
		FileInputStream fis = null;
		try {
			nFileSize = f.length();
			fis = new FileInputStream(f);
			if(bFlushUTF8Marker) {
				final byte[] baMarker = new byte[3];
				final int nMarker = fis.read(baMarker);
				// The three bytes compared here are the UTF-8 byte order mark EF BB BF, written as
				// signed Java bytes. A file shorter than 3 bytes, or one without the mark, is
				// reopened because the bytes already read cannot be pushed back.
				if((nMarker != 3) || (baMarker[0] != -17) || (baMarker[1] != -69) || (baMarker[2] != -65)) {
					// no UTF-8 byte order mark: reopen to read from the start
					fis.close();
					fis = new FileInputStream(f);
				} else { 
					nFileSize -= 3;
				}
			}
			// The size only sets the initial buffer capacity. The loop reads until end of stream,
			// so a file that changes size after length() was taken is still read fully.
			final ByteArrayOutputStream baos = new ByteArrayOutputStream((int)nFileSize);
			final byte[] bytes = new byte[8192];
			nReadCount = 0;
			while((nReadCount = fis.read(bytes)) != -1) {
				baos.write(bytes, 0, (int)nReadCount);
			}
			baRet = baos.toByteArray();
		} catch(Exception ex) {
			FileUtils.throwFileException(ex, sFilepath, "reading bytes from file");
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch(Exception ex) {
					FileUtils.throwFileException(ex, sFilepath, "closing input stream");
				}
			}
		}
		return baRet;
	}
	
	/**
	 * Writes the provided bytes to the given path.
	 *
	 * @param sFilepath Filepath to resource
	 * @param bytes Bytes to write
	 */
	@SuppressWarnings("deprecation")
	public static void write(final String sFilepath, final byte[] bytes) {
		// A missing path is allowed. FileOutputStream creates the file or truncates an existing
		// one, and the parent directory must already exist.
		final File f = FileUtils.check(sFilepath, ENSURE_IS_FILE_IF_EXISTS | ENSURE_IS_WRITABLE_FILE_IF_EXISTS);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			fos.write(bytes);
		} catch (Exception ex) {
			FileUtils.throwFileException(ex, sFilepath, "writing bytes to file");
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch(Exception ex) {
					FileUtils.throwFileException(ex, sFilepath, "closing input stream");
				}
			}
		}
	}
	
	/**
	 * Writes the provided string to the given path.
	 *
	 * @param sFilepath Filepath to resource
	 * @param sData Data to write
	 */
	public static void write(final String sFilepath, final String sData) {
		// bytes stays null only when encoding failed, and in that case throwFileException has
		// already thrown.
		byte[] bytes = null;
		try {
			bytes = sData.getBytes(UTF_8);
		} catch(Exception ex) {
			FileUtils.throwFileException(ex, sFilepath, "writing string to file");
		}
		FileUtils.write(sFilepath, bytes);
	}

	/**
	 * Writes the lines of text to the given file.
	 *  
	 * @param sFilepath File path
	 * @param vLines Lines to write
	 */
	@SuppressWarnings("deprecation")
	public static void writeLines(final String sFilepath, final List<String> vLines) {
		final File f = FileUtils.check(sFilepath, ENSURE_IS_FILE_IF_EXISTS | ENSURE_IS_WRITABLE_FILE_IF_EXISTS);
		FileOutputStream fos = null;
		try {
			// CRLF is written after every line, including the last one. An empty list produces an
			// empty file.
			final byte[] baNewline = "\r\n".getBytes(UTF_8);
			fos = new FileOutputStream(f);
			final Iterator<String> iterLines = vLines.iterator();
			while(iterLines.hasNext()) {
				final String sLine = iterLines.next();
				final byte[] bytes = sLine.getBytes(UTF_8);
				fos.write(bytes);
				fos.write(baNewline);
			}
		} catch (Exception ex) {
			FileUtils.throwFileException(ex, sFilepath, "writing lines to file");
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch(Exception ex) {
					FileUtils.throwFileException(ex, sFilepath, "closing file writer");
				}
			}
		}
	}

	/**
	 * @param f File we got an exception trying to process
	 * @param sMsg Message to display
	 */
	static void throwFileException(final File f, final String sMsg) {
		final String sNicePath = getNicePath(f);
		throwFileException(sNicePath, sMsg);
	}

	/**
	 * @param sFilepath Path to the file we got an exception trying to process
	 * @param sMsg Message to display
	 */
	static void throwFileException(final String sFilepath, final String sMsg) {
		throwFileException(null, sFilepath, sMsg);
	}
	
	/**
	 * @param ex {@link Exception} that occurred (can be <code>null</code>) 
	 * @param sFilepath Path to the file we got an exception trying to process
	 * @param sMsg Message to display
	 */
	static void throwFileException(final Exception ex, final String sFilepath, final String sMsg) {
		// Always throws, so callers need no code after the call. The path is resolved twice when
		// it arrives already made nice.
		final String sNicePath = FileUtils.getNicePath(sFilepath);
		final String sMsgOut = sMsg + ": '" + sNicePath + "'";
		throw new RuntimeException(sMsgOut, ex);
	}
	
}
