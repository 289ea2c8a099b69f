/*
 * Shows one exercise read from a JSON asset whose name comes in the "file" intent extra. Its title
 * and description fill two text views. A ViewFlipper holds two pages: child 0 cycles through the
 * "images" drawables, and child 1 shows the front and back anatomy drawables. onCreate builds both
 * pages and calls animateStepContent, which starts a Timer that swaps the frame on the UI thread.
 * onTouch flips pages on a horizontal swipe, stops the timer when child 0 is left, and calls
 * animateStepContent again after the flip; onDestroy cancels the timer.
 */
package com.brimevik.bodybuildingfitness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that takes a separate Exercise and shows it to a user.
 */
public class Exercise extends Activity implements View.OnTouchListener {
	private String JSONString;
	private ViewFlipper flipper;
	/**
	 * Drawable resource names in the order of the JSON "images" array; animateStepContent shows
	 * them in turn by index currentFrame.
	 */
	ArrayList<String> images;
	/**
	 * Timer period in milliseconds between frame swaps.
	 */
	private int duration = 400;
	/**
	 * Delay in milliseconds before the first frame swap after a timer starts.
	 */
	private int timeout = 500;
	/**
	 * Index into images of the frame the next tick sets; it runs from 0 to images.size()-1 and
	 * wraps. It is not reset when the timer restarts, so the cycle resumes where it stopped.
	 */
	private int currentFrame = 0;
	private TextView title;
	private TextView description;
	
	private String exerciseFilename;
	private ImageView image;
	private View view;
	/**
	 * X coordinate saved on ACTION_DOWN, which onTouch compares with the ACTION_UP X to pick the
	 * swipe direction.
	 */
	private float fromPosition = 0;
	/**
	 * Non-null only while frames are cycling; every place that stops it cancels it and sets it to
	 * null, so the next start builds a new Timer.
	 */
	private Timer timer;
	
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exercise);
        
        Intent intent = getIntent();
        exerciseFilename = intent.getStringExtra("file");
        
        JSONString = Utils.loadJSONFromAsset(this , exerciseFilename);
        Log.d("JSONString", JSONString);
        
        HashMap<String, String> data = new HashMap<String, String>();
        images = new ArrayList<String>();
        try {
        	// A missing key throws before the loop below, leaving images empty; the code after the
        	// try reads images.get(currentFrame) with currentFrame 0, so it needs at least one
        	// entry.
        	JSONObject obj = new JSONObject(JSONString);
        	JSONArray imagesJsonArray = obj.getJSONArray("images");
        	
    		data.put("title", obj.getString("title"));
			data.put("description", obj.getString("description"));
			data.put("icon", obj.getString("icon"));
			data.put("anatomy-front", obj.getString("anatomy-front"));
			data.put("anatomy-back", obj.getString("anatomy-back"));
			
        	
        	for (int i = 0; i < imagesJsonArray.length(); i++)
        	{
        	    images.add(imagesJsonArray.getString(i));//JSONArray doesn't implement collection or iterable. 
        	}
        	
		} catch (JSONException e) {
			Log.d("ERROR DECODE JSON -->", e.getMessage());
			e.printStackTrace();
		}
        
        
        Log.d("IMAGES: ", images.toString());
        
        flipper = ((ViewFlipper) this.findViewById(R.id.flipper));
        flipper.setOnTouchListener(this);
        
        // ---declare the ImageViewer objects---
		image = (ImageView) findViewById(R.id.img);
		
		title = (TextView) findViewById(R.id.title);
		description = (TextView) findViewById(R.id.description);
		
		
	    // Setting both width and height to the screen width makes the flipper a square as wide as
	    // the screen.
	    int screenWidth = getResources().getDisplayMetrics().widthPixels;
	    ViewGroup.LayoutParams params = flipper.getLayoutParams();
	    params.width = screenWidth;
	    params.height = screenWidth;
	    flipper.setLayoutParams(params);
		
		title.setText(data.get("title"));
		description.setText(data.get("description"));
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
		title.setTypeface(tf, Typeface.BOLD); 
		description.setTypeface(tf, Typeface.BOLD);
		
		LayoutInflater li = LayoutInflater.from(this);
		Resources resources = getResources();
		// First page: shows images.get(0) before the timer's first tick; that tick sets the same
		// frame again and then advances the index.
		ImageView flipperImage = (ImageView) li.inflate(R.layout.step_info, null, false);
		// getIdentifier looks the name up among this package's drawables and returns 0 when there
		// is no such drawable.
		int resId = resources.getIdentifier(images.get(currentFrame), "drawable", getPackageName());
		flipperImage.setImageResource(resId);
		flipper.addView(flipperImage);
		
		View anatomyView = li.inflate(R.layout.anatomy, null, false);
		ImageView anatomyImageFront = (ImageView) anatomyView.findViewById(R.id.anatomy_front);
		ImageView anatomyImageBack = (ImageView) anatomyView.findViewById(R.id.anatomy_back);
		
		Log.e("IMG LAYOUT PARAMS: ", "W: " + anatomyImageFront.getLayoutParams().width + " H: " + anatomyImageFront.getLayoutParams().height);
		
		resId = resources.getIdentifier(data.get("anatomy-front"), "drawable", getPackageName());
		anatomyImageFront.setImageResource(resId);
		
		resId = resources.getIdentifier(data.get("anatomy-back"), "drawable", getPackageName());
		anatomyImageBack.setImageResource(resId);
		
		// Added second, so the anatomy page is child 1 and the image page stays child 0, which
		// onTouch and animateStepContent test.
		flipper.addView(anatomyView);
		
		animateStepContent();
    }
	
	/**
	 * Returns true for every event so the flipper keeps getting the gesture through ACTION_UP.
	 * When the down X is greater than the up X it goes to the next page, and when it is smaller it
	 * goes to the previous one; equal X changes nothing. Example: down at 300 and up at 120 goes
	 * to the next page.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) 
		{
			case MotionEvent.ACTION_DOWN: {
				fromPosition = event.getX();
				break;
			}
			case MotionEvent.ACTION_UP: {
				float toPosition = event.getX();
				
				if (fromPosition > toPosition) {
					flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
					// Checked before the flip: if the image page is being left, its timer stops.
					// animateStepContent then restarts it only if the page shown after the flip is
					// child 0.
					if (flipper.getDisplayedChild() == 0 && timer != null)
					{
						timer.cancel();
	                    timer = null;
					}
					
					// ViewFlipper wraps, so with two pages "next" from the anatomy page returns to
					// the image page.
					flipper.showNext();
					animateStepContent();
				} 
				else if (fromPosition < toPosition)
				{
					flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
					if (flipper.getDisplayedChild() == 0 && timer != null)
					{
						timer.cancel();
	                    timer = null;
					}
					flipper.showPrevious();
					animateStepContent();
				}
				
				break;
			}
		}
		
		return true;
	}
	
	/**
	 * Starts frame cycling only when child 0 is shown and images is not empty. It cancels any
	 * running timer first, so two timers never advance currentFrame together. Each tick is posted
	 * through runOnUiThread because the Timer runs its task on its own thread.
	 */
	public void animateStepContent()
	{
		if(flipper.getDisplayedChild() == 0 && images.size() > 0)	//if animation view on displayed
		{
			if (timer != null)
			{
                timer.cancel();
                timer = null;
			}

			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
	            @Override
	            public void run() {
	                runOnUiThread(new Runnable(){
	                	 public void run() {
	                		Resources resources = getResources();
					   		int resId = resources.getIdentifier(images.get(currentFrame), "drawable", getPackageName());
					   		// Looks up R.id.img inside flipper child 0 instead of using the image
					   		// field, which was found in the activity layout.
					   		ImageView flipperImage = (ImageView)flipper.getChildAt(0).findViewById(R.id.img);
					   		try{
					   			flipperImage.setImageResource(resId);
					   		}
					   		catch(Exception e)
					   		{
					   			e.printStackTrace();
					   		}
					       // Wraps the index: with 3 images, successive ticks show frames 0, 1, 2,
					       // 0, 1 and so on.
					       if(currentFrame < images.size() - 1)
					     	currentFrame++;
					       else
						     	currentFrame = 0;
	                	}
	                });
	            }
	        }, timeout, duration);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    /**
     * Cancels the timer so its task stops posting view updates after the activity is destroyed.
     */
    protected void onDestroy() { 
        super.onDestroy();

        
        if (timer != null)
        {
	        timer.cancel();
	        timer = null;
        }
        
    }
}
