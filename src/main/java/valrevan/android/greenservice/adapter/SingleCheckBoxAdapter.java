/*
 * Shows a single-choice list of answers drawn with SmoothCheckBox. Only checkedPosition tracks the
 * choice. Binding seeds it from an answer flagged as default, and a tap moves it and asks the
 * adapter to rebind the previously checked row so that row's box clears. getSelected,
 * getSelectedId and getNextQuestionId read the answer at that position, and each returns its own
 * value when nothing is chosen. With generaltype 1 a row can show a heading above the answer text.
 */
package valrevan.android.greenservice.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.refactor.library.SmoothCheckBox;

import java.util.List;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.Answer;
import valrevan.android.greenservice.classes.FormatHelper;

public class SingleCheckBoxAdapter extends RecyclerView.Adapter<SingleCheckBoxAdapter.MyViewHolder> {
    private List<Answer> answerList;
    /**
     * -1 means no answer is chosen; any other value is an index into answerList.
     */
    private int checkedPosition = -1;
    /**
     * 0 selects the plain row layout and any other value the address layout; only 1 also fills the
     * heading view and splits titles.
     */
    private int generaltype;

    SingleCheckBoxAdapter(List<Answer> answerList, int generaltype) {
        this.answerList = answerList;
        this.generaltype = generaltype;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        if (generaltype == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_box_list_row, parent, false);
        } else  {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_box_address_list_row, parent, false);
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Answer answer = answerList.get(position);
        if (generaltype== 1){
            // Title "a|b" shows "a" as the heading and "b" as the answer, either of them may be
            // empty ("|b"); with more than one "|", text after the second part is dropped.
            if (answer.getAnswerTitle().contains("|")){
                // The limit -1 keeps trailing empty parts, so "a|" gives ["a", ""] and parts[1]
                // always exists once a "|" is present.
                String[] parts = answer.getAnswerTitle().split("\\|", -1);
                holder.tvanswertitletitle.setText(FormatHelper.toPersianNumber(parts[0]));
                holder.tvanswertitle.setText(FormatHelper.toPersianNumber(parts[1]));
            }
            else {
                holder.tvanswertitletitle.setText("");
                holder.tvanswertitle.setText(FormatHelper.toPersianNumber(answer.getAnswerTitle()));
            }
        }
        else {
            holder.tvanswertitle.setText(FormatHelper.toPersianNumber(answer.getAnswerTitle()));

        }

        // A default answer is checked the first time it is bound, and its flag is cleared so later
        // rebinds follow the user's choice; if several answers are defaults, the one bound last
        // becomes the selection.
        if (answer.getIsDefault()==1) {
            holder.sckcheck.setChecked(true);
            checkedPosition = position;
            answer.setIsDefault(0);
        }
        // bind() sets the box from checkedPosition and attaches the listeners, so every bind
        // resets a recycled box.
        holder.bind();

        // A "---" answer is hidden; any other row is shown, also when its holder was recycled.
        if (answer.getAnswerTitle().equals("---")) {
            holder.rlcheckbox.setVisibility(View.GONE);
        } else {
            holder.rlcheckbox.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Returns null when nothing is chosen.
     */
    public Answer getSelected() {
        if (checkedPosition != -1) {
            return answerList.get(checkedPosition);
        }
        return null;
    }

    int getSelectedId() {
        if (checkedPosition != -1) {
            return answerList.get(checkedPosition).getAnswerId();
        }
        return -1;
    }

    /**
     * With no choice this gives 0, unlike getSelectedId, which gives -1.
     */
    int getNextQuestionId() {
        if (checkedPosition != -1) {
            return answerList.get(checkedPosition).getNextQues();
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return answerList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvanswertitle;
        private TextView tvanswertitletitle;
        private SmoothCheckBox sckcheck;
        private RelativeLayout rlcheckbox;

        private MyViewHolder(View view) {
            super(view);
            tvanswertitle = view.findViewById(R.id.tv_answer_title);
            if (generaltype==1)
                tvanswertitletitle = view.findViewById(R.id.tv_answer_title_title);
            sckcheck = view.findViewById(R.id.sck_check);
            rlcheckbox = view.findViewById(R.id.rl_check_box);
        }

        void bind() {
            if (checkedPosition == -1) {
                sckcheck.setChecked(false);
            } else {
                if (checkedPosition == getAdapterPosition()) {
                    sckcheck.setChecked(true);
                } else {
                    sckcheck.setChecked(false);
                }
            }
            sckcheck.setOnClickListener(v -> {
                sckcheck.setChecked(true);

                // A tap on the row that is already checked changes nothing, so a choice can be
                // moved but not cleared; otherwise the old row is redrawn unchecked through bind
                // and the new position is stored.
                if (checkedPosition != getAdapterPosition()) {
                    notifyItemChanged(checkedPosition);
                    checkedPosition = getAdapterPosition();
                }
            });

            // A tap anywhere on the row acts as a tap on its box.
            rlcheckbox.setOnClickListener(
                    v -> sckcheck.performClick()
            );
        }

    }
}
