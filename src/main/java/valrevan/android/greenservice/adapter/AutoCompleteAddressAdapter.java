/*
 * Feeds an auto-complete field with Address rows. getView fills a row layout with each item's
 * address, title and text. A custom Filter narrows the shown list to addresses whose title
 * contains the typed text. The filter searches tempItems, a copy taken at construction, and writes
 * its matches back through clear() and add(). Those calls change the same list addressList points
 * to, so getCount and getItem follow the latest set of matches.
 */
package valrevan.android.greenservice.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.Address;

public class AutoCompleteAddressAdapter extends ArrayAdapter<Address> {
    private Context mContext;
    private int resourceId;
    private List<Address> addressList;
    /**
     * Full set of addresses, copied once at construction. Filtering always searches this copy, so
     * narrowing the shown list never loses entries that later queries could match.
     */
    private List<Address> tempItems;
    private List<Address> suggestions;

    public AutoCompleteAddressAdapter(Context context, int resource, List<Address> items) {
        super(context, resource, items);
        addressList = items;
        mContext = context;
        resourceId = resource;
        tempItems = new ArrayList<>();
        tempItems.addAll(items);
        suggestions = new ArrayList<>();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {

            if (convertView == null) {
                // The context must be an Activity here. If the cast or any lookup throws, the
                // exception is printed and convertView is returned as it stands, which is null for
                // a row that was never inflated.
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                convertView = inflater.inflate(resourceId, parent, false);
            }

            Address address = getItem(position);
            TextView tvaddress = convertView.findViewById(R.id.tv_address);
            TextView tvtitle = convertView.findViewById(R.id.tv_title);
            TextView tvtext = convertView.findViewById(R.id.tv_text);
            tvaddress.setText(Objects.requireNonNull(address).getAddress());
            tvtitle.setText(address.getTitle());
            tvtext.setText(address.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public Address getItem(int position) {
        // Reads addressList directly. It is the same list the base class clear() and add() change,
        // so positions match the current suggestions.
        return addressList.get(position);
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return addressFilter;
    }
    private Filter addressFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // When a suggestion is picked, its title, not its full address, is the text put into
            // the field.
            return ((Address) resultValue).getTitle();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // A new list each pass, so a pass never changes the list a previous result
                // handed to publishResults on the UI thread.
                suggestions = new ArrayList<>();
                for (Address address : tempItems) {
                    // Plain case-sensitive substring match on the title: typing "Ho" keeps "Home"
                    // but not "home".
                    if (address.getTitle().contains(constraint.toString())) {
                        suggestions.add(address);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields empty results with count 0, so publishResults takes the
                // clearing branch.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Address> filterList = (ArrayList<Address>) results.values;
            // Zero matches also clear the list, so the dropdown empties instead of keeping the
            // rows from an earlier query.
            if (results != null && results.count > 0) {
                clear();
                for (Address address : filterList) {
                    add(address);
                    notifyDataSetChanged();
                }
            } else {
                clear();
                notifyDataSetChanged();
            }
        }
    };
}
