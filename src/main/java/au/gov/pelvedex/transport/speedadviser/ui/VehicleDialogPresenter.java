/*
 * Builds a single-choice dialog listing every VehicleType display name, preselects the user's
 * current vehicle, and sets the tapped type on the user only when OK is pressed. The item listener
 * stores the tapped row in shared instance state, and the OK listener reads it back.
 */
package au.gov.pelvedex.transport.speedadviser.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import au.gov.pelvedex.transport.speedadviser.app.user.User;
import au.gov.pelvedex.transport.speedadviser.app.user.VehicleType;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class VehicleDialogPresenter
{
    /**
     * Also the value indexOf returns when the vehicle is not found.
     */
    private static final int NO_ITEM = -1;

    private int itemClicked = NO_ITEM;

    private static String[] itemStrings;

    static
    {
        final List<String> strings = new LinkedList<String>();
        for (final VehicleType vehicleType : VehicleType.values())
        {
            strings.add(vehicleType.getDisplayName());
        }

        // Names stay in VehicleType.values() order, so a row index maps straight back to its enum
        // constant.
        itemStrings = strings.toArray(new String[0]);
    }

    public AlertDialog build(final Context context, final User user)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Vehicle type");
        // A tap in an earlier dialog of this presenter does not carry over.
        itemClicked = NO_ITEM;
        builder.setPositiveButton("OK", new OKListener(user));
        builder.setNegativeButton("Cancel", null);

        // If the user's vehicle is absent (for example null), indexOf gives -1 and no row starts
        // checked.
        final int selectedIndex = Arrays.asList(VehicleType.values()).indexOf(user.getVehicle());
        builder.setSingleChoiceItems(itemStrings, selectedIndex, new ItemClickListener());

        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);

        return alert;
    }

    private final class ItemClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            itemClicked = which;
        }
    }

    private final class OKListener implements DialogInterface.OnClickListener
    {
        private final User user;

        private OKListener(final User user)
        {
            this.user = user;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Pressing OK without tapping a row leaves the vehicle unchanged, even though the
            // preselected row appears checked.
            if (itemClicked != NO_ITEM)
            {

                final VehicleType newVehicleType = Arrays.asList(VehicleType.values()).get(itemClicked);
                user.setVehicle(newVehicleType);
            }
        }
    }
}
