package jp.zenranor.neesuku_childdream.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import io.realm.Realm;
import io.realm.Sort;

import jp.zenranor.neesuku_childdream.GlideHelper;
import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.api.WebApiRequest;
import jp.zenranor.neesuku_childdream.model.BbsDataSet;

/**
 * Bulletin board list backed by stored BbsDataSet rows and refreshed from the server, with a
 * banner ad.
 */
public class BbsFragment extends Fragment {

    /**
     * Set to true in onCreate(Bundle). Nothing in this class reads it.
     */
    public boolean initialized;

    private RecyclerView bbsList;

    private ImageView backgroundImage;

    private Realm realm;
    private BbsAdapter adapter;
    private WebApiRequest apiClient;
    private ADG adView;
    private FrameLayout adContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bbs, container, false);

        // adView and realm are only created in onCreate(Bundle), so this method relies on that having run
        // first.
        adContainer = view.findViewById(R.id.ad_container);
        loadAd();

        this.backgroundImage = view.findViewById(R.id.bbs_list);
        GlideHelper.with(getContext())
                .load(getResources().getDrawable(R.drawable.bbs_input_bg))
                .override(450, 450)
                .into(backgroundImage);

        this.apiClient = new WebApiRequest();

        bbsList = view.findViewById(R.id.layout_bbs);
        // The list is the stored posts, sorted with the newest "modified" first. The adapter
        // follows changes, so rows written by loadBbs appear without a manual refresh.
        adapter = new BbsAdapter(inflater.getContext(), realm.where(BbsDataSet.class)
                .sort("modified", Sort.DESCENDING)
                .findAll());
        bbsList.setAdapter(adapter);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(inflater.getContext(), new LinearLayoutManager(activity).getOrientation());
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.bbs_line));
            bbsList.addItemDecoration(dividerItemDecoration);
        }
        return view;
    }

    /**
     * This runs on every view creation, while adView lives as long as the fragment. Adding a view
     * that already has a parent throws IllegalStateException, so it is first taken out of the
     * layout of the view before.
     */
    private void loadAd(){
        adView.setLocationId("ADG_LOCATION_ID_3");
        adView.setAdFrameSize(ADG.AdFrameSize.FREE);

        adView.setAdListener(new ADGListener() {
            @Override
            public void onReceiveAd() {
                // 広告受信
                Log.d("BbsFragment", "Received an ad BBSMovie.");
            }
            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
                // 広告取得失敗
                Log.d("BbsFragment", "Failed to receive an ad.");
                // Only errors other than no-ad, no-connection and over-limit trigger an immediate
                // new request.
                switch (code) {
                    case NO_AD:
                    case NEED_CONNECTION:
                    case EXCEED_LIMIT:
                        break;
                    default:
                        // その他のエラーでは広告を再取得する
                        if (adView != null) {
                            adView.start();
                        }
                        break;
                }
            }
            @Override
            public void onClickAd() {
                // 広告クリック
                Log.d("BbsFragment", "Did click ad.");
            }
        });

        /** 広告ビューをレイアウトに追加 */
        if (adView.getParent() !=null) {
            // parentがnullでないときは前のレイアウトに残っている広告ビューなので外してから追加する。
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adContainer.addView(adView);
    }

    /**
     * Failures are ignored, so the list keeps whatever is stored until a later request succeeds.
     */
    private void loadBbs() {
        apiClient.buildUrlRequest("https://app.example/api/get_bbs")
                .setFailureListener(new WebApiRequest.FailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                })
                .setResponseListener(new WebApiRequest.ResponseListener() {
                    @Override
                    public void onResponse(okhttp3.Response response) {
                        try {
                            String body = response.body().string();
                            Log.d("BbsFragment", "body:" + body);

                            final Type type = new com.google.gson.reflect.TypeToken<List<BbsDataSet>>() {
                            }.getType();
                            // The body must be a JSON array of posts. An IOException while reading
                            // it, or a body that is no such array, is logged and nothing is stored.
                            final List<BbsDataSet> bbsDataSets = new com.google.gson.Gson().fromJson(body, type);

                            // A separate Realm is opened for this write and closed by
                            // try-with-resources. The fragment's realm field is not used here.
                            try (Realm realm = Realm.getDefaultInstance()) {
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        // The stored posts are replaced, so rows no longer on the
                                        // server do not stay in the list.
                                        realm.where(BbsDataSet.class).findAll().deleteAllFromRealm();
                                        realm.copyToRealm(bbsDataSets);
                                    }
                                });
                            }
                        } catch (IOException | com.google.gson.JsonParseException e) {
                            Log.e("BbsFragment", "onResponse", e);
                        }
                    }
                })
                .send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This realm stays open until onDestroy() closes it. The adapter's query results depend on it.
        this.realm = Realm.getDefaultInstance();
        this.initialized = true;
        this.adView = new ADG(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with start() in onResume().
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        loadBbs();

        if (adView != null) {
            Log.e("BbsFragment", "--MOV----------------------------------------");
            adView.start();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("BbsFragment", "onDestroy.");
        if (realm != null) {
            realm.close();
        }
        // Releases the background bitmap. backgroundImage is set only in onCreateView, so this
        // assumes the view was created.
        backgroundImage.setImageBitmap(null);
        super.onDestroy();
    }
}
