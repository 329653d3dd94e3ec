/*
 * Runs the Hexagon game as an activity held in portrait, with the sensor free to flip it upside
 * down. Its first screen is a GameFragment built with no arguments and handed to the base class.
 */
package com.bradezo.gamespack;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.bradezo.gamespack.hexagon.BaseAppActivity;
import com.bradezo.gamespack.hexagon.BaseFragment;
import com.bradezo.gamespack.hexagon.GameFragment;

public class Hexagon extends BaseAppActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);	        
	}	
	
	@Override
	protected BaseFragment createInitialFragment() 
	{
		return GameFragment.newInstance(null);
	}
	
	@Override
	protected void onDestroy()
	{		
		super.onDestroy();	       
	}    

}
