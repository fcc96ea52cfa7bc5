package com.sollevel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * iPassFile extends File class. It provides additional methods, such copying a file or directory
 */
public class iPassFile extends File
{
	/**
	 * Constructs a File instance
	 */
	public iPassFile(String path)
	{
		super(path);
	}

	/**
	 * Copy a file instance to this file
	 * @throws Exception
	 */
	public boolean copyFile(File src) throws Exception
	{
		// Overwrites this file. Read or write errors propagate to the caller, and both streams are
		// closed in all cases.
		boolean res = false;
		
		InputStream is = null;
		OutputStream os = null;
		try
		{
			is = new FileInputStream(src);
			os = new FileOutputStream(this);
			
			byte [] buf = new byte[4096];
			
			while (true)
			{
				int count = is.read(buf);
				// read returns -1 at end of stream, which ends the loop.
				if (count <= 0)
					break;
				os.write(buf, 0, count);
			}
		}
		finally
		{
			if (os != null)
				os.close();
			if (is != null)
				is.close();
		}
		return res;
	}
	
	/**
	 * Copy all files from src directory to this directory
	 * @throws Exception
	 */
	public boolean copyDir(File srcDir) throws Exception
	{
		boolean res = true;
		// Creates the target directory, including its parents, before any child is copied.
		this.mkdirs();
		
		// srcDir must be an existing, readable directory; listFiles returns null otherwise.
		File[] srcFileList = srcDir.listFiles();
		for (File srcFile : srcFileList)
		{
			if (srcFile.isDirectory())
			{
				String path = this.getAbsolutePath() + "/" + srcFile.getName();
				iPassFile subDir = new iPassFile(path);
				if (!subDir.copyDir(srcFile))
					Log.e("iPassFile", new Object[]{"Failed to copy sub directory"});
			}
			else
			{
				iPassFile destFile = new iPassFile(this.getAbsolutePath() + "/" + srcFile.getName());
				// An exception here propagates and stops the copy, leaving the remaining files
				// uncopied.
				destFile.copyFile(srcFile);
			}
		}
		
		return res;
	}
	
	/**
	 * Recursively deleting directory and subdirectories (if any).
	 */
	@Override
	public boolean delete()
	{
		// A path that does not exist returns true without touching anything.
		boolean res = true;
		
		if (isFile())
		{
			res = super.delete();
		}
		else if (isDirectory())
		{
			// Children go first because File.delete cannot remove a non-empty directory; a child's
			// failure is not reported, only the final result.
			File[] files = listFiles();
			for (File file : files)
			{
				if (file.isFile())
				{
					file.delete();
				}
				else if (file.isDirectory())
				{
					File subDir = new iPassFile(file.getAbsolutePath());
					subDir.delete();
				}
			}
			res = super.delete();
		}
	
		return res;
	}
}
