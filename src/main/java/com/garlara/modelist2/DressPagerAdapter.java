package com.garlara.modelist2;

import android.view.View;

import java.util.ArrayList;

/**
 * Pages over the grid views ChooseDressActivity builds, titled from DRESS_CONTENT.
 */
public class DressPagerAdapter extends HairPagerAdapter {

	public DressPagerAdapter(ArrayList<View> views) {
		super(views);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return ChooseDressActivity.DRESS_CONTENT[position];
	}
}
