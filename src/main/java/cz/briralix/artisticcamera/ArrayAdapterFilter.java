package cz.briralix.artisticcamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.briralix.artisticcamera.datatypes.EnumFilters;

import java.util.ArrayList;

/**
 * Filter icon and description.
 * 
 * 
 */
public class ArrayAdapterFilter extends ArrayAdapter<EnumFilters> {

	private Context mContext = null;
	
	/**
	 * store filter list
	 */
	public ArrayAdapterFilter(Context context, ArrayList<EnumFilters> filterList) {
       // Resource 0 is passed because getView inflates adapter_filter itself.
       super(context, 0, filterList);

       mContext = context;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

		EnumFilters filter = getItem(position);    
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
		  // Recycled rows still hold the previous filter's content, so the text and image are set
		  // on every call, not only after inflating.
		  convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_filter, parent, false);
		}
		
		TextView arrayadapter_text = (TextView) convertView.findViewById(R.id.arrayadapter_text);

		ImageView arrayadapter_icon = (ImageView) convertView.findViewById(R.id.arrayadapter_icon);

		FilterUtilities.setFilterTextLocale(filter, arrayadapter_text, mContext);
		FilterUtilities.setFilterImage(filter, arrayadapter_icon);
		
		// Return the completed view to render on screen
		return convertView;
	}
	
}
