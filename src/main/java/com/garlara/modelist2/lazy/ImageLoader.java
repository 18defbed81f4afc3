/*
 * Loads bitmaps from the app's assets on one background thread and shows them in ImageViews, using
 * a memory cache to skip repeat decodes. DisplayImage records which asset each view last asked
 * for, then either sets the cached bitmap at once or shows a stub and pushes a request onto a
 * shared stack. The loader thread waits on that stack, pops the newest request, decodes and caches
 * it, and posts the bitmap to the UI thread only if the view still wants that asset. The stack is
 * the lock and wait/notify object between the two threads.
 */
package com.garlara.modelist2.lazy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.garlara.modelist2.R;

import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

public class ImageLoader {
    
    MemoryCache memoryCache=new MemoryCache();
    /**
     * Weak keys let discarded views drop out; the value is the latest asset each view requested,
     * read by the loader to skip stale results.
     */
    private Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    
    PhotosQueue photosQueue=new PhotosQueue();
    PhotosLoader photoLoaderThread=new PhotosLoader();
    
    Context context = null;
    
    public ImageLoader(Context c)
    {
        imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
        photoLoaderThread=new PhotosLoader();
        photosQueue=new PhotosQueue();
        // Below normal priority so decoding yields to the UI thread.
        photoLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
        context = c;
    }
    
    /**
     * Returns null when the asset cannot be opened or decoded; once opened, the stream is closed
     * even when decoding throws.
     */
    private Bitmap getBitmap(String filename){ 
        try { 
           InputStream is = context.getAssets().open(filename);  
           try {
               return  BitmapFactory.decodeStream(is);
           } finally {
               is.close();
           }
       }
       catch (OutOfMemoryError e) {  
    	   // The loader thread has no looper, so the toast is made and shown on the UI thread.
    	   new Handler(Looper.getMainLooper()).post(new Runnable() {
    		   public void run() {
    			   Toast.makeText(context, R.string.out_of_memory, Toast.LENGTH_SHORT).show();
    		   }
    	   });
       }
       catch (Exception e) {}
       
       return null;         
    }  
    
    
    public void DisplayImage(String url, Activity activity, ImageView imageView)
    { 
        // Recorded before the cache lookup so any in-flight load for an older asset on this view
        // is ignored when it finishes.
        imageViews.put(imageView, url); 
        Bitmap bitmap=memoryCache.get(url);          
           
        if(bitmap!=null)
        {
              imageView.setImageBitmap(bitmap);
        }              
        else
        {                
            Log.d("aa", "test");
            Log.d("aa", url);  
            queuePhoto(url, activity, imageView);
            imageView.setImageResource(R.drawable.stub);
        }
    }
        
    private void queuePhoto(String url, Activity activity, ImageView imageView)
    { 
            PhotoToLoad p=new PhotoToLoad(url, imageView);
            try
            {
	            // The thread is started on the first queued request only, since a Thread can be
	            // started just once.
	            if(photoLoaderThread.getState()==Thread.State.NEW)
	            {                
	            	photoLoaderThread.start(); 
	            }
	            synchronized (photosQueue.photosToLoad) { 
	                // Dropping older requests for this view keeps one pending load per view, so a
	                // recycled cell is not loaded twice.
	                photosQueue.Clean(imageView);
	                // A stack makes the most recently requested image load first.
	                photosQueue.photosToLoad.push(p);
	                photosQueue.photosToLoad.notifyAll();
	            } 
            }
            catch (Exception e){}
    } 
    
    public void clearCache() {
        memoryCache.clear();
    } 

    
    public void stopThread()
    {
            photoLoaderThread.interrupt();
    }
    
    //thread, loads images from the assets
    class PhotosLoader extends Thread {  
        public void run() {  
            boolean interrupt = false;   
            
            while(!interrupt) 
            {
                // Waits while empty; queuePhoto's notifyAll wakes it.
                if(photosQueue.photosToLoad.size()==0)
                        synchronized(photosQueue.photosToLoad){
                                try
                                {
                                	photosQueue.photosToLoad.wait();
                                }
                                catch (Exception e){}
                        }
                // A wake-up with nothing queued, such as an interrupt, ends the loop.
                if(photosQueue.photosToLoad.size()==0)
                        break;
                    
                PhotoToLoad photoToLoad;
                synchronized(photosQueue.photosToLoad){
                        photoToLoad=photosQueue.photosToLoad.pop();
                }
                
               
                Bitmap bmp; 
                String tag;
                try { 
                        bmp=getBitmap(photoToLoad.url); 	
                        memoryCache.put(photoToLoad.url, bmp);
                        tag=imageViews.get(photoToLoad.imageView);
                        if(tag==null)
                                return;
                }
                catch (Exception e){
                        return;
                } 
                // Only a view whose latest request is still this asset gets the bitmap; a view
                // recycled for another item is skipped.
                if(tag.equals(photoToLoad.url))
                {
                        BitmapDisplayer bd=new BitmapDisplayer(bmp, photoToLoad.imageView);
                        // The view's context must be an Activity, since the bitmap is set through
                        // runOnUiThread.
                        Activity a=(Activity)photoToLoad.imageView.getContext();
                        a.runOnUiThread(bd);
                }
                // Checked after each image, so stopThread ends the loop once the current load
                // finishes.
                interrupt = interrupted();
            }
        }
    }
    
    
    class PhotosQueue
    {
            private Stack<PhotoToLoad> photosToLoad=new Stack<PhotoToLoad>();

            public void Clean(ImageView image)
            {
                    for(int j=0 ;j<photosToLoad.size();){
                            if(photosToLoad.get(j).imageView==image)
                                    photosToLoad.remove(j);
                            else ++j;
                    }
            }
    }
    
    private class PhotoToLoad
    { 
        public String url; 
        public ImageView imageView;
        
        public PhotoToLoad(String u, ImageView i){ 
            url=u; 
            imageView=i;
        }
    }
    
    class BitmapDisplayer implements Runnable
    {
            Bitmap bitmap;
            ImageView imageView;
            public BitmapDisplayer(Bitmap b, ImageView i){
                bitmap=b;
                imageView=i;
            }
            
            //shows the bitmap in the view, or the stub if there is none
            public void run()
            { 

                if(bitmap!=null) 
                        imageView.setImageBitmap(bitmap);  
                else
                		imageView.setImageResource(R.drawable.stub);  
            }
    }
}
