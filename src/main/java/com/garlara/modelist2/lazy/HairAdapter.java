/*
 * Feeds a grid with square hair thumbnails for one of five categories chosen by type, counting
 * items down from count to 1. For each cell it reuses or builds an OverlayImageView and flags it
 * for the download icon when the numbered PNG is absent under the app's Downloads folder on
 * external storage. It then asks the shared ImageLoader to load the asset JPG, which appears as a
 * stub until decoded.
 */
package com.garlara.modelist2.lazy;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.garlara.modelist2.R;

import java.io.File;

public class HairAdapter extends BaseAdapter {


	private Context mContext;
	private Activity activity;
	int count = 0;

	int maxNew = 0;
	int minNew = 0;
	int cellSize = 100;
	int type = 1;

	
    /**
     * Static and replaced by each constructor, so all HairAdapter instances use the loader made
     * last.
     */
    public static ImageLoader imageLoader; 
	
	public HairAdapter(Activity a, Context c, int _type, int _count) {
	    mContext = c;	
	    activity = a;
	    imageLoader=new ImageLoader(activity.getApplicationContext());
	    OverlayImageView.Init(mContext);
	    type = _type;
	    count = _count;	    
	    
        // Half the shorter screen side less 15, e.g. a 720x1280 screen gives 360 - 15 = 345
        // pixels.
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
		return type;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		OverlayImageView imageView;

		// Recycled views keep their size and padding, so only new ones get them set.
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
        case 1: downloadFolder = "Hair" + File.separator + "Black";break;
        case 2: downloadFolder = "Hair" + File.separator + "Blonde"; break;
        case 3: downloadFolder = "Hair" + File.separator + "Brunette"; break;
        case 4: downloadFolder = "Hair" + File.separator + "Red"; break;
        case 5: downloadFolder = "Hair" + File.separator + "Mens"; break;
        default: downloadFolder = "Hair" + File.separator + "Blonde"; break;
        }
    	
        // With count 12, position 0 checks 12.png and position 11 checks 1.png.
        String filePath = Environment.getExternalStorageDirectory() + File.separator + mContext.getString(R.string.folder_name) + File.separator + "Downloads"+ File.separator + downloadFolder + File.separator +  (count-position)+".png";
        imageView.setSize(cellSize);
        File f = new File(filePath);
        
        // An existing file clears the checked flag so no download icon is drawn; a missing one
        // sets it.
        if(f.exists())
        {
        	Log.v("exist", filePath);
        	imageView.setCheckedFlag(false);
		}        
        else imageView.setCheckedFlag(true);
   
        imageView.setNewFlag(false);
        
        
        
        String filename = ""; 
        
        switch(type)
        {
        // Asset names carry a color prefix, e.g. type 1 at number 12 gives hair/black/bk12.jpg.
        case 1: filename = "hair/black/bk"+ (count-position)+".jpg";break;
        case 2: filename = "hair/blonde/bl"+ (count-position)+".jpg"; break;
        case 3: filename = "hair/brunette/br"+ (count-position)+".jpg"; break;
        case 4: filename = "hair/red/rd"+ (count-position)+".jpg"; break;
        case 5: filename = "hair/mens/mn"+ (count-position)+".jpg"; break;
        default: filename = "hair/blonde/bl"+ (count-position)+".jpg"; break;
        }
       
        
        imageLoader.DisplayImage(filename, activity, imageView);  
 
		return imageView;
	}
}
