package net.dratalin.wlanservice.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.dratalin.wlanservice.DataClasses.WifiType;
import net.dratalin.wlanservice.DataClasses.WifiTypeList;
import net.dratalin.wlanservice.R;
import net.dratalin.wlanservice.WifiTypeSelection;

/**
 * Grid adapter over the shared WifiTypeList. Each cell shows a type's icon, name and a checkbox
 * for WifiTypeSelection. Positions index straight into that list, so the count and the cells agree
 * only while it is not changed between calls.
 */
public class WifiTypesAdapter extends BaseAdapter {

    // The array which contains Types which are possible to select for a Location
    private static final WifiType wifiTypes[] = {
            new WifiType("Wifi", R.drawable.ic_wifi_white_24dp)
    };

    private final Context mContext;

    /**
     * Creates a new instance of this Adapter. This constructor needs to be called to inflate the
     * GridView with the corresponding Adapter
     * @param context The context for the Adapter to use. This adapter must use the context of its
     *                Parent class
     */
    public WifiTypesAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the same list that getView indexes by position, so a click position maps to the type
     * drawn in that cell.
     */
    public ArrayList<WifiType> getWifiTypes() {
        return WifiTypeList.getInstance().getWifiTypes();
    }

    @Override
    public int getCount() {
        return WifiTypeList.getInstance().getWifiTypes().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Gets a {@link View} which represents a WifiType. This view has a {@link android.widget.CheckBox}
     * which displays whether the WifiType at the given position is selected or not.
     * @param position The position in the GridView for which this View will be added
     * @param convertView The Inflated View which should be used to change the properties of this
     *                    View and reuse it.
     * @param parent The {@link ViewGroup} which contains this View (Implicitly the Gridview)
     * @return The View which needs to be filled with the correct properties for the WifiType
     * items. The view needs to have a CheckBox for the selection as the WifiTypes will be
     * used to filter the shown items with these objects
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiType type = WifiTypeList.getInstance().getWifiTypes().get(position);
        // Inflate only when no recycled view is offered. The checkbox, image and text are always
        // reassigned below, so a reused cell never keeps another type's state.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            convertView = layoutInflater.inflate(R.layout.wifi_types_layout, null);
        }
        ImageView mTypeImage = (ImageView) convertView.findViewById(R.id.location_types_layout__imageview);
        TextView mTypeName = (TextView) convertView.findViewById(R.id.location_types_layout_textview);
        CheckBox mTypeSelectionCheckBox = (CheckBox) convertView.findViewById(R.id.location_types_layout_checkBox);
        // The checked state is read from the selection singleton, not kept in the CheckBox. After
        // a toggle, the grid has to be redrawn with notifyDataSetChanged to show it.
        mTypeSelectionCheckBox.setChecked(WifiTypeSelection.getInstance().selectionContainsType(type));
        mTypeImage.setImageResource(type.getThumbnailId());
        mTypeName.setText(type.getWifiTypeName());
        return convertView;
    }
}
