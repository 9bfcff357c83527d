/*
 * Shows a paged carousel of picture news, one ImageFragment per page, with a title line and a row
 * of indicator blocks. Items come either from the saved instance bundle or from
 * PictureNewsInfoLoadTask, whose progress callbacks add one item and one indicator at a time. Once
 * loading ends, the host activity is told whether any item arrived, and a background thread posts
 * a message every 6 seconds to advance the page, wrapping to the first. A finger on the pager
 * makes the host block its outer scrolling, and a tap opens the article for the current page. The
 * notCanceled flag, cleared in onDestroyView, stops both the timer thread and the handler.
 */
package com.gartetor.yueduxian.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.wenhuatong.document.PictureNewsInfo;
import com.gartetor.wenhuatong.logic.PictureNewsInfoLoadTask;
import com.gartetor.wenhuatong.util.onDataReadyCallBack;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.ui.ArticleDetailActivity;

import java.util.ArrayList;

public class ImageScrollFragment extends Fragment implements AsyncTaskListener,
		ViewPager.OnPageChangeListener, View.OnTouchListener {
	/**
	 * Implemented by the host activity, which onAttach casts to this type; onTouch calls it with
	 * true on ACTION_DOWN and with false on ACTION_UP or ACTION_CANCEL.
	 */
	public interface ForbiddenScrollCallBack {
		public void changeForbiddenScrollState(boolean isFordiden);
	}

	public final static String TAG = ImageScrollFragment.class.getSimpleName();
	private ForbiddenScrollCallBack callBack;// 触摸图片时通知宿主禁止外层滑动
	private onDataReadyCallBack dataReadyCallBack;// 数据准备好以后的回调函数
	private ViewPager viewPager;
	private MyViewPagerAdapter myViewPagerAdapter;
	private TextView tvPictureNewsTitle;
	private PagerIndicators pagerIndicators;
	private PictureNewsInfoLoadTask pictureNewsInfoLoadTask;
	/**
	 * Running number of items added so far, passed to addPage as the index of the newest item.
	 */
	private int count = 0;
	/**
	 * Read by both the UI thread and the timer thread; once it is false, the thread leaves its
	 * loop after its current sleep and the handler ignores queued messages.
	 */
	protected boolean notCanceled = true;
	private static final String KEY_DATA = "infos";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(
				com.gartetor.yueduxian.R.layout.image_show, container, false);
		viewPager = (ViewPager) content.findViewById(R.id.vpImages);
		tvPictureNewsTitle = (TextView) content
				.findViewById(R.id.tvPictureNewsTitle);
		pagerIndicators = (PagerIndicators) content
				.findViewById(R.id.pagerIndicators);
		return content;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//保存viewPage的页面数据
		outState.putParcelableArrayList(KEY_DATA, myViewPagerAdapter.getPictureNewsInfos());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter and the indicator listener must exist before the restore loop below, because
		// addPictureNewsAndIndicator uses both.
		initView();
		//如果有保存的数据，就读取
		if(savedInstanceState != null && savedInstanceState
				.<PictureNewsInfo>getParcelableArrayList(KEY_DATA) != null){
			ArrayList<PictureNewsInfo> pictureNewsInfo = savedInstanceState
				.getParcelableArrayList(KEY_DATA);
			// Items are re-added in their saved order, so indicator numbers 0..n-1 line up with
			// page positions again.
			for (int i = 0; i < pictureNewsInfo.size(); i++) {
				PictureNewsInfo info = pictureNewsInfo.get(i);
				addPictureNewsAndIndicator(info);
			}	
			
			// No load task runs on this path, so page selection and the timer start here rather
			// than from onPostExecute.
			startScrollThread();
		}else{
			loadImages();
		}
	}

	private void initView() {
		myViewPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager());// 使用嵌套的FragmentManager管理ViewPager中的Fragment
		viewPager.setAdapter(myViewPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		pagerIndicators
				.setPagerIndicatorsListener(new PagerIndicators.PagerIndicatorsListener() {

					@Override
					public void onIndicatorSelected(int page) {

					}

					@Override
					public void onIndicatorSelectEnd(int page) {

					}

					@Override
					public int getTotalPage() {
						// PagerIndicators uses it to clamp nowPage and to work out pages per
						// indicator.
						return myViewPagerAdapter.getCount();
					}
				});
		// onTouch returns false, so the ViewPager still receives and handles the swipe itself.
		viewPager.setOnTouchListener(this);
	}

	private void loadImages() {
		// Detaches any earlier task first, so it cannot add items to the adapter built for this
		// load.
		cancelLoad();
		pictureNewsInfoLoadTask = new PictureNewsInfoLoadTask();
		pictureNewsInfoLoadTask.setAsyncTaskListener(this);
		Void[] args = {};
		pictureNewsInfoLoadTask.execute(args);
	}

	@Override
	public void onPreExecute() {
		// Empties the list before progress items arrive; the next add call notifies the pager.
		myViewPagerAdapter.clear();
	}

	@Override
	public void onPostExecute(Object obj) {
		// The task reports success as a Boolean.
		boolean success = (Boolean) obj;
		if (success) {
			startScrollThread();
		} else {
			dataReadyCallBack.onDataReady(false);
		}
	}

	/**
	 * Reports to the host whether there is any data, selects page 0 when there is so the title and
	 * indicator match, and then starts one new timer thread per call.
	 */
	private void startScrollThread() {
		if (myViewPagerAdapter.getCount() > 0) {
			selectPage(0);
			dataReadyCallBack.onDataReady(true);
		}else{
			dataReadyCallBack.onDataReady(false);
		}
		new Thread() {
			public void run() {
				while (notCanceled) {
					try {
						sleep(6000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Checked again after the sleep, so a fragment destroyed during the sleep gets
					// no further message.
					if (notCanceled) {
						handler.sendEmptyMessage(1);
					}
				}
			};
		}.start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * page changes requested by the timer thread run on that thread instead.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (notCanceled && msg.what == 1) {
				// With 4 items and page 3 showing, next becomes 4, equals the count and wraps to
				// 0; setCurrentItem then triggers onPageSelected, which updates the title and
				// indicator.
				int next = viewPager.getCurrentItem() + 1;
				if (next == myViewPagerAdapter.getCount()) {
					next = 0;
				}
				viewPager.setCurrentItem(next, true);
			}
		};
	};

	@Override
	public void onDestroyView() {
		// Stops the load and the timer and drops the host callbacks before the views go away.
		cancelLoad();
		notCanceled = false;
		callBack = null;
		dataReadyCallBack = null;
		super.onDestroyView();

	}

	private void cancelLoad() {
		if (pictureNewsInfoLoadTask != null) {
			if (!pictureNewsInfoLoadTask.isCancelled()) {
				pictureNewsInfoLoadTask.cancel(true);
			}
			// Detaching the listener keeps late progress or result callbacks of the cancelled task
			// away from this fragment; nulling the field makes a repeat call do nothing.
			pictureNewsInfoLoadTask.setAsyncTaskListener(null);
			pictureNewsInfoLoadTask = null;
		}
	}

	@Override
	public void onUpdateProgress(Object obj) {
		PictureNewsInfo pictureNews = (PictureNewsInfo) obj;
		addPictureNewsAndIndicator(pictureNews);
	}

	private void addPictureNewsAndIndicator(PictureNewsInfo pictureNews) {
		// The item goes into the adapter before addPage, because addPage reads the adapter count
		// through getTotalPage to clamp its current page.
		myViewPagerAdapter.add(pictureNews);
		pagerIndicators.addPage(count);
		count++;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		selectPage(position);
	}

	private void selectPage(int position) {
		// The list throws IndexOutOfBoundsException for a position outside its range.
		PictureNewsInfo pictureNews = myViewPagerAdapter.getItemInfo(position);
		tvPictureNewsTitle.setText(pictureNews.getTitle());
		pagerIndicators.setSelectedIndicator(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * FragmentStatePagerAdapter builds each page's fragment on demand from getItem and may destroy
	 * and rebuild it later from the same list entry.
	 */
	private class MyViewPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<PictureNewsInfo> pictureNewsInfos = new ArrayList<PictureNewsInfo>();

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pictureNewsInfos.size();
		}

		public void add(PictureNewsInfo pictureNews) {
			pictureNewsInfos.add(pictureNews);
			// Without this notification the pager would not pick up the new count.
			notifyDataSetChanged();
		}

		public void clear() {
			pictureNewsInfos.clear();
		}

		public PictureNewsInfo getItemInfo(int position) {
			return pictureNewsInfos.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			PictureNewsInfo pictureNews = getItemInfo(position);
			return ImageFragment.newInstance(pictureNews.getAdrcover(),
					pictureNews.getArticleid());
		}

		public ArrayList<PictureNewsInfo> getPictureNewsInfos() {
			return pictureNewsInfos;
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement both ForbiddenScrollCallBack and onDataReadyCallBack.
		callBack = (ForbiddenScrollCallBack) activity;
		if (callBack == null) {
			throw new RuntimeException(
					"the activity run ImageScrollFragment must impelement ForbiddenScrollCallBack!");
		}
		dataReadyCallBack = (onDataReadyCallBack) activity;
		if (dataReadyCallBack == null) {
			throw new RuntimeException(
					"the activity run ImageScrollFragment must impelement DataLoadingCallBack!");
		}
	}

	private float lastX = 0;
	private float lastY = 0;
	private boolean isMoved;//确定是否移动
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float currentX = event.getX();
		float currentY = event.getY();
		// Distance in MotionEvent coordinates beyond which a touch is treated as a drag instead of
		// a tap.
		float minMoved = 50;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			callBack.changeForbiddenScrollState(true);
			lastX = currentX;
			lastY = currentY;
			isMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Distance is measured from the down point, not the previous move: down at x=100 and a
			// move to x=160 gives 60, which is over 50 and marks the touch as moved.
			float movedx = Math.abs(currentX - lastX);
			float movedy = Math.abs(currentY - lastY);
			if(movedx > minMoved || movedy > minMoved){
				isMoved = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			callBack.changeForbiddenScrollState(false);
			break;

		case MotionEvent.ACTION_UP:
			callBack.changeForbiddenScrollState(false);
			if(!isMoved){
				onImageClick();
			}
			break;

		default:
			break;
		}
		return false;
	}

	private void onImageClick() {

		// Reads the item under the pager's current page and passes its article id to
		// ArticleDetailActivity.
		if (myViewPagerAdapter.getCount() > 0) {
			PictureNewsInfo info = myViewPagerAdapter.getItemInfo(viewPager
					.getCurrentItem());
			Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
			intent.putExtra("artcleId", info.getArticleid());
			intent.putExtra("backName", "首页");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.hold);
		}
	}

}
