/*
 * Runs a picture screen that puts a MySurfaceView in a layout area and drives it from five
 * buttons: rotate, load from the gallery, take a camera shot, save and share. The last chosen
 * picture path is kept in shared preferences under "picPat", so the same picture is reloaded when
 * the screen is next created. The view is added and loaded only after the first layout pass, once
 * the area has a size. The activity also opens and closes a Flurry session around start and stop,
 * and loads an ad banner whose height depends on the display width.
 */
package dornetor.com;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.pad.android.iappad.AdController;

import java.io.File;

public class main extends Activity {
	SharedPreferences preferences;
	MySurfaceView sv;
	/**
	 * Click sound that every button plays; it is released in onDestroy.
	 */
	MediaPlayer mp;
	
	

	@Override
	public void onStart() {
		super.onStart();

		// Opened here and paired with onEndSession in onStop, so each visible period is one
		// session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		// ^ Above set Flurry Api Key
	}


	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}// EOM

	private AdController myController;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Destroying the Ad
		myController.destroyAd();
		// After release the player cannot be started again, so this must stay the last use of mp.
		mp.release();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		LinearLayout bannerPlaceHolder = (LinearLayout) findViewById(R.id.linLayBanner);
		try {
			RelativeLayout.LayoutParams rlLp = (RelativeLayout.LayoutParams) bannerPlaceHolder
					.getLayoutParams();

			Display display = getWindowManager().getDefaultDisplay();
			int widthDisp = display.getWidth();

			// Later checks overwrite earlier ones: a 600-pixel-wide display gets 50, then 100 and
			// stays at 100, while an 800-pixel-wide one ends at 150.
			rlLp.height = 50;

			if (widthDisp >= 480) {

				rlLp.height = 100;
			}
			if (widthDisp >= 720) {
				rlLp.height = 150;

			}

			// If the banner's parent does not give RelativeLayout params, the cast fails, the
			// empty catch swallows it and the banner keeps its layout height.
			bannerPlaceHolder.setLayoutParams(rlLp);
	
		} catch (Exception e) {
			

		}
		// Created and loaded here and destroyed in onDestroy, so the ad exists for the whole
		// activity lifetime.
		myController = new AdController(this, "YOUR_AD_APP_ID");
		myController.loadAd();
		// ^ Requesting Ad in onCreate
		//Prefs
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		//sv
		sv = new MySurfaceView(this);
		sv.context = this;
		
		//ClickSound
		mp = MediaPlayer.create(main.this, R.raw.click);
		
		//linLaySurfView
		final LinearLayout llFill = (LinearLayout)findViewById(R.id.linLaySurfView);
		final SharedPreferences.Editor ed = preferences.edit();
		
		// post defers this until after layout, so the area has a real size. If the width is still
		// 0, nothing runs, and the view is never added or loaded.
		llFill.post(new Runnable(){public void run(){if(llFill.getWidth() != 0){
		      //Set/Put Int
			ed.putInt( "w", llFill.getWidth() );
			ed.putInt( "h", llFill.getHeight() );
			ed.commit();
			
			 llFill.addView(sv);
			
			// Load Old PIC
			String path = preferences.getString("picPat", "load_sample");
			sv.next(path,0);
			}}});
		
		//Buttons
		final LinearLayout llbRotate = (LinearLayout)findViewById(R.id.linLayBtnRotate);
		final LinearLayout llbLoad = (LinearLayout)findViewById(R.id.linLayBtnLoadPic);
		final LinearLayout llbCam = (LinearLayout)findViewById(R.id.linLayBtnCam);
		final LinearLayout llbSave = (LinearLayout)findViewById(R.id.linLayBtnSave);
		final LinearLayout llbShare = (LinearLayout)findViewById(R.id.linLayBtnShare);
		
		//Rotate
		llbRotate.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the highlight is handled here: any action other than a press, including
				// move, up and cancel, clears it. Returning false lets the click listener still
				// fire.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					llbRotate.setBackgroundColor(0xffff6600);
				}
				else{
					llbRotate.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}});
		llbRotate.setOnClickListener(
			new View.OnClickListener() {
			public void onClick(View v) {
				mp.start();
				// An empty path with 90 asks the view to act on the current picture rather than
				// load a new one.
				sv.next("", 90);
			}
		});
		
		//LOADPic
		llbLoad.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					llbLoad.setBackgroundColor(0xffff6600);
				}
				else{
					llbLoad.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}});
		llbLoad.setOnClickListener(
			new View.OnClickListener() {
			public void onClick(View v) {
				mp.start();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);                        
				// Request code 1 selects the gallery branch in onActivityResult.
				startActivityForResult(Intent.createChooser(intent,
						"Select Picture"), 1);
			}
		});
		
		//Cam
		llbCam.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					llbCam.setBackgroundColor(0xffff6600);
				}
				else{
					llbCam.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}});
		llbCam.setOnClickListener(
			new View.OnClickListener() {
			public void onClick(View v) {
				mp.start();
				 		 // The camera writes to a fixed file at the external storage root,
				 		 // overwriting the previous shot. onActivityResult rebuilds the same path
				 		 // for request code 0, so the two strings must match.
				 		 String _path =  Environment.getExternalStorageDirectory()+File.separator+"DorneTor.jpg";
						 File file = new File(_path);
						 Uri outputFileUri = Uri.fromFile(file);

						 Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						 intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
						 startActivityForResult(intent, 0);
			}
		});
	
		//Save
		llbSave.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					llbSave.setBackgroundColor(0xffff6600);
				}
				else{
					llbSave.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}});
		llbSave.setOnClickListener(
			new View.OnClickListener() {
			public void onClick(View v) {
				mp.start();
				// Save sets only the save flag on the view, while share sets both save and share.
				t("File saved to:\r\n/sdcard/DorneTor/");
				sv.makeOld();
				sv.save = true;
			}
		});
		
		//Share
		llbShare.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					llbShare.setBackgroundColor(0xffff6600);
				}
				else{
					llbShare.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}});
		llbShare.setOnClickListener(
			new View.OnClickListener() {
			public void onClick(View v) {
				mp.start();
				sv.makeOld();
				sv.save = true;
				sv.share = true;
			}
		});
	}// EO onCreate

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Cancelled or failed results are ignored, leaving the current picture and the drawer as
		// they were.
		if (resultCode == RESULT_OK) {
			final SlidingDrawer sd = (SlidingDrawer) findViewById(R.id.slidingDrawer1);
			
			if (requestCode == 1) {
				Uri selectedImageUri = data.getData();
				String selectedImagePath = getPath(selectedImageUri);
				// When no file path can be found, the method returns before storing anything, so
				// the drawer stays open and the old picture stays shown.
				if (selectedImagePath == null) {
					return;
				}
				
				SharedPreferences.Editor ed = preferences.edit();
				
				// Stored so that the post in onCreate reloads this picture the next time the
				// screen is created.
				ed.putString( "picPat", selectedImagePath);
				ed.commit();
				
				
				sv.next(selectedImagePath, 0);
				sd.close();
			}
			else if (requestCode == 0) {
				String path = Environment.getExternalStorageDirectory()+File.separator+"DorneTor.jpg";
				
				SharedPreferences.Editor ed = preferences.edit();
				
				ed.putString( "picPat", path);
				ed.commit();
				
				
				sv.next(path, 0);
				sd.close();
			}
		}
	}

	/**
	 * This returns the file path from the DATA column of the first row the content resolver gives
	 * for the uri, or null when it has none.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		// Checking the column index first keeps getColumnIndexOrThrow from throwing, and an empty
		// cursor also gives null.
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !cursor.moveToFirst()) {
			return null;
		}
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public void t(String str) {
		Toast.makeText(this, str, 1500).show();
	}//EO toast

	@Override
	 public boolean onKeyUp(int keyCode, KeyEvent event) {

	 final SlidingDrawer sd=(SlidingDrawer)findViewById(R.id.slidingDrawer1);
		
	  // Menu toggles the drawer. Back closes an open drawer first and finishes the activity only
	  // when it is already closed. Because true is returned for every key, all key-up events are
	  // consumed.
	  if (keyCode == KeyEvent.KEYCODE_MENU) {
		  if(sd.isOpened()){
			  sd.close();
		  }
		  else{
			  sd.open();
		  }
		 } else if(keyCode == KeyEvent.KEYCODE_BACK){
		if(sd.isOpened()){
			  sd.close();
		  }
		  else{
			  this.finish();
		  }
		}
	  
	  return true;
	 }

	
}// EOAC
