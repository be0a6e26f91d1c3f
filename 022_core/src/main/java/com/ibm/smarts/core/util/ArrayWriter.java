package com.ibm.smarts.core.util;

import com.ibm.smarts.core.exceptions.InternalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ArrayWriter
{
	public final String path;
	
	public ArrayWriter(String path)
	{
		this.path = path;
	}
	
	/**
	 * Is there a file at the path?
	 */
	public boolean fileExists()
	{
		File f = new File(path);
		return f.exists();
	}
	
	private void ensureFolderExists()
	{
		File f = new File(path);
		File d = f.getParentFile();
		if (d != null && !d.exists())
			d.mkdirs();
	}
	
	/**
	 * Writes a *square* block of double's to the file,
	 * buffering the values before each call to FileOutputStream.write().
	 * This assumes that the values matrix is square,
	 * i.e. all values[i].length's are the same.
	 */
	public void writeDoubleArray(double[][] values)
	{
		ensureFolderExists();
		
		try (FileOutputStream fos = new FileOutputStream(path))
		{
			// write 1000 doubles (8000 bytes) at a time.
			final int bufferSizeMax = 1000;
			
			// Eight bytes per double; ByteBuffer writes them big-endian by default.
			final byte[] buffer = new byte[bufferSizeMax * 8];
			int bufferSize = 0;
			// the buffer doesn't include any metadata: type, dimensions, checksum, etc.
			
			ByteBuffer bb = ByteBuffer.wrap(buffer);
			// mark the start so reset() rewinds the buffer after each write
			bb.mark();
			
			final int size1 = values.length;
			if (size1 > 0)
			{
				// Every row is assumed to have row 0's width; a shorter row throws, and extra
				// columns in a longer row are silently dropped.
				final int size2 = values[0].length;
				for (int i = 0; i < size1; i++)
					for (int j = 0; j < size2; j++)
					{
						final double value = values[i][j];
						bb.putDouble(value);
						bufferSize++;
						if (bufferSize >= bufferSizeMax)
						{
							// write it all at once
							fos.write(buffer);
							bb.reset();
							bufferSize = 0;
						}
					}

				if (bufferSize > 0)
				{
					// Flushes the partial tail; writing nothing for an empty matrix leaves an
					// empty file.
					fos.write(buffer, 0, bufferSize * 8);
				}
			}
		}
		catch (IOException err)
		{
			err.printStackTrace();
			throw new InternalException(err, "Writing double array to " + path);
		}
	}

	/**
	 * Reads a *square* block of double's from a file.
	 * This is a symmetric pair to writeDoubleArray().
	 * Use verifyEqual() to test that the round trip took place
	 * successfully.
	 */
	public void readDoubleArray(double[][] output)
	{
		// The folder is created even on read, so a missing file still fails at the FileInputStream
		// below.
		ensureFolderExists();

		File f = new File(path);
		try
		{
			FileInputStream fis = new FileInputStream(f);
			try
			{
				// same buffer size as writeDoubleArray().
				final int bufferSizeMax = 1000;
				final byte[] buffer = new byte[bufferSizeMax * 8];
				int bufferIdx = 0;
				int bufferIdxMax = 0;
				ByteBuffer bb = ByteBuffer.wrap(buffer);
				// The file has no header, so output must be preallocated with the written
				// dimensions.
				final int size1 = output.length;
				if (size1 > 0)
				{
					final int size2 = output[0].length;
					for (int i = 0; i < size1; i++)
						for (int j = 0; j < size2; j++)
						{
							if (bufferIdx >= bufferIdxMax)
							{
								// read into the buffer
								bufferIdx = 0;
								int count = fis.read(buffer);
								// A short read that is not a multiple of 8 drops the trailing
								// partial double, which misaligns the values that follow.
								bufferIdxMax = (count / 8);
								// count=-1 when we've hit the end of the file.
								bb = ByteBuffer.wrap(buffer, 0, count);
							}
							
							double d = bb.getDouble();
							output[i][j] = d;
							bufferIdx++;
						}
				}
			}
			catch (Throwable err)
			{
				err.printStackTrace();
				throw new InternalException(err, "Reading double array at " + path);
			}
			finally
			{
				// a failure to close is only reported on standard error
				if (fis != null)
				{
					try {
						fis.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		catch (FileNotFoundException err)
		{
			throw new InternalException(err, "Reading double array at " + path + " (use fileExists() first)");
		}
	}

	/**
	 * Tests some values in two matrices.
	 * IF ANY VALUE DIFFERS, THROWS AN EXCEPTION.
	 */
	public static void verifyEqual(double[][] left, double[][] right)
	{
		if (left == null || right == null)
			throw new IllegalArgumentException("Missing left or right array");
		
		if (left.length != right.length)
			throw new IllegalArgumentException("Arrays not same size: left=" + left.length + " right=" + right.length);

		// check the right matrix is the same "width"
		final int leftWidth = left.length == 0? 0 : left[0].length;
		final int rightWidth = right.length == 0? 0 : right[0].length;
		if (leftWidth != rightWidth)
			throw new IllegalArgumentException("Arrays not same width: left=" + leftWidth + " right=" + rightWidth);

		final int size1 = left.length;
		if (size1 > 0)
		{
			final int size2 = left[0].length;
			for (int i = 0; i < size1; i++)
				for (int j = 0; j < size2; j++)
				{
					final double leftValue = left[i][j];
					final double rightValue = right[i][j];
					// Uses !=, so NaN never equals NaN and a NaN that made the round trip still
					// fails.
					if (leftValue != rightValue)
						throw new RuntimeException("Unequals values at i=" + i + " j=" + j + ": " + leftValue + " vs " + rightValue);
				}
		}
	}
}
