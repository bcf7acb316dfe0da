/*
 * Lists the time zones from three string-array resources and returns the chosen one to the caller.
 * The ID, UTC offset and name arrays are parallel and indexed by list position, so they must have
 * the same length and order; the row count comes from the name array. Tapping a row returns all
 * three values for that position with RESULT_OK and closes the screen.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class CameraTimeZoneActivity extends SimpleBarRootActivity implements AdapterView.OnItemClickListener{
	private String[] timeZoneIds = null;
	private String[] timeZoneOffset = null;
	private String[] timeZoneNames = null;
	
	/**
	 * Caches a row's two text views in the row's tag, so a recycled row skips the findViewById
	 * calls.
	 */
	public final class ViewHolder
    {
        public TextView nameView;
        public TextView utcView;
    }
	
	public final class TimeZoneAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count is taken from the names only; the offset and ID arrays are read at the
			// same positions, so they need at least as many entries.
			return timeZoneNames.length;
		}

		@Override
		public Object getItem(int position) {
			return timeZoneNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder = null;  
            // A new row is inflated and its holder stored only when there is no recycled view;
            // otherwise the holder is read back from the tag.
            if (convertView == null)
            {  
                holder=new ViewHolder();   
                convertView = LayoutInflater.from(getApplication()).inflate(R.layout.item_time_zone, null);  
                holder.nameView = (TextView) convertView.findViewById(R.id.itemTimeZoneName);  
                holder.utcView = (TextView) convertView.findViewById(R.id.itemTimeZoneUTC);  
                convertView.setTag(holder);  
            }
            else
            {  
                holder = (ViewHolder)convertView.getTag();  
            }  			
			holder.nameView.setText(timeZoneNames[position]);
			holder.utcView.setText(timeZoneOffset[position]);
			return convertView;
		}
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_camera_time_zone);
	    setTitle(R.string.timezone_choose);
	    
	    // All three arrays are loaded before the adapter is attached, because the adapter reads
	    // them as soon as the list asks for rows.
	    timeZoneIds = getResources().getStringArray(R.array.timezone_id);
	    timeZoneOffset = getResources().getStringArray(R.array.timezone_utc_offset);
	    timeZoneNames = getResources().getStringArray(R.array.timezone_name);
	    ListView ListView1 = (ListView)findViewById(R.id.timeZoneListView);
	    ListView1.setAdapter(new TimeZoneAdapter());
	    ListView1.setOnItemClickListener(this);
    }

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
		Intent intent = new Intent();
		// Returns the selection as the "TimeZoneID", "TimeZoneOffset" and "TimeZoneName" extras
		// taken from the same position in each array.
		intent.putExtra("TimeZoneID", timeZoneIds[position]);
		intent.putExtra("TimeZoneOffset", timeZoneOffset[position]);
		intent.putExtra("TimeZoneName", timeZoneNames[position]);
		setResult(RESULT_OK, intent);
        finish();
    }
}
