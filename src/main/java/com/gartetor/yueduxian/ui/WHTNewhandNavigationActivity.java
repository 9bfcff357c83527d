/*
 * Shows a swipeable series of beginner guide images through a fragment placed in this activity's
 * container. The fragment loads the image resource ids from a typed array into a static array, and
 * its pager adapter builds one image fragment per id. The activity's extras become the fragment's
 * arguments, and a true "fromLast" opens the last image first. The back button and the system back
 * key both close the screen with a slide-out animation.
 */
package com.gartetor.yueduxian.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.chaoxing.core.DefaultFragmentActivity;
import com.gartetor.fragment.abstractFragment.ImageFromResFragment;
import com.gartetor.util.L;
import com.gartetor.yueduxian.R;

public class WHTNewhandNavigationActivity extends DefaultFragmentActivity implements View.OnClickListener
{
    private static final String TAG = WHTNewhandNavigationActivity.class.getSimpleName();

    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wht_newhand_navigation);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        findViewById(R.id.btnDone).setVisibility(View.GONE);
        
        FragmentManager fm = getSupportFragmentManager();// fragment manager
        String tag = "newHelper";
        // Looking the fragment up by tag finds one the framework restored after the activity was
        // recreated, so a second copy is not added.
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null)
        {
            fragment = NewNavigationFragment.getIntance(getIntent().getExtras());
            fm.beginTransaction().add(R.id.fragmentContainer, fragment, tag).commit();
            L.i(TAG, "add fragment");
        }
        else
        {
            // A restored fragment is put back into the container through replace instead of being
            // created again.
            fm.beginTransaction().replace(R.id.fragmentContainer, fragment, tag).commit();
            L.i(TAG, "replace fragment");
        }

    }

    @Override
    public void onBackPressed()
    {
        // The transition is set right after finish so the slide-out applies to this screen as it
        // closes.
        finish();
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    public static class NewNavigationFragment extends Fragment
    {
        /**
         * Static, so every instance shares it; onCreate fills it, and getCount and the jump to the
         * last page read it, which works because onCreate runs before onCreateView in the fragment
         * lifecycle.
         */
        private static int[] imageRes;

        protected ViewPager vpContent;

        public static NewNavigationFragment getIntance(Bundle bundle)
        {
            NewNavigationFragment fragment = new NewNavigationFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            TypedArray imgs = getResources().obtainTypedArray(R.array.newhand_nav_drawables);
            imageRes = new int[imgs.length()];
            for (int i = 0; i < imgs.length(); ++i)
            {
                // An entry that is not a resource yields -1.
                imageRes[i] = imgs.getResourceId(i, -1);
            }
            // The typed array is recycled once its ids are copied, as TypedArray requires.
            imgs.recycle();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View view = inflater.inflate(R.layout.fragment_new_navigation, container, false);
            vpContent = (ViewPager) view.findViewById(R.id.myContentContainer);
            // The child fragment manager is used because the pages are fragments nested inside
            // this fragment.
            final FragmentManager fm = getChildFragmentManager();
            vpContent.setAdapter(new MyPagerAdapter(fm));
            vpContent.setOnPageChangeListener(new ViewPagerOnPageChange());
            // With "fromLast" set, the pager opens on the final image, e.g. index 4 of 5 images.
            if (getArguments() != null && getArguments().getBoolean("fromLast"))
            {
            	vpContent.setCurrentItem(imageRes.length - 1);
            }
            return view;
        }

        /** 图片帮助 */
        public static class MyImageFragment extends ImageFromResFragment
        {

            @Override
            public void onViewCreated(View view, Bundle savedInstanceState)
            {
                super.onViewCreated(view, savedInstanceState);
            }

            @Override
            public void onClick(View v)
            {

            }

            @Override
            protected int getResourceLayout()
            {
                return R.layout.newhand_navigation_fragment_image;
            }
        }

        public class MyPagerAdapter extends FragmentStatePagerAdapter
        {

            public MyPagerAdapter(FragmentManager fm)
            {
                super(fm);
            }

            @Override
            public int getCount()
            {
                return imageRes.length;
            }

            @Override
            public Fragment getItem(int position)
            {
                // Each page gets a new image fragment for the resource id at its position, with
                // the position passed as text.
                return MyImageFragment.newInstance(new MyImageFragment(), imageRes[position], position + "");
            }

        }

        class ViewPagerOnPageChange implements ViewPager.OnPageChangeListener
        {

            private int mScrollSate = 0;

            @Override
            public void onPageScrollStateChanged(int state)
            {
                mScrollSate = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            	
            }

            @Override
            public void onPageSelected(int position)
            {
            	
            }

        }

    }

	@Override
	public void onClick(View v) {
		// The back button goes through the same closing path as the system back key.
		onBackPressed();
	}

}
