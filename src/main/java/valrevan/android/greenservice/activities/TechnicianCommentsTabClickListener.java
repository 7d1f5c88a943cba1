/*
 * Holds the activity, three text views, three scroll views and a technician list, fixed at
 * construction. On each click it calls onTechnicianCommentsTabClick with them. The list reference,
 * not a copy, is what the handler receives.
 */
package valrevan.android.greenservice.activities;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import java.util.List;

import valrevan.android.greenservice.classes.Technician;

/**
 * Forwards a click to onTechnicianCommentsTabClick with the three text views, three scroll views and
 * list captured at construction. The clicked view is passed last.
 */
public final class TechnicianCommentsTabClickListener implements View.OnClickListener {
    private final TechnicianOrderDetailActivity activity;
    private final TextView tvTechnicianAbout;
    private final TextView tvServicePrice;
    private final TextView tvUserComment;
    private final NestedScrollView svTechnicianProfile;
    private final NestedScrollView svServicePrice;
    private final NestedScrollView svUserComment;
    /**
     * Stored by reference. Changes made to this list after construction are visible to later
     * clicks.
     */
    private final List<Technician> technicianList;

    public TechnicianCommentsTabClickListener(TechnicianOrderDetailActivity activity, TextView tvTechnicianAbout, TextView tvServicePrice, TextView tvUserComment, NestedScrollView svTechnicianProfile, NestedScrollView svServicePrice, NestedScrollView svUserComment, List<Technician> technicianList) {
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
        // The list comes just before the clicked view. The handler's parameter order must match
        // this call.
        this.activity.onTechnicianCommentsTabClick(this.tvTechnicianAbout, this.tvServicePrice, this.tvUserComment, this.svTechnicianProfile, this.svServicePrice, this.svUserComment, this.technicianList, view);
    }
}
