/*
 * Maps URLs to files in a cache directory and can empty that directory. getFile names each file
 * after url.hashCode() in decimal, for example "-12345". The same URL therefore always gets the
 * same file, and two URLs with equal hash codes share one file. clear deletes only the direct
 * entries of the directory.
 */
package com.drarenex;

import android.content.Context;

import java.io.File;

public class FileCache {
	
	private File cacheDir;
	
	
	
	public FileCache(Context context){
		
		System.out.println("iside FileCache1");
		// Find the dir to save cached images 
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
			cacheDir = new File(android.os.Environment.getExternalStorageDirectory(),"TempImages");
		else
		{
			System.out.println("iside FileCache1 else");
			
		}
		// This runs whatever the storage check found, so cacheDir always ends up as the context's
		// internal cache directory.
		cacheDir = context.getCacheDir();
		System.out.println("iside FileCache1 else cacheDir="+cacheDir);
		if (!cacheDir.exists())
			cacheDir.mkdirs();
}

	public File getFile(String url){
    	System.out.println("iside getFile="+url);
        //Identify images by hashcode.
        String filename=String.valueOf(url.hashCode());
        System.out.println("iside getFile4444444444444444444");
        
         File f = new File(cacheDir, filename);
         System.out.println("iside f="+f);
         return f;
        
    }
    
    public void clear(){
    	System.out.println("iside clear");
        File[] files=cacheDir.listFiles();
        // listFiles returns null when the directory cannot be read, and clear then does nothing.
        if(files==null)
            return;
        for(File f:files)
            f.delete();
    }


	
}
