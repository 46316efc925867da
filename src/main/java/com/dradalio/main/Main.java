/*
 * Entry activity that shows the dashboard layout, creates the AppConnect instance and opens its
 * offers list, then on destroy finalizes AppConnect and stops the ad manager.
 */
package com.dradalio.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.RelativeLayout;

import com.garsario.R;

public class Main extends Activity {

	private RelativeLayout root;

	public Main() {
		new Handler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mndashboard);

		
		root = this.findViewById(R.id.container);
		root.setBackgroundResource(R.drawable.arrow_right);
		AppConnect.getInstance(this);       
		AppConnect.getInstance(this).showOffers(this);  
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// AppConnect is released before AdManager clears the ready flag and destroys the current
		// ad.
		AppConnect.getInstance(this).finalize();
		AdManager.destroy();
	}

	
}
