/*
 * Backs a grid with a list of strings. getCount and getItem read the list on each call, and
 * getItemId is simply the position. getView either reuses a recycled TextView or builds and styles
 * a new one. It then sets the trimmed item, passed through FormatHelper.toPersianNumber, as the
 * text.
 */
package valrevan.android.greenservice.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.List;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.FormatHelper;

/**
 * Shows a technician's proficiencies, one per grid cell. The cells are plain TextViews built in
 * code, so no row layout is needed.
 */
public class ProficiencyAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference and not copied, so edits to the caller's list change what getCount and
     * getItem return; a null list throws in getCount.
     */
    private List<String> proficiencyList;

    public ProficiencyAdapter(Context context, List<String> proficiencyList) {
        this.mContext = context;
        this.proficiencyList = proficiencyList;
    }

    @Override
    public int getCount() {
        return proficiencyList.size();
    }

    @Override
    public String getItem(int position) {
        return proficiencyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A recycled TextView keeps the styling it got when it was created, so only its text is
        // replaced below.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(mContext);
            // AbsListView.LayoutParams is the type a list or grid parent expects for its children.
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // 6 dp in pixels for this screen's density, truncated by the cast; for example, at
            // density 2.0 this is 12 px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                    mContext.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorText));
            textView.setTypeface(ResourcesCompat.getFont(mContext, R.font.yekan_bakh_regular));
        }
        // The pieces come from splitting on ',', so the spaces around each one are dropped.
        textView.setText(FormatHelper.toPersianNumber(getItem(position).trim()));
        return textView;
    }
}
