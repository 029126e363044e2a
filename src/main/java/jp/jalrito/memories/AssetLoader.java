/*
 * Gives native code file-like access to APK assets. Each opened asset is read whole into a
 * ReadData entry keyed by the caller's id, then read, seeked and told through that id until
 * closed. Init must supply the activity before any asset call.
 */
package jp.jalrito.memories;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AssetLoader {

	Activity m_MyActivity;

	/**
	 * Unknown ids are ignored.
	 */
	public void AssetClose(int id)
	{
		ReadData buf = SerachBuffer(id);
		if (buf != null)
		{
			buf.buffer = null;
			buf.file = null;
			file_list.remove(buf);
		}
	}

	/**
	 * Streams the asset in 32 KB chunks and syncs to disk before closing. Errors are only printed
	 * in debug builds.
	 */
	public void AssetCopy(String file, String copypath)
	{
		InputStream inputStream = null;
	   
		try
		{
			inputStream = m_MyActivity.getAssets().open(file);
			FileOutputStream fos = new FileOutputStream(copypath);
			byte[] buffer = new byte[32 * 1024];  
			int readcnt = 0;

			while((readcnt = inputStream.read(buffer)) > -1)
			{
				fos.write(buffer, 0, readcnt);
			}
			fos.getFD().sync();    
			fos.close();

			inputStream.close();
		}
		catch(IOException e)
		{  
			if (DebugLog.isDebug)
			{
				e.printStackTrace();
			}
		}
	}

	public byte[] AssetFullRead(int id)
	{
		ReadData buf = SerachBuffer(id);
		return ((buf == null) ? null : buf.buffer);
	}

	/**
	 * For a ".png" request, the same name with ".pck" is tried first under the same id. If that
	 * fails, its entry is removed and the png is loaded. Returns -1 on failure, or else the id.
	 */
	public int AssetOpen(String file, int id)
	{
		DebugLog.v("AssetOpen", "File:" + file);
		if (file.endsWith(".png"))
		{
			int num = AssetOpen(file.substring(0, file.length() - 4)+".pck", id);
			if (num >= 0)
			{
				return num;
			}
		}
	   
		// The entry is added before reading so a failed read must remove it again.
		ReadData buf = CreateNewBuffer(id);
	   
		InputStream inputStream = null;
		try
		{
			inputStream = m_MyActivity.getAssets().open(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[32 * 1024];
			int readcnt = 0;

			while((readcnt = inputStream.read(buffer)) > -1)
			{
				bos.write(buffer, 0, readcnt);
			}

			buf.buffer = bos.toByteArray();
			buf.file = file;

			inputStream.close();
		}
		catch(IOException e)
		{
			if (DebugLog.isDebug)
			{
				e.printStackTrace();
			}
			file_list.remove(buf);
			return -1;
		}
		buf.pos = 0;

		return buf.id;
	}

	/**
	 * Size is clamped to what remains. Example: length 100, pos 90, size 20 gives 10 bytes and pos
	 * 100; a read at the end returns an empty array.
	 */
	public byte[] AssetRead(int id, int size)
	{
		ReadData buf = SerachBuffer(id);
		if (buf == null)
		{
			return null;
		}
		if (buf.pos + size > buf.buffer.length)
		{
			size = buf.buffer.length - buf.pos;
		}
		byte[] read = new byte[size];
		System.arraycopy(buf.buffer, buf.pos, read, 0, size);
	   
		buf.pos += size;
		return read;
	}

	/**
	 * whence 0/1/2 sets, adds to, or offsets from the end, then pos is clamped to 0..length.
	 * Example: length 100, whence 2, offset 5 gives 105, clamped to 100. Other whence values only
	 * clamp.
	 */
	public int AssetSeek(int id, int offset, int whence)
	{
		ReadData buf = SerachBuffer(id);
		if (buf == null)
		{
			return -1;
		}

		int bufsize = buf.buffer.length;
		if (whence == 0)
		{
			buf.pos = offset;
		}
		else if (whence == 1)
		{		  
			buf.pos += offset;
		}
		else if (whence == 2)
		{
			buf.pos = bufsize + offset;
		}
		
		if (buf.pos > bufsize)
		{
			buf.pos = bufsize;
		}
		else if (buf.pos < 0)
		{
			buf.pos = 0;
		}
		return buf.pos;
	}
   
	/**
	 * Returns 1 if the asset can be opened, else 0.
	 */
	public int IsAssetFile(String file)
	{
		boolean flag = false;
		try
		{
			InputStream inputStream = m_MyActivity.getAssets().open(file);
			inputStream.close();
			flag = true;
		}
		catch(IOException e)
		{
		}
	   
		return (flag ? 1 : 0);
	}
	
	public boolean IsFile(String file)
	{
		boolean flag = false;
		try
		{
			FileInputStream inputStream = new FileInputStream (file);
			inputStream.close();
			flag = true;
		}
		catch(IOException e)
		{
		}
	   
		return flag;
	}

	public void Init(Activity activity)
	{
		m_MyActivity = activity;
	}

	public void Term()
	{
		for (int i = 0; i < file_list.size(); i++)
		{
			ReadData buf = file_list.get(i);
			buf.buffer = null;
			buf.file = null;
		}
		file_list.clear();
	}

	/**
	 * Writes, fsyncs and deletes a 4-byte file in MainActivity.LocalDocuments_Path.
	 */
	public static void AssetFlush()
	{
		try
		{
			String temp_file = MainActivity.LocalDocuments_Path + "/" + "dummy.txt";
			FileOutputStream os = new FileOutputStream(temp_file);
			byte[] data = new byte[4];
			os.write(data, 0, data.length);
			os.getFD().sync();
			os.close();
			File file = new File(temp_file);
			file.delete();
		}
		catch (IOException e)
		{
			if (DebugLog.isDebug)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unknown ids report position 0.
	 */
	public int AssetTell(int id)
	{
		ReadData buf = SerachBuffer(id);
		return ((buf == null) ? 0 : buf.pos);
	}

	/**
	 * Duplicate ids are not checked; SerachBuffer returns the earliest entry, so a later duplicate
	 * stays hidden until the earlier one is closed.
	 */
	protected ReadData CreateNewBuffer(int id)
	{
	   
		ReadData buf = new ReadData();
		buf.id = id;
		file_list.add(buf);
	   
		return buf;
	}

	List<ReadData> file_list = new ArrayList<ReadData>();

	class ReadData
	{
	  	public int id = 0;
		public int pos = 0;
		public byte[] buffer = null;
		public String file = null;
	}   

	protected ReadData SerachBuffer(int id)
	{
		ReadData buf = null;
		for (int i = 0; i < file_list.size(); i++)
		{
			if (file_list.get(i).id == id)
			{
				buf = file_list.get(i);
				break;
			}
		}

		return buf;	
	}

}
