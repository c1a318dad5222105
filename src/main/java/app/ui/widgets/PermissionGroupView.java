/*
 * Builds the view for one permission group: a header with an icon and a localized name chosen from
 * the group name, and below it one text line per permission, coloured by protection level. The
 * constructor does all the work. It inflates the layout, fills the header, and then appends a
 * TextView to the items container for each list entry, so nothing is kept for later updates.
 */
package app.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.zenvodor.egambit.home.R;

import app.scan.PermissionInfo2;

import java.util.List;

/**
 * Shows a permission group with its icon, its name and its permissions.
 */
public class PermissionGroupView extends RelativeLayout {

    public PermissionGroupView(final Context context,
                               final String groupName,
                               final List<PermissionInfo2> permissions) {
        super(context);

        // Inflating into this view has to come first, because the three findViewById lookups below
        // search the inflated children.
        inflate(getContext(), R.layout.package_permissiongroup, this);

        final TextView groupNameWidget = (TextView) findViewById(R.id.groupName);
        final ImageView groupIconWidget = (ImageView) findViewById(R.id.groupIcon);
        final LinearLayout groupItems = (LinearLayout) findViewById(R.id.groupItems);

        Drawable groupIcon = null;
        String namePermGroup = null;

        // A null group name means permissions outside any group, shown with the 'specific' label;
        // any other name is matched by case-sensitive suffix in this fixed order, and the first
        // match wins, so android.permission-group.CALENDAR gets the calendar entry whatever its
        // prefix is.
        if (groupName == null) {
            groupIcon = ContextCompat.getDrawable(context, R.drawable.ic_settings_ethernet_black_24dp);
            namePermGroup = getResources().getString(R.string.permission_group_specific);

        } else if(groupName.endsWith("CALENDAR")) {

            groupIcon = ContextCompat.getDrawable(context, R.drawable.ic_event_note_black_24dp);
            namePermGroup = getResources().getString(R.string.permission_group_calendar);

        } else if(groupName.endsWith("CAMERA")) {

            groupIcon = ContextCompat.getDrawable(context, R.drawable.ic_camera_black_24dp);
            namePermGroup = getResources().getString(R.string.permission_group_camera);

        }  else if(groupName.endsWith("CONTACTS")) {

            groupIcon = ContextCompat.getDrawable(context, R.drawable.ic_perm_contact_calendar_black_24dp);
            namePermGroup = getResources().getString(R.string.permission_group_contacts);

        } else if(groupName.endsWith("DEVICE")) {

            groupIcon = ContextCompat.getDrawable(context, R.drawable.ic_phone_android_black_24dp);
            namePermGroup = getResources().getString(R.string.permission_group_device);

        } else if(groupName.endsWith("LOCATION")) {

            groupIcon = ContextCompat.getDrawable(context, R.drawable.ic_location_on_black_24dp);
            namePermGroup = getResources().getString(R.string.permission_group_location);

        } else if(groupName.endsWith("MICROPHONE")) {

            groupIcon = ContextCompat.getDrawable(context, R.drawable.ic_mic_black_24dp);
            namePermGroup = getResources().getString(R.string.permission_group_microphone);

        } else if(groupName.endsWith("NETWORK")) {

            groupIcon = ContextCompat.getDrawable(context, R.drawable.ic_wifi_tethering_black_24dp);
            namePermGroup = getResources().getString(R.string.permission_group_network);

        } else if(groupName.endsWith("PHONE")) {

            // A name ending in MICROPHONE also ends in PHONE; it never reaches this branch only
            // because the MICROPHONE test comes first, so that test must stay above this one.
            groupIcon = ContextCompat.getDrawable(context, R.drawable.ic_phone_black_24dp);
            namePermGroup = getResources().getString(R.string.permission_group_phone);

        } else if(groupName.endsWith("SENSORS")) {

            groupIcon = ContextCompat.getDrawable(context, R.drawable.ic_remove_red_eye_black_24dp);
            namePermGroup = getResources().getString(R.string.permission_group_sensors);

        } else if(groupName.endsWith("SMS")) {

            groupIcon = ContextCompat.getDrawable(context, R.drawable.ic_textsms_black_24dp);
            namePermGroup = getResources().getString(R.string.permission_group_sms);

        } else if(groupName.endsWith("STORAGE")) {

            groupIcon = ContextCompat.getDrawable(context, R.drawable.ic_sd_storage_black_24dp);
            namePermGroup = getResources().getString(R.string.permission_group_storage);

        } else {
            // Any non-null name that matches none of the suffixes gets the generic icon and the
            // 'others' label.
            groupIcon = ContextCompat.getDrawable(context, R.drawable.ic_android_black_24dp);
            namePermGroup = getResources().getString(R.string.permission_group_others);
        }

        groupNameWidget.setText(namePermGroup);
        groupIconWidget.setImageDrawable(groupIcon);

        // Each permission becomes one single-line row, ellipsized at the end. Colour depends on
        // the protection level: DANGEROUS is dangerous, SIGNATURE warning and NORMAL safe. Any
        // other level, such as UNKNOWN, keeps the default colour.
        for (final PermissionInfo2 perm : permissions) {
            // Each entry and its protectionLevel must be non-null, because the switch below throws
            // NullPointerException on a null enum; an empty list leaves the items container empty.
            final TextView item = new TextView(getContext());
            item.setText(perm.toString());
            item.setEllipsize(TextUtils.TruncateAt.END);
            item.setMaxLines(1);

            // text colour follows the protection level
            switch (perm.protectionLevel) {
            case DANGEROUS:
                // Colours are read with a null theme, so they come straight from the colour
                // resources and are not resolved against the current theme.
                item.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.colorStatusDangerous, null));
                break;

            case SIGNATURE:
                item.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.colorStatusWarning, null));
                break;

            case NORMAL:
                item.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.colorStatusSafe, null));
                break;
            }

            // Rows are appended in list order, so the caller's order is the order shown.
            groupItems.addView(item);
        }
    }
}
