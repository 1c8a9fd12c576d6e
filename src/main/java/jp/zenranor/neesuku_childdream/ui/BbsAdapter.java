/*
 * Binds board posts held in Realm to a RecyclerView, one item_bulletin_board row per post. The
 * Realm collection is passed with auto-update on, so the list redraws when the query results
 * change. Stable IDs come from each post's id. Each row shows the name, the created text and the
 * message, and a prefix on the message switches its color.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.model.BbsDataSet;

public class BbsAdapter extends RealmRecyclerViewAdapter<BbsDataSet, BbsAdapter.BbsViewHolder> {

    /**
     * Both colors are resolved once in the constructor and shared by every view holder.
     */
    private final int normalColor;
    private final int noteColor;

    public class BbsViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView dateText;
        public final TextView messageText;

        public BbsViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.item_bulletin_board_name);
            dateText = view.findViewById(R.id.item_bulletin_board_date);
            messageText = view.findViewById(R.id.item_bulletin_board_message);
        }

        public void bind(BbsDataSet dataSet) {
            nameText.setText(dataSet.getName());
            dateText.setText(dataSet.getCreated());
            String msg = dataSet.getMessage();
            // "@@@blue" で始まるメッセージは接頭辞を除いて注記色で表示する
            if (msg != null && msg.startsWith("@@@blue")) {
                // For example "@@@blueHello" shows "Hello" in noteColor.
                this.messageText.setText(msg.substring("@@@blue".length()));
                this.messageText.setTextColor(noteColor);
            } else {
                // A null message falls through to here and is shown empty in the normal color.
                this.messageText.setText(msg);
                this.messageText.setTextColor(normalColor);
            }
        }
    }

    public BbsAdapter(Context context, OrderedRealmCollection<BbsDataSet> data) {
        // Passing true turns on Realm auto-update. The Realm behind data has to stay open for as
        // long as this adapter is in use.
        super(data, true);

        this.setHasStableIds(true);
        this.normalColor = context.getResources().getColor(R.color.bbs_normal_font);
        this.noteColor = context.getResources().getColor(R.color.bbs_note_font);
    }

    @Override
    public long getItemId(int position) {
        // getId() must be non-null and distinct for each post, because stable IDs let RecyclerView
        // match rows across updates.
        return getItem(position).getId().intValue();
    }

    @Override
    public BbsAdapter.BbsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public BbsViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row view itself.
        View itemView = inflater.inflate(R.layout.item_bulletin_board, parent, false);
        return new BbsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BbsAdapter.BbsViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(BbsViewHolder holder, int position) {
        holder.bind(getItem(position));
    }
}
