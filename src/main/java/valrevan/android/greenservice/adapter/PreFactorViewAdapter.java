/*
 * Lists each QuestionAnswer as its title followed by " : ", with the answer text's digits passed
 * through FormatHelper.toPersianNumber. An answer holding underscores is shown as a check-marked
 * list, one part per line.
 */
package valrevan.android.greenservice.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.QuestionAnswer;

public class PreFactorViewAdapter extends RecyclerView.Adapter<PreFactorViewAdapter.MyViewHolder> {

    /**
     * Held by reference; the owner must notify the adapter after changing it.
     */
    private List<QuestionAnswer> questionAnswerList;

    public PreFactorViewAdapter(List<QuestionAnswer> questionAnswerList) {
        this.questionAnswerList = questionAnswerList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pre_factor_view_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        QuestionAnswer questionAnswer = questionAnswerList.get(position);

        // For example, title "Area" shows as "Area : ".
        holder.tvquestion.setText(String.format("%s : ", questionAnswer.getTitle()));

        // A null answer shows no text, so a recycled row keeps no earlier answer.
        if (questionAnswer.getAnswers() != null) {

            // An answer without "_" shows as it is, with no mark. For "A_B_C", each underscore
            // becomes a newline plus a mark and one mark goes in front, giving "✓ A", "✓ B" and "✓
            // C" on three lines. A trailing underscore leaves a last line holding only a mark.
            if (!questionAnswer.getAnswers().contains("_")) {
                holder.tvanswer.setText(FormatHelper.toPersianNumber(questionAnswer.getAnswers()));
            } else {
                holder.tvanswer.setText(
                        String.format("\u2713 %s",
                                FormatHelper.toPersianNumber(Objects.requireNonNull(questionAnswer
                                        .getAnswers()).replace("_", "\n\u2713 "))));
            }
        } else {
            holder.tvanswer.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return questionAnswerList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvquestion;
        private TextView tvanswer;

        private MyViewHolder(View itemView) {
            super(itemView);

            tvquestion = itemView.findViewById(R.id.tv_question);
            tvanswer = itemView.findViewById(R.id.tv_answer);
        }
    }

}
