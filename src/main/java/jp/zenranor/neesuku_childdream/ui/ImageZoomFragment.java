/*
 * Shows one stored message image in a ScaleAnimationImageView, with a close button. newInstance
 * stores the image id in the arguments, and onCreate reads it back. onCreateView looks up the
 * MessageImage by that id, decodes its Base64 text into a Bitmap and sets it as the drawable.
 * Closing is handed to the host through ImageZoomListener, which onAttach requires and onDetach
 * releases.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.model.MessageImage;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ImageZoomFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ImageZoomFragment extends android.support.v4.app.Fragment{
    public interface ImageZoomCallbacks{

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(this.getClass().getName(),"onAttach");
        try {
            // The host must implement ImageZoomListener; a failed cast is rethrown as a
            // ClassCastException that names the host.
            listener = (ImageZoomListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ImageZoomListener");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_image_zoom, container, false);
        ScaleAnimationImageView zoomImage = (ScaleAnimationImageView)layout.findViewById(R.id.image_zoom_able_image);
        // The image is loaded only on API level 21 and above; on older devices the view keeps
        // whatever the layout gives it.
        if (android.os.Build.VERSION.SDK_INT >= 21){
            MessageImage image = MessageImage.getImageByID(imageId);
            // A missing row or a null image field leaves the view unchanged, and this includes the
            // default id 0 when no arguments were set.
            if (image != null && image.getImage() != null){
                byte[] decode = Base64.decode(image.getImage(), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                zoomImage.setImageDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
            }
        }
        Button btn = (Button)layout.findViewById(R.id.image_zoom_close_btn);
        // The close button only notifies the host; removing the fragment is left to
        // onCloseRequested.
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.i("imageZoom","onClick");
                listener.onCloseRequested();
            }
        });
        return layout;
    }

    /**
     * Reads the id that newInstance stored under ARG_IMAGE_ID. When getArguments() returns null, imageId keeps
     * its default of 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageId = getArguments().getInt(ARG_IMAGE_ID);
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Clears both host references, so the fragment holds none after detach.
        zoomCallback = null;
        listener = null;
    }

    public interface ImageZoomListener {
        /**
         * 閉じるボタン押下時に呼ばれる
         */
        void onCloseRequested();
    }

    private ImageZoomCallbacks zoomCallback;
    private ImageZoomListener listener;
    /**
     * Argument key shared by newInstance and onCreate.
     */
    private static final String ARG_IMAGE_ID = "param1";
    private int imageId;
    /**
     * Puts imageId under ARG_IMAGE_ID for onCreate to read back.
     */
    public static ImageZoomFragment newInstance(int imageId) {
        ImageZoomFragment fragment = new ImageZoomFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_ID, imageId);
        fragment.setArguments(args);
        return fragment;
    }
}
