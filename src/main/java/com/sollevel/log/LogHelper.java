package com.sollevel.log;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the SDK's log files (the app_LOG folder) to the app's external files folder, logs/, where
 * the user can reach them.
 */
public class LogHelper
{
	/** @return true when every log file was copied. */
	public static boolean extractLogs(Context context)
	{
		File[] logs = context.getDir("LOG", Context.MODE_PRIVATE).listFiles();
		File external = context.getExternalFilesDir(null);
		if (logs == null || external == null)
			return false;
		File dest = new File(external, "logs");
		dest.mkdirs();
		boolean ok = true;
		for (File log : logs)
		{
			if (!log.isFile())
				continue;
			try (InputStream in = new FileInputStream(log); OutputStream out = new FileOutputStream(new File(dest, log.getName())))
			{
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
			}
			catch (IOException e)
			{
				ok = false;
			}
		}
		return ok;
	}
}
