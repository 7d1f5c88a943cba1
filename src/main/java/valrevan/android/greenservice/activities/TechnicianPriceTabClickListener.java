/*
 * Holds three text views, three nested scroll views and a technician list, all fixed at
 * construction, and on every click hands the same objects to the activity. The list is kept by
 * reference and never copied, so any change the activity makes to it is seen on later clicks.
 */
package valrevan.android.greenservice.activities;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import java.util.List;

import valrevan.android.greenservice.classes.Technician;

/**
 * Forwards a click to onTechnicianPriceTabClick with the captured text views, scroll views and list.
 * The clicked view is appended as the final argument.
 */
public final class TechnicianPriceTabClickListener implements View.OnClickListener {
    private final TechnicianOrderDetailActivity activity;
    private final TextView tvTechnicianAbout;
    private final TextView tvServicePrice;
    private final TextView tvUserComment;
    private final NestedScrollView svTechnicianProfile;
    private final NestedScrollView svServicePrice;
    private final NestedScrollView svUserComment;
    private final List<Technician> technicianList;

    /**
     * Stores each argument as given without checks, so a null argument reaches
     * onTechnicianPriceTabClick unchanged.
     */
    public TechnicianPriceTabClickListener(TechnicianOrderDetailActivity activity, TextView tvTechnicianAbout, TextView tvServicePrice, TextView tvUserComment, NestedScrollView svTechnicianProfile, NestedScrollView svServicePrice, NestedScrollView svUserComment, List<Technician> technicianList) {
        this.activity = activity;
        this.tvTechnicianAbout = tvTechnicianAbout;
        this.tvServicePrice = tvServicePrice;
        this.tvUserComment = tvUserComment;
        this.svTechnicianProfile = svTechnicianProfile;
        this.svServicePrice = svServicePrice;
        this.svUserComment = svUserComment;
        this.technicianList = technicianList;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onTechnicianPriceTabClick(this.tvTechnicianAbout, this.tvServicePrice, this.tvUserComment, this.svTechnicianProfile, this.svServicePrice, this.svUserComment, this.technicianList, view);
    }
}
