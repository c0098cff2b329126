/*
 * Lazily created singleton that serialises objects into files and manages them. SaveInCache picks
 * the location from the file extension and the SaveSD flag. ReadCache, IsCached and the delete
 * methods look in the external cache directory when SaveSD is set, and in the app's internal cache
 * directory otherwise. SaveSD should therefore be set before files are written or read. Most IO
 * failures are caught: ReadCache returns null, the partial and single-file deletes do nothing, and
 * DeleteCache returns false.
 */
package com.garsatec.Utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Date;

public class CacheHandler {
	private static CacheHandler instance;
	private boolean SaveSD = false;	
	
	public static CacheHandler getInstance()
	{
		if(instance == null)
		{
			instance = new CacheHandler();
		}
		return instance;
	}
	
	public void setSaveSD(boolean pSaveSD)
	{
		this.SaveSD = pSaveSD;
	}
	
	public boolean isSaveSD() {
		return SaveSD;
	}
	
	public void SaveInCacheSD(Object object, String filename, Context c) {
		ObjectOutput out = null;
        try { 
          // The directory comes from Utilities.GetExternalCacheDir.
          FileOutputStream f = new FileOutputStream(new File(Utilities.GetExternalCacheDir(c), filename));
          out = new ObjectOutputStream(f);  
          out.writeObject(object);
          out.close(); 
        }
        catch(IOException ex) { }
        finally { if (out!=null) try { out.close(); } catch(IOException e) { e.printStackTrace(); } }        
	}
	
	public void SaveInCacheInternal(Object object, String filename, Context c) {
		ObjectOutput out = null;
	    try 
		{ 
	      FileOutputStream fOut =  new FileOutputStream(new File(c.getCacheDir(), filename));
	      out = new ObjectOutputStream(fOut);
	      out.writeObject(object);
	      out.close(); 
	     }
	     catch(IOException ex) { }
	     finally { if (out!=null) try { out.close(); } catch (IOException e) { e.printStackTrace(); } }
	        
	}	

    public void SaveInCacheTelf(Object object, String filename, Context c) {
    	ObjectOutput out = null;
	        try 
	        { 
	          // openFileOutput writes to the app's private files directory, not a cache directory.
	          // ReadCache, IsCached and the delete methods do not look there.
	          FileOutputStream fOut = c.openFileOutput(filename, Context.MODE_PRIVATE);
	          out = new ObjectOutputStream(fOut);
	          out.writeObject(object);
	          out.close(); 
	         }
	         catch(IOException ex) { }	            
	         finally { if (out!=null) try { out.close(); } catch(IOException e) { e.printStackTrace(); } }
	}

	public void SaveInCache(Object object, String filename, Context c) {
		Boolean ServerCache = false;
		
		// The extension is taken from the last 3 or 4 characters. A name shorter than 4 characters
		// throws StringIndexOutOfBoundsException.
		if (filename.substring(filename.length()-4).equals(".sug") 		|| 
		    filename.substring(filename.length()-4).equals(".srv") 		|| 
			filename.substring(filename.length()-4).equals(".ser") 		|| 
			filename.substring(filename.length()-4).equals(".jpg") 		||
			filename.substring(filename.length()-4).equals(".rss") 		|| 
			filename.substring(filename.length()-3).equals(".fs")  		|| 
			filename.substring(filename.length()-4).equals(".png"))
		{
			ServerCache = true;
		}
	    

		// For example, "a.png" goes to external storage when SaveSD is on and to the internal
		// cache when it is off. "x.alr" always goes to the files directory, and any other
		// extension goes to the internal cache.
		if (this.isSaveSD() && ServerCache) 
		{
			SaveInCacheSD(object,filename,c);
		} 
		else if (filename.substring(filename.length()-4).equals(".alr"))
		{
			SaveInCacheTelf(object,filename,c);
		}
		else
		{
			SaveInCacheInternal(object,filename,c);
		}

	}
		
	
	/**
	 * Deserialises the file and returns its toString(), so a non-String object comes back in its
	 * string form. The method returns null on any IO or class-loading error.
	 */
	public String ReadCache(String filename,Context c) {
		String obj = null;
		
		InputStream obj_is = null;
		
		try {
			 if (this.isSaveSD())
			 {
				 obj_is = new FileInputStream(new File(Utilities.GetExternalCacheDir(c).getPath(), filename));
			 }
			 else
			 {
				 obj_is = new FileInputStream(new File(c.getCacheDir().getPath(), filename));
			 }
	         
			 
	         ObjectInputStream in = new ObjectInputStream(obj_is); 
	         obj = in.readObject().toString();
	         in.close();
	        
		} catch (IOException e) {
			try {
				if (obj_is != null)
					obj_is.close();
			} catch (IOException e1) {
			}
		} catch (ClassNotFoundException e) {
			try {
				obj_is.close();
			} catch (IOException e1) {
			}} 
	
		return obj;
	}
	
	
	public boolean IsCached(String key,Context c) {
		File f;
		
		if (this.isSaveSD()) 
		{
			f = new File(Utilities.GetExternalCacheDir(c).getPath() + "/"+ key);
		}
		else
		{
			f = new File(c.getCacheDir().getPath() + "/"+key);
		}
		
		return f.exists();
	}
	
	/**
	 * Deletes only files ending in .ser, .rss, .fs or .png, so .sug, .srv and .jpg files stay. A
	 * file name shorter than 4 characters, or a directory that cannot be listed, throws. That
	 * exception is caught, ends the loop and makes the method return false.
	 */
	public boolean DeleteCache(Context c)
	{
		try
		{
			File[] list;
			if (this.isSaveSD())
			{
				 list = Utilities.GetExternalCacheDir(c).listFiles();
			}
			else 
			{
				 list = c.getCacheDir().listFiles();
			}
			
			for (int i = 0; i < list.length; i++) 
			{				
				int longitud = list[i].getName().length();
				
				String nombre = list[i].getName();
				if (nombre.substring(longitud-4).equals(".ser") 
						|| nombre.substring(longitud-4).equals(".rss") 
						|| nombre.substring(longitud-3).equals(".fs")
						|| nombre.substring(longitud-4).equals(".png")
				)
				{
					list[i].delete();
				}
			} 
			return true;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
	}
	
	public void DeleteCacheParcial(Context c)
	{
		try
		{
			File[] list;
			if (this.isSaveSD())
			{
				 list = Utilities.GetExternalCacheDir(c).listFiles();
			}
			else 
			{
				 list = c.getCacheDir().listFiles();
			}
			
			for (int i = 0; i < list.length; i++) 
			{				
				int longitud = list[i].getName().length();
				
				String nombre = list[i].getName();
				if (nombre.substring(longitud-4).equals(".ser") 
						|| nombre.substring(longitud-4).equals(".rss") 
						|| nombre.substring(longitud-3).equals(".fs")
						|| nombre.substring(longitud-4).equals(".png")
				)
				{
					Date currentTime = new Date();
				    // Age is computed in whole hours with integer division, and a file is deleted
				    // only when this exceeds 2. For example, a file 179 minutes old gives 10740 s,
				    // which is 2 h, so it is kept.
				    long segundos = (currentTime.getTime()-list[i].lastModified())/1000;
				    long horas = segundos/3600;

					if(horas > 2)
				    {
					    list[i].delete();
				    }
				}
			} 
			
		} 
		catch (Exception e) {} 
	}

	
	public void DeleteCacheFile(Context c,String file) 
	{
		try
		{
			File[] list;
			if (this.isSaveSD()) 
			{
				 list = Utilities.GetExternalCacheDir(c).listFiles();
			}
			else
			{
				 list = c.getCacheDir().listFiles();
			}
			
			for (int i = 0; i < list.length; i++) 
			{				
				String nombre = list[i].getName();
				// The name must match exactly; the files directory used for .alr files is not
				// searched.
				if (nombre.equals(file)
				)
				{
					list[i].delete();
				}
			} 
		}
		catch (Exception e){} 
	}
	
	/**
	 * Counts entries whose names contain name as a substring. Returns -1 on any exception, e.g.
	 * when path is not a listable directory and listFiles returns null.
	 */
	public int CountFilesByName(Context c, String path, String name)
	{
		int count = 0;
		int i;		
		try {
			
			File f = new File(path);
			File[] list = f.listFiles();
			
			for (i=0;i<list.length;i++)
			{
				String nombre = list[i].getName();
				if(nombre.indexOf(name) > -1)
				{
					count++;
				}
			}
			return count;
		} 
		catch (Exception e) 
		{
			return -1;
		} 
	}
}
