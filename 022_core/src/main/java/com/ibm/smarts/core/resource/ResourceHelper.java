package com.ibm.smarts.core.resource;

import com.ibm.smarts.core.exceptions.InternalException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Helper for loading resource files.
 * This is NOT part of the customer API.
 */
public class ResourceHelper
{
	/**
	 * Lookup goes through ResourceHelper.class, so a path without a leading slash resolves
	 * relative to this package.
	 */
	public static InputStream streamFromResource(String path)
	{
		final InputStream s = ResourceHelper.class.getResourceAsStream(path);
		if (s != null)
			return s;
		// A missing resource fails here instead of returning null to the caller.
		throw new RuntimeException("Resource does not exist: " + path);
	}
	
	/**
	 * Interprets the file from the class loader's resources as a property file,
	 * and returns the parsed file.
	 */
	public static Properties propsFromResource(String path)
	{
		Properties ret = new Properties();
		// The stream is closed by try-with-resources even when load() fails.
		try (InputStream input = streamFromResource(path);)
		{
			ret.load(input);
			return ret;
		}
		catch (IOException err)
		{
			throw new InternalException(err, "Loading properties from resource " + path);
		}
	}

	/**
	 * Load any resource as a giant String object in memory.
	 * Throws a RuntimeException if an error occurs.
	 */
	public static String stringFromResource(String path)
	{
		try (InputStream s = streamFromResource(path))
		{
			// Reads in 8 KiB chunks; the result is decoded as UTF-8.
			return stringFromStream(s, 8 * 1024);
		}
		catch (IOException err)
		{
			// This catches only the IOException from closing, because stringFromStream wraps read
			// failures itself.
			throw new RuntimeException("Could not close resource stream at " + path, err);
		}
	}

	/**
	 * Reads to end of stream and decodes the bytes as UTF-8; the stream is left open for the
	 * caller to close.
	 */
	public static String stringFromStream(InputStream inputStream, int bufSize)
	{
		final byte[] buf = new byte[bufSize];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int count;
		try
		{
			while ((count = inputStream.read(buf)) != -1)
				baos.write(buf, 0, count);
		}
		catch (IOException err)
		{
			throw new RuntimeException("Could not load string from resource", err);
		}
		String ret;
		try
		{
			ret = baos.toString("UTF-8");
			return ret;
		}
		catch (UnsupportedEncodingException err)
		{
			throw new RuntimeException("Loading string from resource", err);
		}
	}

	/**
	 * Load any resource as a list of strings,
	 * with one string for each line in the file.
	 */
	public static List<String> stringsFromResource(String path)
	{
		return stringsFromResource(path, false);
	}
	
	/**
	 * @param trimLines If true, will trim whitespace from the lines.
	 */
	public static List<String> stringsFromResource(String path, boolean trimLines)
	{
		List<String> ret = new ArrayList<String>();
		String s = stringFromResource(path);
		// Splits on "\n" only, so "\r" stays on CRLF lines unless trimLines is set. Trailing empty
		// lines are dropped by String.split.
		String[] lines = s.split("\n");
		for (String line : lines)
		{
			if(trimLines)
				line = line.trim(); // Remove whitespace characters from each line
			ret.add(line);
		}
		
		return ret;
	}
}
