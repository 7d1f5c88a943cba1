package valrevan.android.greenservice.activities;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import java.util.List;

/**
 * Forwards a click to onTechnicianDataClick6 with the captured text views, scroll views and list.
 * The clicked view is appended as the final argument.
 */
public final class TechnicianDataClickListener6 implements View.OnClickListener {
    private final TechnicianOrderDetailActivity activity;
    private final TextView textView1;
    private final TextView textView2;
    private final TextView textView3;
    private final NestedScrollView scrollView1;
    private final NestedScrollView scrollView2;
    private final NestedScrollView scrollView3;
    private final List list;

    public TechnicianDataClickListener6(TechnicianOrderDetailActivity activity, TextView textView1, TextView textView2, TextView textView3, NestedScrollView scrollView1, NestedScrollView scrollView2, NestedScrollView scrollView3, List list) {
        this.activity = activity;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.scrollView1 = scrollView1;
        this.scrollView2 = scrollView2;
        this.scrollView3 = scrollView3;
        this.list = list;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onTechnicianDataClick6(this.textView1, this.textView2, this.textView3, this.scrollView1, this.scrollView2, this.scrollView3, this.list, view);
    }
}
