/*
 * Binds each Wifi in a list to a row inflated from list_item_wifi, showing its name, a "Hotspot"
 * label and icon, an encryption icon and a signal icon. The ViewHolder looks up the row's child
 * views once when it is created. onBindViewHolder then refills them for the item at each position.
 * The adapter keeps the caller's list reference, so later changes to that list appear only after a
 * notify call or a new adapter.
 */
package net.dratalin.wlanservice.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.dratalin.wlanservice.DataClasses.Wifi;
import net.dratalin.wlanservice.R;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Wifi}.
 */
public class WifiListViewAdapter extends RecyclerView.Adapter<WifiListViewAdapter.ViewHolder> {

    /**
     * Replaced in the constructor by the caller's list, which may be null; getItemCount then
     * reports zero rows.
     */
    private List<Wifi> mValues = new ArrayList<Wifi>();

    private final Context mContext;


    public WifiListViewAdapter(List<Wifi> items, Context context) {
        mValues = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_wifi, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Keeps the bound Wifi on the holder so the row's data can be reached from the holder
        // itself.
        holder.mItem = mValues.get(position);
        holder.mNameTextField.setText(mValues.get(position).getName());
        if (mValues.get(position).isHotspot()) {
            holder.mDescriptionTextField.setText("Hotspot");
            holder.mIsHotspotImage.setVisibility(View.VISIBLE);
        } else {
            // Both branches set the label and icon because holders are recycled: a row that last
            // showed a hotspot would otherwise keep its label and icon.
            holder.mDescriptionTextField.setText("");
            holder.mIsHotspotImage.setVisibility(View.INVISIBLE);
        }

        // Same reset rule for the lock icon: it is hidden explicitly for networks that need no
        // authentication.
        if (mValues.get(position).isRequiresAuthentication()) {
            holder.mIsWifiEncryptedImage.setVisibility(View.VISIBLE);
        }
        else {
            holder.mIsWifiEncryptedImage.setVisibility(View.INVISIBLE);
        }
        // getThumbnail picks a drawable from the quality string, for example "Good" gives the
        // medium-signal icon.
        holder.mImageView.setImageResource(mValues.get(position).getThumbnail());
    }

    @Override
    public int getItemCount() {
        return mValues != null ? mValues.size() : 0;
    }

    /**
     * Holds direct references to a row's views so binding does no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mNameTextField;
        final TextView mDescriptionTextField;
        final ImageView mImageView;
        final ImageView mIsHotspotImage;
        final ImageView mIsWifiEncryptedImage;
        Wifi mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mNameTextField = (TextView) view.findViewById(R.id.wifilist_wifiname);
            mDescriptionTextField = (TextView) view.findViewById(R.id.wifilist_is_it_app_hotspot);
            mImageView = (ImageView) view.findViewById(R.id.wifilist_picture);
            mIsHotspotImage = (ImageView) view.findViewById(R.id.list_item_branding_wifi);
            mIsWifiEncryptedImage = (ImageView) view.findViewById(R.id.wifilist_encrypted);
        }

        @Override
        public String toString() {
            // Appends the description text, so the result shows 'Hotspot' or an empty pair of
            // quotes.
            return super.toString() + " '" + mDescriptionTextField.getText() + "'";
        }
    }
}
