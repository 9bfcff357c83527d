/*
 * Draws a horizontal tab strip whose highlight slides under text labels. The labels live in
 * container, which sits on top of bgContainer. bgContainer holds three weighted images: a left
 * spacer, the highlight and a right spacer. onScrollTo sets their weights so the highlight is one
 * label wide and starts after position+offset labels. addChild gives every label an equal share of
 * the screen width and addDefaultChild gives each one a sixth; clicks go to a
 * SelectedViewOnClickCallBack, and changeSelectedView recolours the chosen label.
 */
package com.gartetor.yueduxian.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.util.DisplayUtil;
import com.gartetor.yueduxian.R;

/**
 * 实现可滚动的看书帮翻页标签动画效果
 *
 */
public class SelectBar4Menu extends RelativeLayout {
	protected static final String TAG = SelectBar4Menu.class.getSimpleName();
	private static final int MP = LayoutParams.MATCH_PARENT;//MATCH_PARENT
	private static final int WC = LayoutParams.WRAP_CONTENT;
	private LinearLayout container;
	private LinearLayout bgContainer;
	public SelectBar4Menu(Context context) {
		this(context, null);
	}
	public SelectBar4Menu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets this ViewGroup run its own draw pass, which ViewGroups skip by default.
		this.setWillNotDraw(false);
		this.setGravity(Gravity.CENTER_VERTICAL);
		// The background row is added before the label row, so the RelativeLayout draws it
		// underneath the labels.
		initBackgroudContainer(context);
		container = new LinearLayout(context);
		container.setLayoutParams(new ViewGroup.LayoutParams(MP, MP));
		container.setGravity(Gravity.CENTER_VERTICAL);
		addView(container);
	}

	private void initBackgroudContainer(Context context){
		
		bgContainer = new LinearLayout(context);
		bgContainer.setLayoutParams(new LinearLayout.LayoutParams(MP, MP));
		bgContainer.setGravity(Gravity.CENTER_VERTICAL);
		addView(bgContainer);
		
		//添加占位image
		ImageView leftSpacerImage = new ImageView(context);
		leftSpacerImage.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(0, MP);
		lp0.weight = 0;
		bgContainer.addView(leftSpacerImage, lp0);
		
		//添加选中image
		ImageView selectedImage = new ImageView(context);
		selectedImage.setImageResource(R.drawable.menu_bar_item_selected);
		selectedImage.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, MP);
		lp.topMargin = DisplayUtil.dp2px(context, 6);
		lp.bottomMargin = DisplayUtil.dp2px(context, 6);
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.weight = 1;
		bgContainer.addView(selectedImage, lp);
		
		//添加占位image
		ImageView rightSpacerImage = new ImageView(context);
		rightSpacerImage.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, MP);
		// With weights 0, 1 and 5 the total is 6, so the highlight starts at the far left and
		// spans a sixth of the width, the same share addDefaultChild gives each label.
		lp3.weight = 5;
		bgContainer.addView(rightSpacerImage, lp3);

	}
	
	/**
	 * scroll滚动到位置
	 * @param position 标签的位置 ,不是左侧标签的位置，从左至右开始数
	 * @param positionOffset 0到1,滚动图标的位置.
	 */
	public void onScrollTo(int position, float positionOffset) {
		// The three weights sum to the label count, so one weight unit equals one label width.
		// Example: with 4 labels, position 1 and offset 0.5, the weights are 1.5, 1 and 1.5, which
		// places the highlight from 1.5/4 to 2.5/4 of the width.
		setWeight(0, (position + positionOffset)); // 前面空余部分
		setWeight(1, 1); //点亮部分的宽度
		setWeight(2, container.getChildCount()-1 - positionOffset - position); // 后面空余部分
		// Weight changes only show after a new layout pass.
		requestLayout();
	}

	/**
	 * Index 0 is the left spacer, 1 the highlight and 2 the right spacer, in the order
	 * initBackgroudContainer added them; setting the params back marks the child for relayout.
	 */
	private void setWeight(int childNum, float weight){
		View child = bgContainer.getChildAt(childNum);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
		layoutParams.weight = weight;
		child.setLayoutParams(layoutParams);
	}
	
	public void addChild(int position, String text, final SelectedViewOnClickCallBack callback){
		TextView textView = new TextView(getContext());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, MP);
		int screenWidth = DisplayUtil.getScreenWidthInPx(getContext());
		// The divisor counts the label being added, so all labels end up sharing the screen
		// equally; on a 1080 px screen with 2 existing labels, each label becomes 360 px.
		int textViewWidth = screenWidth/(container.getChildCount()+1);
		lp.width = textViewWidth;
		// Existing labels are resized in place, and the addView below requests the layout that
		// applies their new widths.
		for(int i = 0; i < container.getChildCount(); i++){
			View view = container.getChildAt(i);
			ViewGroup.LayoutParams innerParams = view.getLayoutParams();
			innerParams.width = textViewWidth;
		}
		textView.setText(text);
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER);
		textView.setOnClickListener(new ViewOnClickListenerImpl(callback));
		// position is an index into container, so it also decides which weight unit in onScrollTo
		// belongs to this label.
		container.addView(textView, position, lp);
	}
	
	public void addDefaultChild(int position, String text, final SelectedViewOnClickCallBack callback){
		TextView textView = new TextView(getContext());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(WC, MP);
		int screenWidth = DisplayUtil.getScreenWidthInPx(getContext());
		// Always a sixth of the screen, however many labels exist; labels already added keep their
		// widths.
		int textViewWidth = screenWidth/6;
		lp.width = textViewWidth;
		textView.setText(text);
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER);
		textView.setOnClickListener(new ViewOnClickListenerImpl(callback));
		container.addView(textView, position, lp);
	}
	
	class ViewOnClickListenerImpl implements OnClickListener{
		
		private SelectedViewOnClickCallBack callback;
		
		ViewOnClickListenerImpl(SelectedViewOnClickCallBack callback){
			this.callback = callback;
		}

		@Override
		public void onClick(View v) {
			// The callback gets the clicked TextView itself, which can be passed straight to
			// changeSelectedView.
			callback.onClickCallBack(v);
		}
		
	}
	
	public interface SelectedViewOnClickCallBack {
		void onClickCallBack(View view);
	}
	
	public void changeSelectedView(final View i) {
		// Posting defers the recolour to this view's UI-thread queue, so callers need not be on
		// the UI thread.
		post(new Runnable() {
			@Override
			public void run() {
				changeTextColor4All(i);
				invalidate();
			}
		});
		
	}
	private void changeTextColor4All(View v){
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child instanceof TextView) {
				// Only the exact view passed in turns light blue; if it is not in container, every
				// label turns black.
				if(child.equals(v)){
					((TextView) child).setTextColor(getResources().getColor(R.color.light_blue));
				}else{
					((TextView) child).setTextColor(Color.BLACK);
				}
			}
		}
	}

	public LinearLayout getContainer() {
		return container;
	}

	/**
	 * 设置Menu栏用二级Item风格
	 */
	public void setItemStyle2() {
		// Second style: the highlight loses its side and bottom margins, gets a 3 px top margin
		// and a different drawable, and both spacers become 1 px grey lines along the bottom.
		ImageView selectedImage = (ImageView) bgContainer.getChildAt(1);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) selectedImage.getLayoutParams();
		lp.bottomMargin = 0;
		lp.leftMargin = 0;
		lp.rightMargin = 0;
		lp.topMargin = 3;
		selectedImage.setImageResource(R.drawable.menu_item_direction);
		resetImage(0);
		resetImage(2);
	}
	private void resetImage(int i){
		ImageView selectedImage = (ImageView) bgContainer.getChildAt(i);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) selectedImage.getLayoutParams();
		lp.bottomMargin = 0;
		lp.height = 1;
		lp.gravity = Gravity.BOTTOM;
		selectedImage.setBackgroundColor(Color.rgb(178, 178, 178));
		if(i == 2){
			// Only the right spacer's weight changes here; the left spacer keeps whatever
			// onScrollTo last gave it.
			lp.weight = container.getChildCount();
		}
	}
	
	/**
	 * 按标签数重置后面空余部分的宽度
	 */
	public void resetImage(){
		// This is the same weight onScrollTo gives at position 0 with no offset.
		setWeight(2, container.getChildCount()-1);
	}
	/**
	 * 恢复后面空余部分的默认宽度
	 */
	public void resetDefaultImage(){
		// Restores the starting weight of 5 from initBackgroudContainer.
		setWeight(2, 5);
	}
}
