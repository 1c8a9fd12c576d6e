/*
 * Lists friends with their favorite points and, for each one, how many happy and bad endings have
 * been reached against the totals. RealmRecyclerViewAdapter keeps the collection with automatic
 * updates, so rows follow changes in Realm, and each bind reads the endings again through
 * HelpEnding and TalkEnding.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

import jp.zenranor.neesuku_childdream.GlideHelper;
import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;
import jp.zenranor.neesuku_childdream.model.HelpEnding;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;
import jp.zenranor.neesuku_childdream.model.TalkEnding;

/**
 * Adapter The list of friends.
 *
 */
public class FriendPointListAdapter extends RealmRecyclerViewAdapter<HelpTalkCharacter, FriendPointListAdapter.FriendPointViewHolder> {

    public FriendPointListAdapter(OrderedRealmCollection<HelpTalkCharacter> characters) {
        // Passing true turns on automatic updates, so the adapter follows changes to the
        // collection.
        super(characters, true);
    }

    @Override
    public FriendPointViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_friend_list_for_points, parent, false);
        return new FriendPointViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FriendPointViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public long getItemId(int position) {
        // The character ID serves as each row's item id.
        return getItem(position).getCharID();
    }

    /**
     * ViewHolder class.
     */
    public class FriendPointViewHolder extends RecyclerView.ViewHolder {
        public final ImageView friendIcon;
        public final TextView friendName;
        public final TextView favPointText;
        public final TextView happyEndText;
        public final TextView badEndText;

        public FriendPointViewHolder(View itemView) {
            super(itemView);
            friendIcon = (ImageView) itemView.findViewById(R.id.friend_icon);
            friendName = (TextView) itemView.findViewById(R.id.friend_name);
            favPointText = (TextView) itemView.findViewById(R.id.friend_fav_point);
            happyEndText = (TextView) itemView.findViewById(R.id.friend_happy_end);
            badEndText = (TextView) itemView.findViewById(R.id.friend_bad_end);
        }

        /**
         * Shows reached endings against the totals for one character. Every reached ending that is
         * still stored counts as happy or bad; one no longer stored is left out.
         */
        private void updateEndingCounts(Context context, int charID) {
            int maxHappyCount = HelpEnding.getHappyEndCountByChar(charID);
            int maxBadCount = HelpEnding.getBadEndCountByChar(charID);

            List<TalkEnding> endings = TalkEnding.getEndingsFromCharID(charID);
            int happyCount = 0;
            int badCount = 0;
            // The Realm is opened only for these lookups and closed by try-with-resources when the
            // loop ends. With three reached endings, one flagged happy, one flagged false and one
            // not found, the result is one happy and one bad.
            try (Realm realm = Realm.getDefaultInstance()) {
                for (TalkEnding ending : endings) {
                    HelpEnding endingObj = HelpEnding.getEndingByID(realm, ending.getEndingID(), ending.getCharID());
                    // A null happy flag counts as a bad ending, not a happy one.
                    if (endingObj != null && endingObj.getHappyFlag() != null && endingObj.getHappyFlag()) {
                        happyCount++;
                    } else if (endingObj != null) {
                        badCount++;
                    }
                }
            }

            // Each format gets the reached count before the total.
            happyEndText.setText(
                    String.format(context.getString(R.string.profile_happy_end_format), happyCount, maxHappyCount));
            badEndText.setText(
                    String.format(context.getString(R.string.profile_bad_end_format), badCount, maxBadCount));
        }

        public void bind(HelpTalkCharacter ch) {
            HelpCharacter character = ch.getCharacter();
            // With no character the row is not rebound. It is left blank, so a recycled holder
            // shows nothing of what it showed before.
            itemView.setVisibility(null == character ? View.INVISIBLE : View.VISIBLE);
            if (null == character) {
                return;
            }

            friendName.setText(character.getNickName());
            // This text is replaced by updateEndingCounts at the end of bind.
            happyEndText.setText(String.valueOf(HelpTalkCharacter.favoriteGetbyCharID(ch.getCharID())));

            byte[] iconBytes = character.dataIcon();
            // With no stored icon, target sex 0 gives the male icon and any other value the female
            // one.
            if (null != iconBytes) {
                GlideHelper
                        .with(itemView.getContext())
                        .load(character.dataIcon())
                        .fitCenter()
                        .into(friendIcon);
            } else {
                friendIcon.setImageResource((character.getTargetSex() == 0) ? R.drawable.user_icon_male : R.drawable.user_icon_female);
            }

            favPointText.setText(
                    String.format(itemView.getContext().getString(R.string.profile_fav_point_format),
                            ch.getFavoritePoint()));
            // Ending counts are queried from Realm on every bind of the row.
            updateEndingCounts(itemView.getContext(), ch.getCharID());
        }
    }
}
