/*
 * Wraps one file inside a directory obtained from getDir, opens streams on it, deletes it, and
 * sniffs the XML encoding from the first bytes of any file. A TextFile built with a null directory
 * holds no file, and so does one after a successful deleteFile; createInputStream then returns
 * null. Failures are logged through Debug and reported as null or false rather than thrown.
 */
package symeto.dayplanning.files;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import symeto.dayplanning.common.Debug;

public class TextFile
{
	public TextFile(File dir, String filename)
	{
		if (dir != null)
		{
			file = new File(dir,filename);
			Debug.trace("TextFile path " + file.getAbsolutePath());
		}
		else file = null;
	}
	
	public File getFile() {return file;}
	public String getName() { return file.getName(); }
	
	/**
	 * Opening truncates any existing content, and a failure such as a missing directory is logged
	 * and gives null.
	 */
	public OutputStream createOutputStream()
	{
		try
		{
			return new FileOutputStream(file);
		}
		catch (Exception e)
		{
			Debug.error("TextFile createOutputStream Exception " + e.getLocalizedMessage());
			return null;
		}
	}
	
	public InputStream createInputStream()
	{
		if (file==null) return null;
		try
		{
			return new FileInputStream(file);
		}
		catch (Exception e)
		{
			Debug.error("TextFile createInputStream Exception " + e.getLocalizedMessage());
			return null;
		}
	}
	
	/**
	 * A failed delete returns false and keeps the reference; on success, or when no file was held,
	 * the reference is cleared.
	 */
	public boolean deleteFile()
	{
		try
		{
			if ((file != null) && (!file.delete())) return false;
			file = null;
			return true;
		}
		catch (Exception e)
		{
			Debug.error("TextFile deleteFile Exception " + e.getLocalizedMessage());
			return false;
		}
	}
	
	/**
	 * Makes a single read of at most maxlg bytes and needs at least 50 of them, otherwise null.
	 * The bytes are decoded with the platform default charset, then decoded again with the charset
	 * named by the encoding attribute when one is found.
	 */
	public static String getXmlFirstChars(File file, int maxlg)
	{
		// The stream is closed on every path, including the early returns below.
		try (InputStream iStream = new FileInputStream(file))
		{
		byte data[] = new byte[maxlg];
		int lg = iStream.read(data);
		final int LG_MIN = 50; 
			if (lg>=LG_MIN) {}
			else
			{
				Debug.error("TextFile getXmlFirstChars error lg<LG_MIN lg",lg);
				return null;
			}
		String str = new String(data);
		
			Debug.trace("TextFile getXmlFirstChars str : " + str);
			
			final String encodingDecl="encoding="; 
			int encodingIndex=str.indexOf(encodingDecl);
			// skip the declaration and its opening quote
			encodingIndex=encodingIndex+encodingDecl.length()+1;
			// When encoding= is absent, indexOf gives -1 and the sum is 9, which this test
			// rejects; for <?xml version="1.0" encoding="UTF-8"?> the match is at 20, index 30
			// lands on U, and the closing quote at 35 yields UTF-8.
			if (encodingIndex>16)
			{
				int indexEnd=str.indexOf('"',encodingIndex+1);
				Debug.trace("TextFile getXmlFirstChars initialize encodingIndex " + encodingIndex
						+ " endEncoding " + indexEnd);
				if (indexEnd>encodingIndex)
				{
					String encoding = str.substring(encodingIndex,indexEnd);
					Debug.trace("TextFile getXmlFirstChars initialize encoding " + encoding);
					// An unknown charset name throws here and ends in the catch, so the result is
					// null.
					return new String(data,encoding);
				}
			}
			else Debug.trace("TextFile getXmlFirstChars encodingIndex<=16 " + encodingIndex);
			return str;
		}
		catch (Exception e)
		{
			Debug.error("TextFile getXmlFirstChars File " + file.getName() + " Exception " + e.getLocalizedMessage());
			return null;
		}
	}
	
	/**
	 * Copies the named file into oStream in 2048-byte chunks and closes both streams, the caller's
	 * one included; any failure, opening the source included, returns false.
	 */
	static boolean copyToStream(String sourceFile,OutputStream oStream)
	{
		try
		{
			try (InputStream iStream = new FileInputStream(sourceFile)) 
			{
				try (oStream) 
				{
	
					byte[] buf = new byte[2048];
					while (true)
					{
						int nbRead = iStream.read(buf); 
						if (nbRead == -1) break;
						oStream.write(buf, 0, nbRead);
					}
					oStream.flush();
					return true;
				}
			}
		}
		catch (Exception e)
		{
	        Debug.error("TextFile copyToStream path " + sourceFile +
	        		" Exception " + e.getLocalizedMessage());
			return false;
		}
	}
	
	/**
	 * Mode 1 gives the app-specific external directory; any other mode gives a name folder under
	 * the public Downloads directory. The result is null when external storage is not mounted.
	 */
	public static File getDir(Context context, String name, int mode)
	{
		File dir = null; 
		try
		{
			if (checkMounted())
			{
				if (mode==1) dir = context.getExternalFilesDir(name);
				else
				{
					File publicDownload = Environment.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_DOWNLOADS);
					if (publicDownload != null)
					{
						// mkdirs and mkdir also return false when the folder already exists, so
						// their result is only traced.
						if (!publicDownload.mkdirs()) Debug.trace("TextFile getDir EXT PÜB master mkdirs false");
						dir = new File(publicDownload,name);
						if (!dir.mkdir()) Debug.trace("TextFile getDir EXT PUB dir mkdir false");
					}
					else Debug.trace("TextFile getDir EXT PUB master null");
				}
			}
	
			if (dir == null) Debug.error("TextFile GetDir Echec création directory " + name + " type ",mode);
			return dir;
		}
		catch (Exception e)
		{
			Debug.error("TextFile GetDir Exception " + e.getLocalizedMessage());
			return dir;
		}
	}
	
	/**
	 * True only for the read-write mounted state; read-only media count as unavailable.
	 */
	private static boolean checkMounted()
	{
        boolean mExternalStorageAvailable;
        String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED))
		{
			// We can read and write the media
			mExternalStorageAvailable = true;
		}
		else mExternalStorageAvailable = false;
		if (!mExternalStorageAvailable) Debug.trace("external memory unavailable");
		return mExternalStorageAvailable;
	}
	
   private File file;
}
