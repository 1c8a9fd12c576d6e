/*
 * Hosts the chat room list: a RecyclerView backed by ChatRoomAdapter over a talk list queried from
 * a Realm instance the fragment owns. The lifecycle order matters. onAttach requires the host to
 * implement both listener interfaces, onCreate opens the Realm, onCreateView builds the adapter
 * from both, and onDestroy closes the Realm. Each onResume refreshes talk data and unread counts,
 * updates the activity's badge and sends a local broadcast.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.realm.Realm;

import jp.zenranor.neesuku_childdream.MainActivity;
import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.level.AlarmHandler;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;

/**
 * A fragment representing a list of Items.
 */
public class ChatRoomListFragment extends Fragment {

    private OnCharacterSelectedListener clickListener;
    private HelpCharacterHandler fragmentListener;
    private RecyclerView recyclerView;
    /**
     * Opened in onCreate and closed in onDestroy. The adapter's live results come from this
     * instance, so it must stay open while the list is shown.
     */
    private Realm realm;

    public ChatRoomListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chatroom_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            // The adapter is attached only when the inflated root is itself a RecyclerView.
            recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            // DIVIDER
            FragmentActivity act = getActivity();
            if (act != null) {
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                        inflater.getContext(),
                        new LinearLayoutManager(act).getOrientation());
                recyclerView.addItemDecoration(dividerItemDecoration);
            }

            // The adapter keeps its own references to both listeners, so clearing the fields in
            // onDetach does not reach it.
            ChatRoomAdapter adapter = new ChatRoomAdapter(
                    getContext(), HelpTalkCharacter.getTalkList(realm),
                    fragmentListener, clickListener);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both interfaces, or attaching throws RuntimeException.
        if (context instanceof OnCharacterSelectedListener) {
            clickListener = (OnCharacterSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnClickCharacterListener");
        }
        if (context instanceof HelpCharacterHandler) {
            fragmentListener = (HelpCharacterHandler) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        clickListener = null;
        fragmentListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 最終表示日時を更新
        HelpCharacter.setAppearTime();

        // The unread count is read only after the talk data is updated, so the alarm handler gets
        // the fresh value.
        HelpTalkCharacter.updateTalkCharacter();

        AlarmHandler.updateUnreadCount(getContext(), HelpTalkCharacter.getUnreadCount());

        // The host is cast to MainActivity, and the cast throws if it is another activity.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.updateUnreadCount();

        // A local broadcast tells receivers inside the app that the list has resumed.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("jp.zenranor.neesuku_childdream.ACTION_FRAGMENT_ON_RESUME"));
    }

    @Override
    public void onDestroy() {
        Log.d("ChatRoomListFragment", "onDestroy.");
        // Closing this instance also ends the results the adapter was built on.
        if (realm != null) realm.close();
        super.onDestroy();
    }
}
