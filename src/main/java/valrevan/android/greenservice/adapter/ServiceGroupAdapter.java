/*
 * Feeds a drop-down list of service groups, where each row shows a title and an SVG logo, and
 * narrows the list as text is typed. The constructor keeps a private copy of the starting groups
 * in tempItems. The filter matches against that copy on a background pass, then refills the
 * adapter's shown list through clear() and add(), and getItem and getCount read that list back.
 * Because matching always starts from the copy, a shorter or different query can bring back groups
 * that an earlier query removed.
 */
package valrevan.android.greenservice.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ahmadrosid.svgloader.SvgLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.ServiceGroup;

public class ServiceGroupAdapter extends ArrayAdapter<ServiceGroup> {
    /**
     * The list the rows are read from; the filter empties and refills it, so its contents follow
     * the latest query.
     */
    private List<ServiceGroup> serviceGroupList;
    private Context mContext;
    private int resourceId;
    /**
     * Snapshot of the groups given to the constructor; filtering reads only this copy, so it still
     * holds every group whatever the shown list contains.
     */
    private List<ServiceGroup> tempItems;
    private List<ServiceGroup> suggestions;

    public ServiceGroupAdapter(Context context, int resourceId, List<ServiceGroup> serviceGroupList) {
        super(context, resourceId, serviceGroupList);
        this.serviceGroupList = serviceGroupList;
        this.mContext = context;
        this.resourceId = resourceId;
        this.tempItems = new ArrayList<>();
        this.tempItems.addAll(serviceGroupList);
        this.suggestions = new ArrayList<>();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        try {
            // The context must be an Activity, since it is cast here for its inflater and again
            // for the SVG loader; a recycled row skips inflation and is only refilled.
            if (convertView == null)
                convertView = ((Activity) mContext).getLayoutInflater().inflate(resourceId, parent, false);
            ServiceGroup serviceGroup = getItem(position);
            TextView tvService = convertView.findViewById(R.id.textView);
            ImageView icService = convertView.findViewById(R.id.imageView);
            // A null group makes requireNonNull throw here, and the catch below turns that into a
            // printed stack trace.
            SvgLoader.pluck().with((Activity) mContext).setPlaceHolder(R.mipmap.nopicture, R.mipmap.nopicture)
                                              .load(Objects.requireNonNull(serviceGroup).getLogo(), icService);
            tvService.setText(serviceGroup.getTitle());
        } catch (Exception e) {
            // Any failure while filling the row is only printed, and the view is returned as far
            // as it got.
            e.printStackTrace();
        }
        return convertView;
    }

    @Nullable
    @Override
    public ServiceGroup getItem(int position) {
        return this.serviceGroupList.get(position);
    }

    @Override
    public int getCount() {
        return this.serviceGroupList.size();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return serviceGroupFilter;
    }

    private Filter serviceGroupFilter = new Filter() {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((ServiceGroup) resultValue).getTitle();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // A new list each pass, so a pass never changes the list a previous result
                // handed to publishResults on the UI thread.
                suggestions = new ArrayList<>();
                for (ServiceGroup sG : tempItems) {
                    // Case-sensitive substring test on the title: "Wash" matches "Car Wash" but
                    // "wash" does not, and an empty query matches every group.
                    if (sG.getTitle().contains(constraint.toString())) {
                        suggestions.add(sG);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null query yields zero results, so publishResults clears the list and no group
                // is shown.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            @SuppressWarnings("unchecked") ArrayList<ServiceGroup> serviceGroupCollection = (ArrayList<ServiceGroup>) results.values;
            // Zero matches empty the list instead of leaving the previous suggestions in place.
            if (results != null && results.count > 0) {
                clear();
                for (ServiceGroup serviceGroup : serviceGroupCollection) {
                    add(serviceGroup);
                    notifyDataSetChanged();
                }
            } else {
                clear();
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public long getItemId(int position) {
        return position;
    }

}
