/*
 * Reads and writes whole UTF-8 text files in the app's private storage. Each stream is closed in a
 * finally block, so it is released even when reading or writing throws. readAll is also used by
 * RestClient for response bodies and by TooltipsListFragment for the raw resource.
 */
package com.valtevex.appcore;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text files in the app's private file area. Failures give "" or false, never an exception.
 */
public class MyIO
{
	public static String fileToString(Context context, String fileName)
	{
		try
		{
			InputStream in = context.openFileInput(fileName);
			try
			{
				return readAll(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			// A missing file raises FileNotFoundException, which is an IOException, so it reads as
			// "" like any other failure.
			return "";
		}
	}

	public static boolean writeStringToFile(Context context, String fileName, String content)
	{
		try
		{
			// MODE_PRIVATE replaces any existing content; it does not append.
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try
			{
				out.write(content.getBytes("UTF-8"));
			}
			finally
			{
				out.close();
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public static boolean fileExistsInContext(Context context, String fileName)
	{
		return context.getFileStreamPath(fileName).exists();
	}

	/** Reads a stream to its end as UTF-8 text. */
	public static String readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		// Copies up to 4096 bytes at a time until read signals the end of the stream.
		while ((n = in.read(chunk)) > 0)
			buf.write(chunk, 0, n);
		// The bytes are decoded once, all together, so a multi-byte character split across two
		// chunks still decodes correctly.
		return buf.toString("UTF-8");
	}
}
