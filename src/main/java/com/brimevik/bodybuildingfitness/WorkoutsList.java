/*
 * Lists the entries of the JSON asset named by the "file" intent extra that MainListActivity
 * passes. decodeStringToJSON fills the static OBJECTS from its "objects" array. ExercisesAdapter
 * draws "exercise" entries as rows with a title, description and icon, and every other entry as a
 * plain header. Tapping a row starts Exercise with that entry's "file" value, which Exercise loads
 * the same way.
 */
package com.brimevik.bodybuildingfitness;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutsList extends ListActivity{
	/**
	 * Its own static list, not shared with MainListActivity. It is replaced on each onCreate and
	 * emptied if decoding throws.
	 */
	private static ArrayList<HashMap<String, String>> OBJECTS;
		
	private String JSONString;
	private static final int ITEM_VIEW_TYPE_REGULAR = 0;
	private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
	private static final int ITEM_VIEW_TYPE_COUNT = 2;

	/**
	 * Asset name taken from the intent; onCreate loads it through Utils.loadJSONFromAsset.
	 */
	private String file;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        Intent intent = getIntent();
        file = intent.getStringExtra("file");
        
        JSONString = Utils.loadJSONFromAsset(this, file);
        Log.d("JSONString", JSONString);
        
        // Any JSONException empties the list, so a malformed asset shows an empty screen.
        try {
        	OBJECTS = decodeStringToJSON(JSONString);
        	Log.d("OBJECTS: ", OBJECTS.toString());
		} catch (JSONException e) {
			Log.d("ERROR DECODE JSON -->", e.getMessage());
			e.printStackTrace();
			OBJECTS = new ArrayList<HashMap<String, String>>();
		}
        
        setListAdapter(new ExercisesAdapter());
        
    }
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        Intent intent = new Intent(v.getContext() ,Exercise.class);
        // Header rows are disabled through isEnabled, so only "exercise" entries reach this point.
        intent.putExtra("file", OBJECTS.get(position).get("file"));
        startActivity(intent);
    }
	
	/**
	 * Same as MainListActivity's decoder, except that every entry, headers included, must also
	 * have a "description" value; one missing key throws and discards all entries.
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
            m_li.put("description", 	jo_inside.getString("description"));

            objectsList.add( m_li );
        }
        
        return objectsList;
	}
	
	private class ExercisesAdapter extends BaseAdapter {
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
	    	// The reverse of MainListActivity's test: only a type exactly equal to "exercise" is a
	    	// regular row, and any other value becomes a header.
	    	return OBJECTS.get(position).get("type").compareTo("exercise") == 0 ? ITEM_VIEW_TYPE_REGULAR : ITEM_VIEW_TYPE_SEPARATOR;
	    }
	    
	    @Override
	    public boolean isEnabled(int position) {
	    	return getItemViewType(position) != ITEM_VIEW_TYPE_SEPARATOR;
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			int type = getItemViewType(position);

			// ListView hands back convertView only for the same view type, so an inflated layout
			// always matches type.
			if (v == null) {
				LayoutInflater li = LayoutInflater.from(WorkoutsList.this);
				
				v = li.inflate(type == ITEM_VIEW_TYPE_SEPARATOR ? R.layout.workouts_separator_item : R.layout.workouts_list_item, parent, false);
			}
			
			if (type == ITEM_VIEW_TYPE_SEPARATOR) {
				HashMap<String, String> obj = (HashMap<String, String>) getItem(position);
				((TextView) v.findViewById(R.id.separator)).setText(obj.get("title"));
				
				// Headers here get only a title and no icon, unlike the headers in
				// MainListActivity.
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
				((TextView) v.findViewById(R.id.separator)).setTypeface(tf, Typeface.BOLD); 
			}
			else {
				HashMap<String, String> obj = (HashMap<String, String>) getItem(position);
				
				((TextView) v.findViewById(R.id.title)).setText(obj.get("title"));
				
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
				((TextView) v.findViewById(R.id.title)).setTypeface(tf, Typeface.BOLD); 
				
				((TextView) v.findViewById(R.id.description)).setText(obj.get("description"));
				((TextView) v.findViewById(R.id.description)).setTypeface(tf, Typeface.BOLD); 
				
			    // An unknown drawable name gives resource id 0.
			    int resId = getResources().getIdentifier(obj.get("icon"), "drawable", getPackageName());
				((ImageView) v.findViewById(R.id.icon)).setImageResource(resId);
			}

			return v;
		}
	}
	
}
