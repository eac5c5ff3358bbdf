package cz.briralix.artisticcamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.briralix.artisticcamera.datatypes.EnumFilters;
import cz.briralix.artisticcamera.settings.Settings;

import java.util.ArrayList;

/**
 * Main menu filter item: icon and localized name.
 */
public class ArrayAdapterMainMenu extends ArrayAdapter<EnumFilters> {

	private Context mContext = null;
	
	/**
	 * store filter list
	 */
	public ArrayAdapterMainMenu(Context context, ArrayList<EnumFilters> filterList) {
       // Resource 0 is passed because getView inflates adapter_mainmenu itself.
       super(context, 0, filterList);

       mContext = context;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

		EnumFilters filter = getItem(position);    
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
		  convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_mainmenu, parent, false);
		}
		
		// GUI
		TextView arrayadapter_text = (TextView) convertView.findViewById(R.id.arrayadapter_text);

		ImageView arrayadapter_icon = (ImageView) convertView.findViewById(R.id.arrayadapter_icon);
		
		// update GUI language
		if (mContext != null) {
			// Applied before the name is set so it follows the current language. This runs for
			// every row drawn.
			Settings.getInstance().updateLanguage(mContext);
		}

		// The text and image are set on every call because a recycled convertView may still show
		// another filter.
		FilterUtilities.setFilterTextLocale(filter, arrayadapter_text, mContext);
		FilterUtilities.setFilterImage(filter, arrayadapter_icon);
		
		// Return the completed view to render on screen
		return convertView;
	}
	
}
