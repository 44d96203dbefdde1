package com.mivorio.dev750372.app881275;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the gallery: the photo, loaded through Glide, with its title and caption. The photo
 * opens the activity's context menu. The caption state is kept in the arguments, so that a page
 * the pager brings back shows it as it was left.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "captionVisible";
    private TextView captionView;

    /**
     * Everything goes into the arguments bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionVisible, AppSettings settings) {
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTION_VISIBLE, captionVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        ImageView photo = view.findViewById(R.id.photo);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
        this.captionView = view.findViewById(R.id.photo_caption);
        this.captionView.setText(args.getString(CAPTION));
        // No animation here, so a page that is rebuilt shows its stored caption state without a
        // fade.
        this.setCaptionVisible(args.getBoolean(CAPTION_VISIBLE), false);
        // Registered with the activity, so the activity builds and handles the photo's context
        // menu.
        this.getActivity().registerForContextMenu(photo);
        // The application context ties the Glide request to the app rather than to this fragment's
        // lifecycle.
        Glide.with(this.getActivity().getApplicationContext())
                .load(Uri.parse("file:///android_asset/" + args.getString(ASSET_PATH)))
                .asBitmap()
                .into(photo);
        return view;
    }

    /**
     * Shows or hides the caption; when animate is true it fades in or out.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // The argument is stored first, even before a view exists, so a page whose view is built
        // later reads the new state.
        this.getArguments().putBoolean(CAPTION_VISIBLE, visible);
        // captionView is null until onCreateView has run; until then only the argument changes.
        if (this.captionView != null) {
            if (animate) {
                this.captionView.startAnimation(AnimationUtils.loadAnimation(this.getActivity(),
                        visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
            this.captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
