package com.gartetor.fragment.abstractFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartetor.yueduxian.R;

/**
 * A page that shows one image resource in the subclass's layout (an ImageView "ivImage");
 * a tap on the image goes to {@link #onClick(View)}.
 */
public abstract class ImageFromResFragment extends Fragment implements View.OnClickListener {

	private static final String RES_ID = "resId";
	private static final String NAME = "name";

	/** Gives the fragment the image to show and its name, and returns it. */
	public static Fragment newInstance(Fragment fragment, int resId, String name) {
		Bundle args = new Bundle();
		args.putInt(RES_ID, resId);
		args.putString(NAME, name);
		fragment.setArguments(args);
		return fragment;
	}

	protected abstract int getResourceLayout();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		return inflater.inflate(getResourceLayout(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The subclass layout must contain ivImage, and the arguments must come from newInstance.
		// Otherwise the image or getArguments() is null on the next line.
		ImageView image = (ImageView) view.findViewById(R.id.ivImage);
		image.setImageResource(getArguments().getInt(RES_ID));
		image.setOnClickListener(this);
	}
}
