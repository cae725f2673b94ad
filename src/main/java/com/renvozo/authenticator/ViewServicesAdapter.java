package com.renvozo.authenticator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Custom adapter that displays a row with the service name and the service logo.
 * The row sizes depend on the screen width of the device.
 *
 */
final class ViewServicesAdapter extends BaseAdapter {
    /**
     * Reference to the {@code viewServices} object.
     */
    final viewServices services;
    /**
     * Context of the activity.
     */
    private Context context;

    /**
     * Creates a new {@code ViewServicesAdapter} object.
     */
    public ViewServicesAdapter(viewServices _services, Context _ctx) {
        services = _services;
        context = _ctx;
    }

    @Override
    public final int getCount() {
        // The service count is narrowed from long to int.
        return (int) UiFunctions.tokenManager.getServiceCount();
    }

    @Override
    public final Object getItem(int position) {
        // The item is just the position; row data is read from tokenManager by position.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Inflates the row if necessary; set the logo and name of the service.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // View row
        View row = convertView;

        // If there is no previous view to recycle, create a new view
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot must be false: the list adds the row itself, and an AdapterView rejects
            // addView.
            row = inflater.inflate(R.layout._zone_service_row, parent, false);
        }

        // Retrieves all the objects to display
        RelativeLayout rl_row = (RelativeLayout) row.findViewById(R.id.service_row);
        ImageView iv_logo = (ImageView) row.findViewById(R.id.service_row_logo);
        TextView tv_alias = (TextView) row.findViewById(R.id.service_row_title);

        // Retrieves the id of the service
        int serviceId = Integer.parseInt(UiFunctions.tokenManager.getSessionId(position));

        // Logos must be loaded dynamically
        Bitmap serviceBitmap = IwLibFunctions.loadLogo(services, serviceId);
        // The service id must be numeric text, or parseInt above throws. Services without a logo
        // show the launcher icon.
        if (serviceBitmap != null) {
            iv_logo.setImageBitmap(serviceBitmap);
        } else {
            iv_logo.setImageResource(R.drawable.ic_launcher);
        }
        iv_logo.setScaleType(ImageView.ScaleType.FIT_XY);

        int screenWidth = UiFunctions.getScreenWidth();

        // Every width falls into one branch below, so this value is always replaced. Only
        // iconPadding survives, for widths up to 320: 320 / 4 = 80, 80 / 8 = 10.
        int iconDimension = screenWidth / 4;
        int iconPadding = iconDimension / 8;
        int rowHeight = 64;
        int textSize = 16;
        int textLeftPadding = 16;

        // Bands are ≤320, 321–480, 481–1079, 1080–1399 and ≥1400. Zero or negative widths fall
        // into the first.
        if (screenWidth <= 320) {
            iconDimension = 64;
            rowHeight = 70;
        } else if ((screenWidth > 320) && (screenWidth <= 480)) {
            iconDimension = 72;
            iconPadding = 8;
            rowHeight = 76;
            textSize = 18;
        } else if ((screenWidth > 480) && (screenWidth < 1080)) {
            iconDimension = 96;
            iconPadding = 8;
            rowHeight = 100;
            textSize = 18;
        } else if ((screenWidth >= 1080) && (screenWidth < 1400)) {
            iconDimension = 128;
            iconPadding = 8;
            rowHeight = 140;
            textSize = 20;
        } else if (screenWidth >= 1400) {
            iconDimension = 180;
            iconPadding = 8;
            rowHeight = 260;
            textSize = 24;
            textLeftPadding = 32;
        }

        // Set on every call because a recycled row keeps the sizes from its previous position.
        // Layout params are in pixels.
        iv_logo.getLayoutParams().height = iconDimension;
        iv_logo.getLayoutParams().width = iconDimension;
        iv_logo.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

        tv_alias.setText(UiFunctions.tokenManager.getServiceName(position));
        tv_alias.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        tv_alias.setTypeface(Typeface.DEFAULT);
        // The alias padding is a fixed 20 px at every width; textLeftPadding is applied to the row
        // instead.
        tv_alias.setPadding(20, 0, 0, 0);

        rl_row.setMinimumHeight(rowHeight);
        rl_row.setPadding(textLeftPadding, 0, 0, 0);

        return row;
    }
}
