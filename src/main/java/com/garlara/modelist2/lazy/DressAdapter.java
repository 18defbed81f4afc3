/*
 * Feeds a grid with square dress thumbnails for one category chosen by type, numbering items from
 * count down to 1. Each getView reuses or creates an OverlayImageView and sets the download icon
 * on it when the numbered PNG is absent from the app's Downloads folder on external storage. It
 * then hands the matching asset JPG to the shared ImageLoader, which shows a stub until the bitmap
 * is decoded.
 */
package com.garlara.modelist2.lazy;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.garlara.modelist2.R;

import java.io.File;

public class DressAdapter extends BaseAdapter {
	private Context mContext;
	private Activity activity;
	int count = 0;
	

	int maxNew = 0;
	int minNew = 0;
	int cellSize = 100;
	int type = 1;
	
    /**
     * Static, so each new adapter replaces the loader that every DressAdapter instance then uses.
     */
    public static ImageLoader imageLoader; 


	public DressAdapter(Activity a, Context c, int _type, int _count) {
	    mContext = c;	
	    activity = a;
	    imageLoader=new ImageLoader(activity.getApplicationContext());
	    // Loads the shared overlay icons before any cell is drawn.
	    OverlayImageView.Init(mContext);
	    
	    type = _type;
	    count = _count;	    
	    
        // Cells are half the shorter screen side less 15 pixels, e.g. 1080x1920 gives 540 - 15 =
        // 525.
        cellSize = Math.min(mContext.getResources().getDisplayMetrics().widthPixels, mContext.getResources().getDisplayMetrics().heightPixels);
        cellSize = cellSize / 2;
        cellSize = cellSize - 15;	
        
	}

	public int getCount() {
		return count;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		// Every position reports the category type as its id.
		return type;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		OverlayImageView imageView;

		if (convertView == null) { 
			imageView = new OverlayImageView(mContext, null);
			imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
			imageView.setPadding(10, 10, 10, 10);
		} else {
			imageView = (OverlayImageView) convertView;
		} 
		

        String downloadFolder = ""; 
        
        switch(type)
        {
        case 1: downloadFolder = "Dress" + File.separator + "Night";break;
        case 2: downloadFolder = "Dress" + File.separator + "Daily"; break;
        case 3: downloadFolder = "Dress" + File.separator + "Wedding"; break;
        case 4: downloadFolder = "Dress" + File.separator + "Mens"; break;
        default: downloadFolder = "Dress" + File.separator + "Daily"; break;
        }
    	
        // Items are numbered in reverse: with count 20, position 0 looks for 20.png and position
        // 19 for 1.png.
        String filePath = Environment.getExternalStorageDirectory() + File.separator + mContext.getString(R.string.folder_name) + File.separator + "Downloads" + File.separator + downloadFolder + File.separator +  (count-position)+".png";
        imageView.setSize(cellSize);
        File f = new File(filePath);
        
        // A missing local file sets the checked flag, which makes the view draw the download icon.
        if(f.exists())
        	imageView.setCheckedFlag(false);
        else imageView.setCheckedFlag(true);
   
        imageView.setNewFlag(false);  
       
        String filename = ""; 
        
        switch(type)
        {
        case 1: filename = "dress" + File.separator + "night/"+ (count-position)+".jpg";break;
        case 2: filename = "dress" + File.separator + "daily/"+ (count-position)+".jpg"; break;
        case 3: filename = "dress" + File.separator + "wedding/"+ (count-position)+".jpg"; break;
        case 4: filename = "dress" + File.separator + "mens/"+ (count-position)+".jpg"; break;
        default: filename = "dress" + File.separator + "daily/"+ (count-position)+".jpg"; break;
        }
       
        
        imageLoader.DisplayImage(filename, activity, imageView);
		return imageView;
	}

}
