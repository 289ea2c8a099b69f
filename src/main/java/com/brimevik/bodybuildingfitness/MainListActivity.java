/*
 * Shows the top-level list read from the workouts.json asset. decodeStringToJSON turns its
 * "objects" array into maps kept in the static OBJECTS. WorkoutsAdapter draws each map either as a
 * disabled category header or as a selectable row. Tapping a row starts WorkoutsList with that
 * entry's "file" value. Shortly after creation, showRateUsWindow may cover the screen with a
 * popup, depending on stored preferences and a random draw; its rate button records the choice and
 * opens the store page.
 */
package com.brimevik.bodybuildingfitness;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows the list of workouts.
 */
public class MainListActivity extends ListActivity {
	/**
	 * Shared by every instance of this class and replaced on each onCreate. If decoding throws, it
	 * is emptied. It is separate from the field of the same name in
	 * WorkoutsList.
	 */
	private static ArrayList<HashMap<String, String>> OBJECTS;
	
	private String JSONString;
	/**
	 * Row kinds the adapter reports. ITEM_VIEW_TYPE_COUNT must equal their number, because
	 * ListView recycles views per type index below that count.
	 */
	private static final int ITEM_VIEW_TYPE_REGULAR = 0;
	private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
	private static final int ITEM_VIEW_TYPE_COUNT = 2;
	
	private SharedPreferences settings;
	
	/**
	 * 31536000 seconds is 365 days of 86400 seconds; it is compared with timestamps stored in
	 * seconds, not milliseconds.
	 */
	private final long REMOVE_AD_INTERVAL = 31536000;	//seconds
	/**
	 * Store URI opened by the rate button in showRateUsWindow.
	 */
	private String androidUri = "market://details?id=com.brimevik.bodybuildingfitness";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        JSONString = Utils.loadJSONFromAsset(this, "workouts.json");
        Log.d("JSONString", JSONString);
        
        // One JSONException anywhere in decoding discards every entry, so a malformed asset shows
        // an empty list.
        try {
        	OBJECTS = decodeStringToJSON(JSONString);
        	Log.d("OBJECTS: ", OBJECTS.toString());
		} catch (JSONException e) {
			Log.d("ERROR DECODE JSON -->", e.getMessage());
			e.printStackTrace();
			OBJECTS = new ArrayList<HashMap<String, String>>();
		}
        
        setListAdapter(new WorkoutsAdapter());
        
        // Posted 500 ms later rather than shown directly, since a PopupWindow needs the activity
        // window to be attached before it can be shown. Skipped once the activity is destroyed.
        new Handler().postDelayed(new Runnable(){
            public void run() {
            	if (!isDestroyed())
            		showRateUsWindow();
            }
        }, 500);
    }
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        Intent intent = new Intent(v.getContext() ,WorkoutsList.class);
        // position indexes OBJECTS directly because the adapter maps row positions one to one onto
        // the list. Category rows are disabled, so only regular entries reach here.
        intent.putExtra("file", OBJECTS.get(position).get("file"));
        startActivity(intent);
    }
	
	/**
	 * Needs a top-level "objects" array in which every element has title, icon, file and type
	 * values. A single missing key throws and aborts the whole decode; otherwise the entries come
	 * back in array order.
	 */
	private ArrayList<HashMap<String, String>> decodeStringToJSON(String jsonString) throws JSONException
	{
		JSONObject jObject = new JSONObject(jsonString);	
        JSONArray m_jArry = jObject.getJSONArray("objects"); 
        
        ArrayList<HashMap<String, String>> objectsList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> m_li;
        
        for (int i = 0; i < m_jArry.length(); i++) {
            JSONObject jo_inside = m_jArry.getJSONObject(i);
            Log.d("Details-->", jo_inside.getString("title"));
            m_li = new HashMap<String, String>();
            /****** Fetch node values **********/
            m_li.put("title",	jo_inside.getString("title"));
            m_li.put("icon", 	jo_inside.getString("icon"));
            m_li.put("file", 	jo_inside.getString("file"));
            m_li.put("type", 	jo_inside.getString("type"));

            objectsList.add( m_li );
        }
        
        return objectsList;
	}
	
	/**
	 * Reads the static OBJECTS on every call, so it shows whatever list the latest onCreate
	 * stored.
	 */
	private class WorkoutsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return OBJECTS.size();
		}

		@Override
		public Object getItem(int position) {
			return OBJECTS.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
	    public int getViewTypeCount() {
	        return ITEM_VIEW_TYPE_COUNT;
	    }

	    @Override
	    public int getItemViewType(int position) {
	    	// Only a type exactly equal to "category" becomes a header; any other value, including
	    	// an unknown one, gives a regular, clickable row.
	    	return OBJECTS.get(position).get("type").compareTo("category") == 0 ? ITEM_VIEW_TYPE_SEPARATOR : ITEM_VIEW_TYPE_REGULAR;
	    }
	    
	    @Override
	    public boolean isEnabled(int position) {
	    	return getItemViewType(position) != ITEM_VIEW_TYPE_SEPARATOR;
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			int type = getItemViewType(position);

			// A recycled convertView is reused as it is: ListView hands back only a view of the
			// same item view type, so its layout already matches.
			if (v == null) {
				LayoutInflater li = LayoutInflater.from(MainListActivity.this);
				
				v = li.inflate(type == ITEM_VIEW_TYPE_SEPARATOR ? R.layout.separator_list_item : R.layout.categories_list_item, parent, false);
			}
			
			if (type == ITEM_VIEW_TYPE_SEPARATOR) {
				HashMap<String, String> obj = (HashMap<String, String>) getItem(position);
				
				((TextView) v.findViewById(R.id.separator)).setText(obj.get("title"));
				
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
				((TextView) v.findViewById(R.id.separator)).setTypeface(tf, Typeface.BOLD); 
				
				// Icons come from the entry's drawable name; an unknown name gives resource id 0.
				int resId = getResources().getIdentifier(obj.get("icon"), "drawable", getPackageName());
				((ImageView) v.findViewById(R.id.icon)).setImageResource(resId);
			}
			else {
				HashMap<String, String> obj = (HashMap<String, String>) getItem(position);
				
				((TextView) v.findViewById(R.id.title)).setText(obj.get("title"));
				
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
				((TextView) v.findViewById(R.id.title)).setTypeface(tf, Typeface.BOLD); 
				int resId = getResources().getIdentifier(obj.get("icon"), "drawable", getPackageName());
				((ImageView) v.findViewById(R.id.icon)).setImageResource(resId);
			}

			return v;
		}
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    }

	
	/**
	 * Returns early while a rating was recorded within the last REMOVE_AD_INTERVAL seconds.
	 * Otherwise it shows the popup only when nextInt(2) gives 1, which is half of the calls on
	 * average. Example: with a rating recorded at second 1000, the popup stays hidden up to second
	 * 31537000 and may show one second later.
	 */
	public void showRateUsWindow(){
        settings = getSharedPreferences("EasyGymAndFitness", Context.MODE_PRIVATE);
        boolean isAdRemoved = settings.getBoolean("isAdRemoved", false);
        long removeAdTimestamp = settings.getLong("removeAdTimestamp", 0);
        
        if(isAdRemoved && (System.currentTimeMillis() / 1000) - removeAdTimestamp <= REMOVE_AD_INTERVAL)
        	return;
        
        Random randomno = new Random();
        int showAdvRand = randomno.nextInt(2);
        
        if(showAdvRand == 1)
        {
	        DisplayMetrics metrics = getResources().getDisplayMetrics();
	        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View popupView = layoutInflater.inflate(R.layout.remove_ad_popup, null);  
	        // MATCH_PARENT for both sizes makes the popup fill the window.
	        final PopupWindow popupWindow = new PopupWindow(
	                popupView, 
	                ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT);     
	        
	        Button btnCancel = (Button)popupView.findViewById(R.id.cancel);
	        btnCancel.setOnClickListener(new Button.OnClickListener(){
	
	            @Override
	            public void onClick(View v) {
	                popupWindow.dismiss();
	            }});
	        
	        Button btnRate = (Button)popupView.findViewById(R.id.rate);
	        btnRate.setOnClickListener(new Button.OnClickListener(){
	
	            @Override
	            public void onClick(View v) {
	                // Stores the flag, a reason code and the current time in seconds, which the
	                // check at the top of this method reads. commit writes synchronously, so the
	                // values are saved before the store page opens.
	                SharedPreferences.Editor editor = settings.edit();
	    			editor.putBoolean("isAdRemoved", true);
	    			editor.putInt("removeAdReason", 1);
	    			editor.putLong("removeAdTimestamp", (System.currentTimeMillis() / 1000));
	    			
	    			editor.commit();
	                
	                Uri uri = Uri.parse(androidUri);
	            	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            	startActivity(intent);
	                popupWindow.dismiss();
	            }});
	        
	        View v = getWindow().getDecorView().findViewById(android.R.id.content);
	        // Anchored below the content view and shifted up by the full screen height in pixels,
	        // so the popup sits over the content instead of under it.
	        popupWindow.showAsDropDown(v, 0, -metrics.heightPixels);  
        }
	}
}
