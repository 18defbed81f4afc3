/*
 * Shows dress thumbnails in four swipeable grid pages and, when one is tapped, loads the matching
 * full-size asset into MainActivity's static image view and closes. onCreate fills the tab titles,
 * builds one grid per title and hands the pages to a ViewPager with a title indicator. A tap goes
 * through the one shared click listener, which stores the category and index in fields that
 * returnResult then reads, so both must be set before returnResult runs. If an image URI came with
 * the launching intent, it is decoded and set as the frame before the dress.
 */
package com.garlara.modelist2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.garlara.modelist2.lazy.DressAdapter;
import com.garlara.modelist2.pager.TitlePageIndicator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ChooseDressActivity extends Activity {

	private ProgressDialog mDownloadProgressDialog;
	private int selected;
	private int type;
	/**
	 * Static, so every instance shares it, and it keeps its last value when a later launch carries
	 * no extras; returnResult reads it to decide whether to replace the frame.
	 */
	public static Uri mImageCaptureUri = null;
	
	private DressPagerAdapter dressPagerAdapter;

	/**
	 * Tab titles in page order; the array is final but its entries are rewritten in each onCreate,
	 * and its length sets how many grid pages the loop below builds.
	 */
	public static final String DRESS_CONTENT[] = new String[4];
	
	 /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_choose_dress);
		
		DRESS_CONTENT[0] = getString(R.string.mens_tab);
		DRESS_CONTENT[1] = getString(R.string.daily_tab);
		DRESS_CONTENT[2] = getString(R.string.wedding_tab);
		DRESS_CONTENT[3] = getString(R.string.night_tab);
		
		mDownloadProgressDialog = new ProgressDialog(this);
		mDownloadProgressDialog.setMessage(getString(R.string.downloading));
		mDownloadProgressDialog.setIndeterminate(false);
		mDownloadProgressDialog.setMax(100);
		mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadProgressDialog.setCancelable(true);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
		    // The URI comes from EXTRA_STREAM; with no extras at all, the static field is left as
		    // it was.
		    mImageCaptureUri = (Uri) extras.get(Intent.EXTRA_STREAM);
		}

       LayoutInflater inflater = LayoutInflater.from(this);
       
       ArrayList<View> dress_frames = new ArrayList<View>();
       DressAdapter adapter;
      // One page per title; the third adapter argument is 4, 2, 3 and 1 for the mens, daily,
      // wedding and night tabs, and the last is that category's item count from resources.
      for(int i = 0; i < DRESS_CONTENT.length ; i++ ){
    	  View namedView = inflater.inflate(R.layout.view_choose, null);
          GridView g;
          g = (GridView)namedView.findViewById(R.id.picGrid);
          if(i==0) {
        	  adapter = new DressAdapter(this, this, 4, getResources().getInteger(R.integer.men_count));
          } else if(i==1) {
        	  adapter = new DressAdapter(this, this, 2, getResources().getInteger(R.integer.daily_count));
          } else if(i==2) {
        	  adapter = new DressAdapter(this, this, 3, getResources().getInteger(R.integer.wedding_count));
          } else {
        	  adapter = new DressAdapter(this, this, 1, getResources().getInteger(R.integer.night_count));
          }
          g.setAdapter(adapter);
          
          // All grids share one listener, which tells the categories apart by item id only, not by
          // which grid was tapped.
          g.setOnItemClickListener(list);
          dress_frames.add(namedView);
      }
      
      dressPagerAdapter = new DressPagerAdapter(dress_frames);

      ViewPager pager2 = (ViewPager)findViewById(R.id.pager2);
      pager2.setAdapter(dressPagerAdapter);
      // Opens on page 1, the daily tab, and the indicator is set to the same index so title and
      // page agree.
      pager2.setCurrentItem(1);
      TitlePageIndicator adapterTitleIndicator2 = (TitlePageIndicator)findViewById(R.id.indicator2);

      adapterTitleIndicator2.setViewPager(pager2);
      adapterTitleIndicator2.setCurrentItem(1);
     }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.choose_dress, menu);
		return true;
	}
	
	/**
	 * type is the item id plus 5, so ids 1 to 4 give 6 night, 7 daily, 8 wedding and 9 mens, and
	 * any other id falls back to night. Example: with a daily count of 20, position 0 gives
	 * selected 19, which returnResult turns into asset 20.png, so the first grid cell is the
	 * highest-numbered file.
	 */
	AdapterView.OnItemClickListener list = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			String typeString;
			int typeCount;
			type = (int) id + 5;
			switch(type){
				case 7:
					typeString = "Dress"+File.separator+"Daily";
					typeCount = getResources().getInteger(R.integer.daily_count);
					break;
				case 6:
					typeString = "Dress"+File.separator+"Night";
					typeCount = getResources().getInteger(R.integer.night_count);
					break;
				case 8:
					typeString = "Dress"+File.separator+"Wedding";
					typeCount = getResources().getInteger(R.integer.wedding_count);
					break;
				case 9:
					typeString = "Dress"+File.separator+"Mens";
					typeCount = getResources().getInteger(R.integer.men_count);
					break;
				default:
					typeString = "Dress"+File.separator+"Night";
					typeCount = getResources().getInteger(R.integer.night_count);
					break;
			}
			selected = typeCount - position - 1;
			// Where a downloaded copy would sit, named typeCount - position like the asset;
			// whether or not it exists, the result comes from the bundled asset.
			File downloadedFile = new File(Environment.getExternalStorageDirectory()+File.separator+getString(R.string.folder_name)+File.separator+ "Downloads"+File.separator + typeString+File.separator, (typeCount-position)+".png");
			
			if(! downloadedFile.exists()){
				returnResult();
			} else {
				returnResult();
			}
		}
	};


	/**
	 * Rebuilds the folder from type with the same mapping as the listener and opens
	 * big/<folder>/<selected+1>.png from the assets, so the two switches must stay in step. If the
	 * asset cannot be opened, the error is only printed and ims stays null.
	 */
	private void returnResult() {
		
		int whichFile = selected;

		String assetFile;
		switch (type) {
		case 7:
			assetFile = "Dress"+File.separator+"Daily";
			break;
		case 6:
			assetFile = "Dress"+File.separator+"Night";
			break;
		case 8:
			assetFile = "Dress"+File.separator+"Wedding";
			break;
		case 9:
			assetFile = "Dress"+File.separator+"Mens";
			break;
		default:
			assetFile = "Dress"+File.separator+"Night";
			break;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		InputStream ims = null;
		try {
		    ims = getAssets().open("big/"+assetFile+File.separator+(whichFile+1)+".png"); //big version for hq
		} catch (IOException e1) {
		    e1.printStackTrace();
		}
		
		// The frame is set before the dress, from the URI the activity was launched with.
		if (mImageCaptureUri != null) {
			Bitmap bitmap = MainActivity.decodeFile(this, mImageCaptureUri);
			MainActivity.mImageView.SetFrame(bitmap);
		}
		
		
		try{
			MainActivity.mImageView.SetDress(BitmapFactory.decodeStream(ims));
			
		} catch(OutOfMemoryError e){
			// Tells the user memory ran out; the dress stays as it was and the activity still
			// finishes.
			Toast.makeText(this, R.string.out_of_memory, Toast.LENGTH_SHORT).show();
		}
		// Closed after decoding whether or not memory ran out; a failure to close is ignored.
		if (ims != null) try {
			ims.close();
		} catch (IOException e) {}
		
		// No result intent is set; the choice reaches MainActivity only through its static image
		// view.
		finish();

	}
}
