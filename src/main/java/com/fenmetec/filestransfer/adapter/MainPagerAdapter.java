/*
 * Supplies the seven pages of a ViewPager by index. getItem creates a new fragment for each index
 * from 0 to 6, and FragmentPagerAdapter keeps a created page in the FragmentManager, asking for it
 * again only if none exists.
 */
package com.fenmetec.filestransfer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenmetec.filestransfer.FileBrowserFragment;
import com.fenmetec.filestransfer.FileSendFragment;
import com.fenmetec.filestransfer.FirstPageFragment;
import com.fenmetec.filestransfer.GalleryFragment;
import com.fenmetec.filestransfer.ImagesFragment;
import com.fenmetec.filestransfer.child.FourthPageFragment;
import com.fenmetec.filestransfer.child.ThirdPageFragment;

public class MainPagerAdapter extends FragmentPagerAdapter{

	
	/**
	 * This must match the number of cases in getItem, or the pager would ask for an index that has
	 * no fragment.
	 */
	final int pageCount = 7;
	  
	
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // The variable is declared with a common fragment supertype so that every case can assign
        // to it; an index outside 0 to 6 returns null.
        SherlockFragment fragObj = null;
        switch (i) {
            case 0:  fragObj = new FirstPageFragment();
            			break;
            case 1: fragObj = new ImagesFragment();
            			break;
            case 2: fragObj = new ThirdPageFragment();
            			break;
            case 3: fragObj = new FourthPageFragment();
            			break;
            case 4: fragObj = new FileSendFragment();
            			break;
            case 5: fragObj = new GalleryFragment();
            			break;
            case 6: fragObj = new FileBrowserFragment();
            			break;

        }
       
        return fragObj;

    }
 
    @Override
    public int getCount() {
    	return pageCount;
    }
}
