/*
 * Binds a list of user comments to rows of a RecyclerView, with one row per list entry.
 * onCreateViewHolder inflates the row and MyViewHolder finds its four views once. onBindViewHolder
 * then fills those views from the comment at the given position: it loads the avatar as SVG, hides
 * short descriptions and turns the score into a star rating.
 */
package valrevan.android.greenservice.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ahmadrosid.svgloader.SvgLoader;

import java.util.List;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.UserComment;

public class UserCommentAdapter extends RecyclerView.Adapter<UserCommentAdapter.MyViewHolder> {


    private List<UserComment> userCommentList;

    private Context mContext;
    private Intent mIntent;

    /**
     * Caches the row's child views so a recycled row skips findViewById on each bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgavatarlogo;
        private TextView tvname, tvdescription;
        private RatingBar rbscore;

        private MyViewHolder(View view) {
            super(view);

            imgavatarlogo=(ImageView)view.findViewById(R.id.img_avatar_logo);
            tvname=(TextView)view.findViewById(R.id.tv_name);
            tvdescription=(TextView)view.findViewById(R.id.tv_description);
            rbscore=(RatingBar)view.findViewById(R.id.rb_score);
        }
    }


    public UserCommentAdapter(List<UserComment> userCommentList, Context mContext, Intent mIntent) {
        this.userCommentList = userCommentList;
        this.mContext = mContext;
        this.mIntent = mIntent;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_comment_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final UserComment userComment=userCommentList.get(position);

        // The stored context is cast to Activity, so the adapter must be built with an Activity or
        // binding throws ClassCastException; nopicture is passed as both placeholder images.
        SvgLoader.pluck().with((Activity) mContext).setPlaceHolder(R.mipmap.nopicture,R.mipmap.nopicture).load(userComment.getAvatarLogo(),holder.imgavatarlogo);
        holder.tvname.setText(userComment.getName());

        // A description under two characters after trimming, such as " a " or "", hides the text
        // view; a null description throws here.
        if (userComment.getDescription().trim().length()<2) {
            holder.tvdescription.setVisibility(View.GONE);
        }else {
            // Visibility is reset on every bind because a recycled holder may still be hidden from
            // an earlier short comment.
            holder.tvdescription.setVisibility(View.VISIBLE);
        }
        holder.tvdescription.setText(FormatHelper.toPersianNumber(userComment.getDescription()));

        // Dividing by 20 maps a score of 80 to a rating of 4.0 and 100 to 5.0.
        holder.rbscore.setRating(userComment.getScore()/20.0f);
    }

    @Override
    public int getItemCount() {
        return userCommentList.size();
    }

}
