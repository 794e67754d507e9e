/*
 * Adapts a list of OperatorItem entries to a spinner, with each row showing the item's image,
 * loaded through ImageLoader, beside its name. The closed spinner and its drop-down list use one
 * row builder, so both look the same.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvinix.R;

import java.util.ArrayList;

public class BankSpinnerAdapter extends ArrayAdapter<OperatorItem> {
    LayoutInflater inflater;
    ArrayList<OperatorItem> items;

    public BankSpinnerAdapter(final Activity context, final int resource,
                              final ArrayList<OperatorItem> items) {
        super(context, resource, items);
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Delegates to getView so drop-down rows use the same spinner_layout row as the selected view.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is not reused; passing false
        // leaves the parent to attach it.
        View row = inflater.inflate(R.layout.spinner_layout, parent, false);

        try {
            ImageView img = (ImageView) row.findViewById(R.id.img);
            ImageLoader.load(img, items.get(position).getImage(), null);

            TextView txt = (TextView) row.findViewById(R.id.txt);
            txt.setText((items.get(position).getName()));
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        return row;
    }
}
