/*
 * Shows a fixed list of HelpEnding items, each row with the character's icon and the ending title.
 * Rows are created in inflateViewHolder and filled by EndingViewHolder.bind through bindEnding.
 * The list is not observed, so its owner must call notify methods after changing it. A tap reads
 * the ending again from Realm and passes it to HelpEndingCallback.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;

import java.util.ArrayList;

import jp.zenranor.neesuku_childdream.GlideHelper;
import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;
import jp.zenranor.neesuku_childdream.model.HelpEnding;

public class EndingListAdapter extends RecyclerView.Adapter {

    private final HelpEndingCallback listener;
    /**
     * Both getItemCount and binding read this list directly.
     */
    private ArrayList<HelpEnding> endings;

    public EndingListAdapter(ArrayList<HelpEnding> endings, HelpEndingCallback listener) {
        this.endings = endings;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return endings.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {
        bindEnding((EndingViewHolder)h, pos);
    }

    public void bindEnding(EndingViewHolder h, int pos) {
        HelpEnding ending = endings.get(pos);
        h.bind(ending);
    }

    public EndingViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ending_list, parent, false);
        return new EndingViewHolder(row);
    }

    public class EndingViewHolder extends RecyclerView.ViewHolder {

        public final ImageView userIcon;
        public final TextView titleText;

        public EndingViewHolder(View view) {
            super(view);
            userIcon = (ImageView) view.findViewById(R.id.user_icon);
            titleText = (TextView) view.findViewById(R.id.ending_title);
        }

        public void bind(final HelpEnding ending) {

            final HelpCharacter chara = ending.getCharacter();
            // The icon is set only when a character is present: Glide loads the icon data if it
            // exists, and otherwise a target sex of 0 picks the male default icon and any other
            // value the female one.
            if (chara != null) {
                if (chara.dataIcon() != null) {
                    GlideHelper.with(itemView.getContext())
                            .load(chara.dataIcon())
                            .fitCenter()
                            .into(userIcon);
                } else {
                    userIcon.setImageResource(chara.getTargetSex() == 0 ? R.drawable.user_icon_male : R.drawable.user_icon_female);
                }
            }

            titleText.setText(ending.getEndingTitle());

            // The handler is replaced on every bind, so it always refers to the ending currently
            // in the row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The ending is fetched again by ending id and character id instead of
                        // reusing the bound object. The Realm closes as soon as onEnding returns,
                        // so the callback must use the object within that call.
                        try (Realm realm = Realm.getDefaultInstance()) {

                            HelpEnding freshEnding =
                                    HelpEnding.getEndingByID(
                                            realm, ending.getEndingID(),
                                            ending.getCharID());

                            listener.onEnding(freshEnding);
                        }
                    }
                }
            });
        }

    }
}
