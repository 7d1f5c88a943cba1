/*
 * A RecyclerView adapter for a multiple-choice answer list, where each row shows an answer title
 * and a StickySwitch. Moving an answer's switch to the right adds its id to selectedIds as a
 * string, at most once, and moving it left removes the id. A change of switch side and a click on
 * the row both run the same update. Callers read the chosen ids as strings or ints, and read the
 * next question id from the first answer.
 */
package valrevan.android.greenservice.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.util.ArrayList;
import java.util.List;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.Answer;
import valrevan.android.greenservice.classes.FormatHelper;

public class MultiCheckBoxAdapter extends RecyclerView.Adapter<MultiCheckBoxAdapter.MyViewHolder> {
    /**
     * Kept by reference, not copied; the caller's list is the one that is bound and counted.
     */
    private List<Answer> answerList;
    /**
     * Ids are stored in the order they were first chosen, with no duplicates, because each add is
     * checked with contains first.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    private Context mContext;

    MultiCheckBoxAdapter(List<Answer> answerList,Context context) {
        this.answerList = answerList;
        mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.switch_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvanswertitle;
        private StickySwitch swtcheck;
        private RelativeLayout rlcheckbox;
        private ConstraintLayout clswitch;
        private MyViewHolder(View view) {
            super(view);
            tvanswertitle = view.findViewById(R.id.tv_answer_title);
            swtcheck = view.findViewById(R.id.swt_check);
            rlcheckbox = view.findViewById(R.id.rl_check_box);
            clswitch = view.findViewById(R.id.cl_switch);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Answer answer = answerList.get(position);
        holder.tvanswertitle.setText(FormatHelper.toPersianNumber(answer.getAnswerTitle()));

        // Each bind shows this answer's own state: blue and pointing right when its id is in
        // selectedIds, so a recycled row does not keep the previous answer's switch.
        final boolean selected = selectedIds.contains(String.valueOf(answer.getAnswerId()));
        holder.swtcheck.setBackground(AppCompatResources.getDrawable(mContext, selected ? R.drawable.switch_shape_blue : R.drawable.switch_shape_grey));
        // The listener captures this bind's answer, so a recycled holder always updates the id of
        // the answer it currently shows. Removing an id that is absent does nothing.
        holder.swtcheck.setOnSelectedChangeListener((direction, text) -> {
            if (direction == StickySwitch.Direction.RIGHT) {
                if(!selectedIds.contains(String.valueOf(answer.getAnswerId()))) {
                    selectedIds.add(String.valueOf(answer.getAnswerId()));
                }
                holder.swtcheck.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.switch_shape_blue));
                holder.swtcheck.setRightIcon(AppCompatResources.getDrawable(mContext, R.mipmap.tick_blue));
                // The unused side gets a transparent drawable, so only the tick on the chosen side
                // is visible.
                holder.swtcheck.setLeftIcon(getDrawable(mContext));
            } else {
                selectedIds.remove(String.valueOf(answer.getAnswerId()));
                holder.swtcheck.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.switch_shape_grey));
                holder.swtcheck.setLeftIcon(AppCompatResources.getDrawable(mContext, R.mipmap.error));
                holder.swtcheck.setRightIcon(getDrawable(mContext));
            }
        });

        // A row click does not flip the switch. It reapplies the selection and look of whatever
        // side the switch is on now.
        holder.rlcheckbox.setOnClickListener(view -> {
            if (holder.swtcheck.getDirection() == StickySwitch.Direction.RIGHT) {
                if(!selectedIds.contains(String.valueOf(answer.getAnswerId()))) {
                    selectedIds.add(String.valueOf(answer.getAnswerId()));
                }
                holder.swtcheck.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.switch_shape_blue));
                holder.swtcheck.setRightIcon(AppCompatResources.getDrawable(mContext, R.mipmap.tick_blue));
                holder.swtcheck.setLeftIcon(getDrawable(mContext));
            } else {
                selectedIds.remove(String.valueOf(answer.getAnswerId()));
                holder.swtcheck.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.switch_shape_grey));
                holder.swtcheck.setLeftIcon(AppCompatResources.getDrawable(mContext, R.mipmap.error));
                holder.swtcheck.setRightIcon(getDrawable(mContext));
            }
        });
        // Set after the listeners above, so a change of side updates this answer's look.
        holder.swtcheck.setDirection(selected ? StickySwitch.Direction.RIGHT : StickySwitch.Direction.LEFT);
    }

    @Override
    public int getItemCount() {
        return answerList.size();
    }

    ArrayList<String> getCheckedIds() {
        // Returns the live list, not a copy, so changes the caller makes alter the adapter's
        // selection.
        return selectedIds;
    }

    ArrayList<Integer> getIntegerCheckedIds(){
        // Each stored id came from String.valueOf of an int id, so it parses back unchanged ("12"
        // becomes 12), in selection order.
        ArrayList<Integer> outs = new ArrayList<>();
        for (String id:selectedIds)
            outs.add(Integer.parseInt(id));
        return outs;
    }

    int getNextQuestionId(){
        // Uses only the first answer. An empty answerList throws IndexOutOfBoundsException here.
        return answerList.get(0).getNextQues();
    }

    private Drawable getDrawable(Context context) {
        // On API 23 and later, Context.getDrawable is used directly. On older APIs, it tries
        // VectorDrawableCompat and falls back to ContextCompat if that throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getDrawable(R.drawable.ic_transparent);
        } else {
            try {
                return VectorDrawableCompat.create(context.getResources(), R.drawable.ic_transparent, null);
            } catch (Exception e) {
                return ContextCompat.getDrawable(context, R.drawable.ic_transparent);
            }
        }
    }
}
