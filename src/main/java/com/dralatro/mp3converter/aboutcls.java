/*
 * Shows the about screen from R.layout.about; its visithome click handler opens the vendor's home
 * page in a browser through an ACTION_VIEW intent.
 */
package com.dralatro.mp3converter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class aboutcls extends Activity {

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

    }
   

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	public void visithome(View view){
		
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appvendor.example")));
		
	}
	

}
