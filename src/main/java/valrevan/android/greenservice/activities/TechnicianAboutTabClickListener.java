/*
 * Holds the activity, three text views and three scroll views, fixed at construction. On each
 * click it calls onTechnicianAboutTabClick with them in constructor order. The listener itself
 * keeps no state that changes between clicks.
 */
package valrevan.android.greenservice.activities;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

/**
 * Forwards a click to onTechnicianAboutTabClick with three text views and three scroll views, and no
 * list. The clicked view is passed last.
 */
public final class TechnicianAboutTabClickListener implements View.OnClickListener {
    /**
     * All seven references are final and set only by the constructor, so every click passes the
     * same views.
     */
    private final TechnicianOrderDetailActivity activity;
    private final TextView tvTechnicianAbout;
    private final TextView tvServicePrice;
    private final TextView tvUserComment;
    private final NestedScrollView svTechnicianProfile;
    private final NestedScrollView svServicePrice;
    private final NestedScrollView svUserComment;

    public TechnicianAboutTabClickListener(TechnicianOrderDetailActivity activity, TextView tvTechnicianAbout, TextView tvServicePrice, TextView tvUserComment, NestedScrollView svTechnicianProfile, NestedScrollView svServicePrice, NestedScrollView svUserComment) {
        this.activity = activity;
        this.tvTechnicianAbout = tvTechnicianAbout;
        this.tvServicePrice = tvServicePrice;
        this.tvUserComment = tvUserComment;
        this.svTechnicianProfile = svTechnicianProfile;
        this.svServicePrice = svServicePrice;
        this.svUserComment = svUserComment;
    }

    @Override
    public final void onClick(View view) {
        // The arguments are passed in constructor order, with the clicked view last. The handler's
        // parameter order must match this call.
        this.activity.onTechnicianAboutTabClick(this.tvTechnicianAbout, this.tvServicePrice, this.tvUserComment, this.svTechnicianProfile, this.svServicePrice, this.svUserComment, view);
    }
}
