/*
 * Shows hair thumbnails in five swipeable grid pages and, when one is tapped, loads the matching
 * full-size asset into MainActivity's static image view and closes. onCreate fills the tab titles,
 * builds one grid per title and hands the pages to a ViewPager bound to a title indicator. The one
 * shared click listener stores the category and index in fields, and returnResult reads them to
 * pick the asset, so the listener must set both first. If an image URI came with the launching
 * intent, it is decoded and set as the frame before the hair.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.garlara.modelist2.lazy.HairAdapter;
import com.garlara.modelist2.pager.TitlePageIndicator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ChooseHairActivity extends Activity {

	private ProgressDialog mDownloadProgressDialog,mFaceFinderProgressDialog;
	private int selected;
	private int type;
	/**
	 * Static, so every instance shares it, and it keeps its last value when a later launch carries
	 * no extras; returnResult reads it to decide whether to replace the frame.
	 */
	public static Uri mImageCaptureUri = null;
	
	private HairPagerAdapter hairPagerAdapter;

	/**
	 * Tab titles in page order; entries are rewritten in each onCreate, and the array length sets
	 * how many grid pages are built.
	 */
	public static final String HAIR_CONTENT[] = new String[5];
	
	 /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_choose_hair);
		
		HAIR_CONTENT[0] = getString(R.string.mens_tab);
		HAIR_CONTENT[1] = getString(R.string.blonde_tab);
		HAIR_CONTENT[2] = getString(R.string.brunette_tab);
		HAIR_CONTENT[3] = getString(R.string.red_tab);
		HAIR_CONTENT[4] = getString(R.string.black_tab);
		
		mDownloadProgressDialog = new ProgressDialog(this);
		mDownloadProgressDialog.setMessage(getString(R.string.downloading));
		mDownloadProgressDialog.setIndeterminate(false);
		mDownloadProgressDialog.setMax(100);
		mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadProgressDialog.setCancelable(true);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
		    // The URI comes from EXTRA_STREAM; with no extras, the static field is left as it was.
		    mImageCaptureUri = (Uri) extras.get(Intent.EXTRA_STREAM);
		}

       LayoutInflater inflater = LayoutInflater.from(this);
       
       ArrayList<View> hair_frames = new ArrayList<View>();
       HairAdapter adapter;
      // One page per title; the third adapter argument is 5, 2, 3, 4 and 1 for the mens, blonde,
      // brunette, red and black tabs, the same numbers the listener's switch uses as type, and the
      // last argument is that category's count from resources.
      for(int i = 0; i < HAIR_CONTENT.length ; i++ ){
    	  View namedView = inflater.inflate(R.layout.view_choose, null);
          GridView g;
          g = (GridView)namedView.findViewById(R.id.picGrid);
          if(i==0){
        	adapter = new HairAdapter(this, this, 5, getResources().getInteger(R.integer.mens_count));
          } else if(i==1){
        	  adapter = new HairAdapter(this, this, 2, getResources().getInteger(R.integer.blonde_count));
          } else if(i==2){
        	  adapter = new HairAdapter(this, this, 3, getResources().getInteger(R.integer.brunette_count));
          } else if(i==3){
        	  adapter = new HairAdapter(this, this, 4, getResources().getInteger(R.integer.red_count));
          } else {
        	  adapter = new HairAdapter(this, this, 1, getResources().getInteger(R.integer.black_count));
          }
          g.setAdapter(adapter);
          
          // All grids share this listener, which tells the categories apart by item id only.
          g.setOnItemClickListener(list);
          hair_frames.add(namedView);
      }
      
      hairPagerAdapter = new HairPagerAdapter(hair_frames);

      ViewPager pager = (ViewPager)findViewById(R.id.pager);
      pager.setAdapter(hairPagerAdapter);
      // Opens on page 1, the blonde tab; the indicator below is set to the same index so title and
      // page agree.
      pager.setCurrentItem(1);
 
 // Bind the indicator to the ViewPager.
      TitlePageIndicator adapterTitleIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
      adapterTitleIndicator.setViewPager(pager);
      adapterTitleIndicator.setCurrentItem(1);
     }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.choose_hair, menu);
		return true;
	}
	
	/**
	 * type is the item id itself: 1 black, 2 blonde, 3 brunette, 4 red, 5 mens, and any other id
	 * falls back to blonde. Example: with a blonde count of 30, position 2 gives selected 27,
	 * which returnResult turns into asset 28.png, so grid cells run from the highest-numbered file
	 * down.
	 */
	AdapterView.OnItemClickListener list = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			String typeString;
			int typeCount;
			type = (int) id;
			switch(type){
				case 2:
					typeString = "Hair"+File.separator+"Blonde";
					typeCount = getResources().getInteger(R.integer.blonde_count);
					break;
				case 4:
					typeString = "Hair"+File.separator+"Red";
					typeCount = getResources().getInteger(R.integer.red_count);
					break;
				case 3:
					typeString = "Hair"+File.separator+"Brunette";
					typeCount = getResources().getInteger(R.integer.brunette_count);
					break;
				case 1:
					typeString = "Hair"+File.separator+"Black";
					typeCount = getResources().getInteger(R.integer.black_count);
					break;
				case 5:
					typeString = "Hair"+File.separator+"Mens";
					typeCount = getResources().getInteger(R.integer.mens_count);
					break;
				default:
					typeString = "Hair"+File.separator+"Blonde";
					typeCount = getResources().getInteger(R.integer.blonde_count);
					break;
			}
			selected = typeCount - position - 1;
			// Where a downloaded copy would sit, named typeCount - position like the asset;
			// whether or not it exists, the result comes from the bundled asset.
			File downloadedFile = new File(Environment.getExternalStorageDirectory()+File.separator+getString(R.string.folder_name)+File.separator+ "Downloads"+File.separator + typeString+File.separator, (typeCount-position)+".png");
			// Logs the full path checked, including the file name, at verbose level.
			Log.v("dosya kontrol", Environment.getExternalStorageDirectory()+File.separator+getString(R.string.folder_name)+File.separator+ "Downloads"+File.separator + typeString+File.separator + (typeCount-position) +".png");
			if(! downloadedFile.exists()){
				returnResult();
			} else {
				returnResult();
			}
		}
	};


	/**
	 * Rebuilds the folder from type with the same mapping as the listener and opens
	 * big/<folder>/<selected+1>.png from the assets, so both switches must change together. If the
	 * asset cannot be opened, the error is only printed and ims stays null.
	 */
	private void returnResult() {
		
		int whichFile = selected;

		String assetFile;
		switch (type) {
		case 2:
			assetFile = "Hair"+File.separator+"Blonde";
			break;
		case 4:
			assetFile = "Hair"+File.separator+"Red";
			break;
		case 3:
			assetFile = "Hair"+File.separator+"Brunette";
			break;
		case 1:
			assetFile = "Hair"+File.separator+"Black";
			break;
		case 5:
			assetFile = "Hair"+File.separator+"Mens";
			break;
		default:
			assetFile = "Hair"+File.separator+"Blonde";
			break;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		InputStream ims = null;
		try {
		    ims = getAssets().open("big/"+assetFile+File.separator+(whichFile+1)+".png");//big version for hq
		} catch (IOException e1) {
		    e1.printStackTrace();
		}
		
		// The frame is replaced before the hair is set, from the URI the activity was launched
		// with.
		if (mImageCaptureUri != null) {
			Bitmap bitmap = MainActivity.decodeFile(this, mImageCaptureUri);
			MainActivity.mImageView.SetFrame(bitmap);
		}
		
		try{
			MainActivity.mImageView.SetHair(BitmapFactory.decodeStream(ims));
			
		} catch(OutOfMemoryError e){
			// On out of memory the user is told, the hair stays as it was, and the activity still
			// finishes.
			Toast.makeText(this, R.string.out_of_memory, Toast.LENGTH_SHORT).show();
		}
		// Closed after decoding in both cases; a failure to close is ignored.
		if (ims != null) try {
			ims.close();
		} catch (IOException e) {}
		
		// No result intent is set; the choice reaches MainActivity only through its static image
		// view.
		finish();

	}
}
