/*
 * Wraps an inflated composite-button layout and keeps its title, subtitle, icon and clickable-area
 * views in fields. Callers can then set the text, the image and the click handling without looking
 * the views up again.
 */
package net.dratalin.wlanservice;

import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ComplexButton {

    private TextView title;
    private TextView subTitle;
    private ImageView icon;
    private ConstraintLayout clickableArea;

    /**
     * The layout passed in must contain all four ids. If the title, subtitle or icon view is
     * missing, its field stays null and the matching setter throws a NullPointerException. A
     * missing clickable area is only logged when a listener is set.
     */
    public ComplexButton(ConstraintLayout context)    {

        // Set references to Layouts and  TextViews
        title = (TextView) context.findViewById(R.id.textview_title);
        subTitle = (TextView) context.findViewById(R.id.textview_button_subtitle);
        icon = (ImageView) context.findViewById(R.id.imageview_button_icon);
        clickableArea = (ConstraintLayout) context.findViewById(R.id.complex_button_clickable_area_new);
    }

    public void setTitle(CharSequence title)   {
        this.title.setText(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subTitle.setText(subtitle);
    }

    public void setImageResource(int image_resource_id) {
        this.icon.setImageResource(image_resource_id);
    }

    public void setOnClickListener(View.OnClickListener listener)  {
        if (clickableArea == null)
            Log.e("WlanModul", "clickableArea ist = null");
        else {
            Log.e("WlanModul", "clickableArea ist = " + clickableArea);
            clickableArea.setOnClickListener(listener);
        }
    }

}
