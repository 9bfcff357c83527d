/*
 * Shows the details of one culture article in a fragment that the activity places full-screen. The
 * intent's article id, back-button label and from-home flag are copied into the fragment's
 * arguments. The fragment either restores the parsed article from saved state or starts an
 * ArticleDetailInfoLoadTask. The task hands the parsed info to onUpdateProgress, which posts
 * initDataViews to build the label rows, title and cover image, and onPostExecute then draws the
 * static map thumbnail. curArticleDetailNewsInfo is the state shared by the map click, the
 * organizer links and the share popup, so these do nothing useful until it is set.
 */
package com.gartetor.yueduxian.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaoxing.core.DefaultFragmentActivity;
import com.chaoxing.share.ShareListener;
import com.chaoxing.share.SharePopupWindow;
import com.chaoxing.share.document.ShareBean;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.OnLoadingListener;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.gartetor.weixin.WxClientApi;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.document.ArticleDetailNewsInfo;
import com.gartetor.wenhuatong.document.CorpInfo;
import com.gartetor.wenhuatong.logic.ArticleDetailInfoLoadTask;
import com.gartetor.yueduxian.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleDetailActivity extends DefaultFragmentActivity {

    /**
     * Log tag, also used by the nested fragment's L.i calls.
     */
    public static final String TAG = ArticleDetailActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        String articleTag = "article";
        // Looks the fragment up by tag first because after a configuration change the fragment
        // manager restores it by itself; always creating a new one would put a second copy on
        // android.R.id.content.
        Fragment fragment = fm.findFragmentByTag(articleTag);
        if (null == fragment) {
            fragment = new ArticleDetailInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putString(ArticleDetailInfoFragment.ARTICEL_ID, getIntent().getStringExtra(ArticleDetailInfoFragment.ARTICEL_ID));
            bundle.putString(ArticleDetailInfoFragment.BACK_NAME, getIntent().getStringExtra(ArticleDetailInfoFragment.BACK_NAME));
            // IS_FROM_HOME defaults to true when the caller did not supply it, which keeps the
            // organizer row visible in addLabelText2View.
            bundle.putBoolean(ArticleDetailInfoFragment.IS_FROM_HOME, getIntent().getBooleanExtra(ArticleDetailInfoFragment.IS_FROM_HOME, true));
            fragment.setArguments(bundle);
            fm.beginTransaction().add(android.R.id.content, fragment, articleTag).commit();
        } else {
            // A restored fragment keeps the arguments it was created with, so the intent extras
            // are not read again on this path.
            fm.beginTransaction().replace(android.R.id.content, fragment, articleTag).commit();
        }
    }
    
	@Override
	public void finish() {
		// Every finish, including the one from the fragment's back button, plays the
		// slide-out-right exit paired with the fragment's slide-in-right start.
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
	}

    /**
     * Expects a BitmapDrawable; any other Drawable type fails the cast with a ClassCastException.
     * Returns the drawable's own bitmap rather than drawing it into a new one.
     */
    public static Bitmap convertDrawable2BitmapSimple(Drawable drawable) {
        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }

    /**
     * Implements AsyncTaskListener so the load task can call back into it, and handles clicks on
     * the back button, the map thumbnail and the share icon.
     */
    public static class ArticleDetailInfoFragment extends Fragment implements AsyncTaskListener, View.OnClickListener {

        /**
         * Argument keys; the activity copies intent extras under these same names, so callers must
         * use them as extra keys too.
         */
        public static final String ARTICEL_ID = "artcleId";
        public static final String BACK_NAME = "backName";
        public static final String IS_FROM_HOME = "isFromHome";

        private Button btnBack;
        private ImageView ivNavigation;
        private TextView tvArticleTitle;

        private ImageView ivCenter;
        private TextView tvCenter;
        private RelativeLayout rlPbWait;
        private LinearLayout detailLayout;
        private ImageView ivCultureCover;

        private ImageView ivShare;
        private TextView tvCortpName;
        ImageView ivMap;
        /**
         * rlMark is made visible only once a map bitmap has been set into ivMap.
         */
        RelativeLayout rlMark;

        /**
         * 加载数据异步任务
         */
        private ArticleDetailInfoLoadTask loadTask;
        /**
         * Set by onPostExecute whatever the result; onClick uses it to tell a finished load that
         * produced no article from one still running.
         */
        public boolean loadFinished = false;
        /**
         * Parsed article read by the map, organizer and share handlers; set in onUpdateProgress or
         * restored in onActivityCreated, and written out under KEY_DATA in onSaveInstanceState.
         */
        private ArticleDetailNewsInfo curArticleDetailNewsInfo;
        private static final String KEY_DATA = "data";
        /**
         * Obtained and registered in onAttach.
         */
        protected WxClientApi mClieWxClientApi = null;

        SSImageLoader mImageLoader = SSImageLoader.getInstance();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_article_detail, container, false);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setText("文化信息");
            ivNavigation = (ImageView) view.findViewById(R.id.btnDone);
            ivNavigation.setImageResource(R.drawable.btn_navigation);
            // Kept hidden; onClick has no branch of its own for this view.
            ivNavigation.setVisibility(View.GONE);
            ivNavigation.setOnClickListener(this);

            btnBack = (Button) view.findViewById(R.id.btnBack);
            btnBack.setVisibility(View.VISIBLE);
            // The label comes from the caller's BACK_NAME extra; a missing extra gives null, which
            // a TextView shows as empty text.
            btnBack.setText(getArguments().getString(BACK_NAME));
            btnBack.setOnClickListener(this);

            tvArticleTitle = (TextView) view.findViewById(R.id.tvArticleTitle);
            rlPbWait = (RelativeLayout) view.findViewById(R.id.rlPbWait);
            // The loading image and text sit inside rlPbWait; showPbWait and hidePbWait change
            // them.
            ivCenter = (ImageView) rlPbWait.findViewById(R.id.ivLoad);
            tvCenter = (TextView) rlPbWait.findViewById(R.id.tvLoad);
            detailLayout = (LinearLayout) view.findViewById(R.id.detailLayout);

            ivShare = (ImageView) view.findViewById(R.id.ivShare);
            ivShare.setVisibility(View.VISIBLE);
            ivShare.setOnClickListener(this);
            ivMap = (ImageView) view.findViewById(R.id.ivMap);
            ivMap.setOnClickListener(this);
            tvCortpName = (TextView) view.findViewById(R.id.tvCortpName);
            rlMark = (RelativeLayout) view.findViewById(R.id.rlMark);
            ivCultureCover = (ImageView) view.findViewById(R.id.ivPicture);
            return view;
        }

        /**
         * Builds a static map image URL centred on the coordinates chosen by getCorpInfo and shows
         * it in ivMap, preferring a locally cached copy. Nothing happens when there is no corp
         * info or when either coordinate is zero or negative.
         */
        private void initBaiduMap() {
            CorpInfo corpInfo = getCorpInfo();
            if (corpInfo != null) {

                double centerLongitude = corpInfo.getLongitude();
                double centerLatitude = corpInfo.getLatitude();
                if (centerLatitude > 0 && centerLongitude > 0) {
                    tvCortpName.setText(corpInfo.getName());
                    if(!StringUtil.isEmpty(corpInfo.getName())) {
                        tvCortpName.setVisibility(View.VISIBLE);
                    }else {
                        tvCortpName.setVisibility(View.GONE);
                    }
                    // The centre string is longitude first, e.g. longitude 116.4 and latitude 39.9
                    // give "116.4,39.9", and it is passed twice to String.format.
                    String centen = new StringBuilder().append(centerLongitude).append(",").append(centerLatitude).toString();
                    // Width is the screen width minus 20dp on each side, capped at 800px; e.g. a
                    // 1080px screen at density 3 gives 1080 - 120 = 960, which is clamped to 800.
                    int margin = DisplayUtil.dp2px(getActivity(), 20) * 2;
                    int width = DisplayUtil.getScreenWidthInPx(getActivity()) - margin;
                    if (width > 800) {
                        width = 800;
                    }
                    // Height is a fixed 120dp, e.g. 360px at density 3.
                    int height = DisplayUtil.dp2px(getActivity(), 120);
                    String mapUrl = String.format(WenHuaTongInterface.staticMapUrl, width, height, centen, centen);
                    // The cache path comes from the MD5 of the whole URL, so a different screen
                    // width or centre means a different cache file.
                    String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(mapUrl);
                    Bitmap bitmap = mImageLoader.loadLocalImageSync(path);
                    if (bitmap != null) {
                        ivMap.setImageBitmap(bitmap);
                        rlMark.setVisibility(View.VISIBLE);
                    } else {
                        rlMark.setVisibility(View.GONE);
                        // Only onComplete reacts; a failed or cancelled download leaves rlMark
                        // hidden and ivMap unchanged.
                        mImageLoader.loadImage(mapUrl, new OnLoadingListener() {

                            @Override
                            public void onStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onFailed(String imageUri, View view, LoadingException loadingException) {
                            }

                            @Override
                            public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    ivMap.setImageBitmap(loadedImage);
                                    rlMark.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onCancelled(String imageUri, View view) {
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Restores only when a parcel is actually stored; onSaveInstanceState writes KEY_DATA
            // only after data has arrived, so a rotation during loading starts a fresh load.
            if (null != savedInstanceState  && savedInstanceState.getParcelable(KEY_DATA) != null) {
                L.i(TAG, "onActivityCreated savedInstanceState");
                curArticleDetailNewsInfo = savedInstanceState.getParcelable(KEY_DATA);
                initDataViews(curArticleDetailNewsInfo);
                // Runs after the restored info is assigned because initBaiduMap reads
                // curArticleDetailNewsInfo through getCorpInfo.
                initBaiduMap();
            } else {
                L.i(TAG, "onActivityCreated loadData");
                loadData();
            }

        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // getActivity() returns the same activity as the parameter once super.onAttach has
            // run.
            mClieWxClientApi = WxClientApi.getInstance(getActivity());
            mClieWxClientApi.registerApp();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            if (curArticleDetailNewsInfo != null) {
                L.i(TAG, "onSaveInstanceState");
                outState.putParcelable(KEY_DATA, curArticleDetailNewsInfo);
            }
        }

        /**
         * Starts the load with the article id taken from the fragment's arguments, keeping a
         * reference to the task so onDestroyView can detach from it.
         */
        private void loadData() {
            // 取消旧任务
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            loadTask = new ArticleDetailInfoLoadTask();
            loadTask.setAsyncTaskListener(this);
            loadTask.execute(getArguments().getString(ARTICEL_ID));
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(Object result) {
            // The result is unboxed from Boolean, so the task must pass a non-null Boolean here.
            loadFinished = true;
            boolean hasData = (Boolean) result;
            if (hasData) {
                // The map is drawn only when the task reports data; the text views were already
                // filled through onUpdateProgress.
                initBaiduMap();
            }

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (loadTask != null) {
                // Clears the task's listener so later callbacks have no fragment to reach; the
                // task itself is not cancelled here.
                loadTask.setAsyncTaskListener(null);
            }
        }

        @Override
        public void onUpdateProgress(Object result) {
            // A null progress value means the task found nothing, and the wait panel switches to
            // its no-information image and text.
            final ArticleDetailNewsInfo newsInfo = (ArticleDetailNewsInfo) result;
            if (null == newsInfo) {
                showPbWait();
            } else {
                // The field is set at once, but initDataViews is posted to the view's queue so it
                // runs on the UI thread after the current callback returns.
                curArticleDetailNewsInfo = newsInfo;
                getView().post(new Runnable() {

                    @Override
                    public void run() {
                        initDataViews(newsInfo);
                    }
                });
            }
        }

        /**
         * Empty input becomes the placeholder "未知", which addLabelTextView treats as a signal to
         * add no row; other input is trimmed, e.g. "  abc " becomes "abc".
         */
        private String dealString(String string) {
            return com.chaoxing.core.util.StringUtil.isEmpty(string) ? "未知" : string.trim();
        }

        /**
         * Uses the cached cover if the local file loads; otherwise downloads it, writes it to the
         * cache path as PNG and reloads it from that file, so the next visit finds it locally.
         */
        private void showPicture(String adrCover) {
            final String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(adrCover);
            Bitmap bitmap = mImageLoader.loadLocalImageSync(path);
            if (bitmap != null) {
                setImageView(bitmap);
            } else {
                mImageLoader.loadImage(adrCover, new SimpleOnLoadingListener() {

                    @Override
                    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            Utils.savePNG(loadedImage, path);
                            Bitmap bitmap = mImageLoader.loadLocalImageSync(path);
                            setImageView(bitmap);
                        }
                    }
                });
            }
        }

        /**
         * Scales to a target height of 160dp, e.g. 480px at density 3; the getActivity() check
         * skips drawing when a download completes after the fragment is detached.
         */
        final void setImageView(Bitmap mBitmap) {
            if (mBitmap != null && getActivity() != null) {
                int reHeight = DisplayUtil.dp2px(getActivity(), 160);
                Bitmap bitmap = BitmapUtil.scaleBitmapH(mBitmap, reHeight);
                if (null != bitmap) {
                    // Clears the placeholder background once a real cover is shown.
                    ivCultureCover.setBackgroundResource(R.color.transparent);
                    ivCultureCover.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        public void startActivity(Intent intent) {
            super.startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onClick(View v) {
            // Views are matched by identity against the fields set in onCreateView.
            if (v.equals(btnBack)) {
                getActivity().finish();
            } else if (v.equals(ivMap)) {
                if (curArticleDetailNewsInfo != null) {
                    // An article-specific coordinate string takes precedence over the first
                    // organizer's stored position.
                    String coordinate = curArticleDetailNewsInfo.getActcoordinate();
                    if (!com.chaoxing.core.util.StringUtil.isEmpty(coordinate)) {
                        try {
                            Intent intent = new Intent(getActivity(), LibraryMapActivity.class);
                            // 取corpInfo对象
                            CorpInfo corpInfo = new CorpInfo();
                            corpInfo.setName(curArticleDetailNewsInfo.getActaddress());
                            // The string is split on a comma and read latitude first, e.g.
                            // "39.9,116.4" gives latitude 39.9 and longitude 116.4; a missing
                            // comma or a non-number throws and falls through to
                            // useCorpInfo2MapActivity.
                            String[] nates = com.chaoxing.core.util.StringUtil.split(coordinate, ",");
                            corpInfo.setCorpid(curArticleDetailNewsInfo.getCorpid());
                            corpInfo.setLatitude(Double.parseDouble(nates[0]));
                            corpInfo.setLongitude(Double.parseDouble(nates[1]));
                            intent.putExtra("corp_info", corpInfo);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            useCorpInfo2MapActivity();
                        }
                    } else if (curArticleDetailNewsInfo.getCorpInfos().size() > 0) {
                        CorpInfo corpInfo = curArticleDetailNewsInfo.getCorpInfos().get(0);
                        if (corpInfo != null) {
                            // A coordinate of zero or below counts as no position.
                            if (corpInfo.getLongitude() > 0 && corpInfo.getLatitude() > 0) {
                                Intent intent = new Intent(getActivity(), LibraryMapActivity.class);
                                intent.putExtra("corp_info", corpInfo);
                                startActivity(intent);
                            } else {
                                ToastManager.showTextToast(getActivity(), "该单位未提供位置信息");
                            }

                        }
                    }
                } else {
                    // With no article yet, a finished load is reported as a network problem and an
                    // unfinished one as still loading.
                    if (loadFinished) {
                        ToastManager.showNoNetWorkMessage(getActivity());
                    } else {
                        ToastManager.showTextToast(getActivity(), "正在加载位置信息...");
                    }
                }
            } else if (v.equals(ivShare)) {
                toShare();
            } else {
                // Any other clicked view is unexpected here.
                L.assertShouldNotBeExed();
            }
        }

        /**
         * Fallback after the coordinate string fails to parse: opens the map with the first
         * organizer as it is, without checking its coordinates, or shows a toast when there is
         * none.
         */
        private void useCorpInfo2MapActivity() {
            if (curArticleDetailNewsInfo.getCorpInfos().size() > 0) {
                Intent intent = new Intent(getActivity(), LibraryMapActivity.class);
                intent.putExtra("corp_info", curArticleDetailNewsInfo.getCorpInfos().get(0));
                startActivity(intent);
            } else {
                ToastManager.showTextToast(getActivity(), "无主办单位信息，无法定位");
            }
        }

        /**
         * Makes the same choice as the map click: a parseable coordinate string yields a new
         * CorpInfo named after the article address, stored latitude first; a parse failure or a
         * missing string falls back to the first organizer; otherwise null, which makes
         * initBaiduMap do nothing.
         */
        private CorpInfo getCorpInfo() {
            if (curArticleDetailNewsInfo != null) {
                String coordinate = curArticleDetailNewsInfo.getActcoordinate();
                CorpInfo corpInfo = null;
                if (!com.chaoxing.core.util.StringUtil.isEmpty(coordinate)) {
                    try {
                        corpInfo = new CorpInfo();
                        corpInfo.setName(curArticleDetailNewsInfo.getActaddress());
                        String[] nates = com.chaoxing.core.util.StringUtil.split(coordinate, ",");
                        corpInfo.setCorpid(curArticleDetailNewsInfo.getCorpid());
                        corpInfo.setLatitude(Double.parseDouble(nates[0]));
                        corpInfo.setLongitude(Double.parseDouble(nates[1]));
                        return corpInfo;
                    } catch (Exception e) {
                        if (curArticleDetailNewsInfo.getCorpInfos().size() > 0) {
                            corpInfo = curArticleDetailNewsInfo.getCorpInfos().get(0);
                            return corpInfo;
                        }
                    }
                } else if (curArticleDetailNewsInfo.getCorpInfos().size() > 0) {
                    corpInfo = curArticleDetailNewsInfo.getCorpInfos().get(0);
                    return corpInfo;
                }
            }
            return null;
        }

        /**
         * When the info carries a field-description map, one row is added per entry, a List value
         * giving an organizer row and a String a text row; without the map a fixed set of five
         * rows is used. Rows are only appended, never cleared, so this expects an empty
         * detailLayout.
         */
        final void initDataViews(ArticleDetailNewsInfo newsInfo) {
            hidePbWait();
            HashMap<String, String> fieldDesc = newsInfo.getFieldDesc();
            if (fieldDesc != null) {
                // HashMap has no defined iteration order, so the rows appear in the map's internal
                // order rather than in insertion order.
                for (Map.Entry<String, String> entry : fieldDesc.entrySet()) {
                    Object data = newsInfo.getFieldData(entry.getKey());
                    if (data != null) {
                        if (data instanceof List<?>) {
                            // The list is taken to hold CorpInfo items; addLabelText2View reads
                            // each element as one.
                            addLabelText2View(entry.getValue() + "：", (List<CorpInfo>) data);
                        } else if (data instanceof String) {
                            // The entry labelled "简介" is shown with an empty label, like the
                            // description row of the fixed layout.
                            if (entry.getValue().equals("简介")) {
                                // Values from the map are not passed through dealString, so they
                                // are neither trimmed nor replaced when empty.
                                addLabelTextView("", (String) data);
                            } else {
                                addLabelTextView(entry.getValue() + "：", (String) data);
                            }
                        }
                    }
                }
            } else {
                addLabelTextView("时间：", dealString(newsInfo.getActtime()));
                addLabelTextView("地点：", dealString(newsInfo.getActaddress()));
                addLabelText2View("主办：", newsInfo.getCorpInfos());
                addLabelTextView("主讲：", dealString(newsInfo.getActperson()));
                addLabelTextView("", dealString(newsInfo.getDescription()));
            }
            tvArticleTitle.setText(dealString(newsInfo.getTitle()));
            // Loading the cover comes last, after every text row is in place.
            showPicture(newsInfo.getAdrcover());
        }

        private void addLabelTextView(String label, String data) {
            // Rows whose text equals the "未知" placeholder are skipped, so empty fixed-layout
            // fields add nothing; data must not be null.
            if (!data.equals("未知")) {
                // Inflating with detailLayout as parent but without attaching gives the row that
                // parent's layout params before addView.
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.article_detail_label_text, detailLayout, false);
                TextView tvLabel = (TextView) linearLayout.findViewById(R.id.tvLabel);
                tvLabel.setText(label);
                TextView tvContent = (TextView) linearLayout.findViewById(R.id.tvContent);
                tvContent.setText(data);
                detailLayout.addView(linearLayout);
            }

        }

        private void addLabelText2View(String label, List<CorpInfo> corpInfos) {
            // The organizer row is built only when opened from home, defaulting to true, and when
            // the list is non-empty.
            boolean isFromHome = getArguments().getBoolean(IS_FROM_HOME, true);
            if (isFromHome && corpInfos != null && corpInfos.size() != 0) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.article_detail_label_text2, detailLayout, false);
                LinearLayout libContainer = (LinearLayout) linearLayout.findViewById(R.id.mLibraryContainer);
                TextView tvLibraryLabel = (TextView) linearLayout.findViewById(R.id.tvLabel);
                tvLibraryLabel.setText(label);
                for (CorpInfo corpInfo : corpInfos) {
                    TextView tvLibraryContent = new TextView(getActivity());
                    LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tvLayoutParams.bottomMargin = DisplayUtil.dp2px(getActivity(), 5);
                    tvLibraryContent.setLayoutParams(tvLayoutParams);
                    tvLibraryContent.setSingleLine(true);
                    tvLibraryContent.setTextSize(16);
                    tvLibraryContent.setText(corpInfo.getName());
                    // Only organizers with a positive corp id are underlined, coloured and
                    // clickable; the rest show as plain text.
                    if (corpInfo.getCorpid() > 0) {
                        tvLibraryContent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
                        tvLibraryContent.setTextColor(getResources().getColor(R.color.light_blue));
                        tvLibraryContent.setOnClickListener(new CorpInfoClickListener(corpInfo));
                    } else {
                        tvLibraryContent.setTextColor(getResources().getColor(R.color.list_content_text));
                    }

                    libContainer.addView(tvLibraryContent);
                }
                detailLayout.addView(linearLayout);
            }
        }

        /**
         * Holds one organizer for its text view and opens LibraryActivity for it.
         */
        class CorpInfoClickListener implements View.OnClickListener {

            private CorpInfo corpInfo;

            public CorpInfoClickListener(CorpInfo corpInfo) {
                super();
                this.corpInfo = corpInfo;
            }

            @Override
            public void onClick(View arg0) {
                // Ignores clicks until an article is loaded.
                if (curArticleDetailNewsInfo == null || corpInfo == null) {
                    return;
                }
                /** 打开主办单位界面 */
                Intent intent = new Intent(getActivity(), LibraryActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing LibraryActivity in the task is brought
                // forward and the activities above it are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("corpInfo", corpInfo);
                startActivity(intent);
            }
        }

        /**
         * Hides the wait panel and resets its text to the loading string.
         */
        private void hidePbWait() {
            rlPbWait.setVisibility(View.GONE);
            tvCenter.setText(R.string.isloading);
        }

        /**
         * Leaves the panel visible and swaps its image and text to the no-information state.
         */
        private void showPbWait() {
            ivCenter.setImageResource(R.drawable.no_information);
            tvCenter.setText(R.string.no_infomation);
        }

        /**
         * Created once on the first share click and reused afterwards.
         */
        protected SharePopupWindow sharePopup;

        private void toShare() {
            if (sharePopup == null) {
                sharePopup = new SharePopupWindow(getActivity(), shareListener);
            }

            sharePopup.show();
        }

        /**
         * The popup asks for content through this listener when it needs it, so it gets the
         * article loaded at that moment, or null before data arrives.
         */
        private ShareListener shareListener = new ShareListener() {

            @Override
            public ShareBean getShareBean() {
                return getTheShareBean();
            }
        };

        private boolean share2WeiXin(boolean isShareAppInfo, boolean isFriends) {
            boolean bShared = false;
            if (curArticleDetailNewsInfo == null) {
                bShared = true;
            } else {
                bShared = false;

                ShareBean shareBean = getTheShareBean();
                if (isShareAppInfo) {
                    bShared = true;
                    // 分享到微信、微信朋友圈
                    mClieWxClientApi.sendAppData(null, shareBean.getUrl(), shareBean.getSubject(), shareBean.getImage(), shareBean.getContent(),
                            isFriends);
                }
            }
            return bShared;
        }

        @SuppressLint("DefaultLocale")
        private String getShareParm() {
            // Builds the detail request URL from the article id and URL-encodes it twice as UTF-8,
            // so a '/' becomes %2F and then %252F, and a '?' becomes %3F and then %253F.
            String requestDataUrl = String.format(WenHuaTongInterface.WENHUATONG_ARTICLE_DETAIL_INFO, getArguments().getString(ARTICEL_ID));
            try {
                requestDataUrl = URLEncoder.encode(requestDataUrl, "utf-8");
                requestDataUrl = URLEncoder.encode(requestDataUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The share URL is a query string holding the fixed media type value 91, the
            // double-encoded request URL and the raw article id.
            return String.format("shareMediaType=%d&url=%s&articleId=%s", 91, requestDataUrl, getArguments().getString(ARTICEL_ID));
        }

        /**
         * Returns null until the article is loaded. The thumbnail is the cached cover scaled to
         * THUMB_SIZE by THUMB_SIZE; with no cover URL, or when that scaling yields null, the app
         * icon is used.
         */
        final ShareBean getTheShareBean() {
            if (curArticleDetailNewsInfo == null) {
                return null;
            }
            ShareBean shareBean = new ShareBean();
            shareBean.setType(1);
            shareBean.setUrl(getShareParm());
            shareBean.setSubject(curArticleDetailNewsInfo.getTitle());
            shareBean.setContent(curArticleDetailNewsInfo.getDescription());
            String url = curArticleDetailNewsInfo.getAdrcover();
            Bitmap bmp = null;
            if (!com.chaoxing.core.util.StringUtil.isEmpty(url)) {
                // The image path is the remote cover URL, while the bitmap comes from the local
                // cache file derived from it.
                shareBean.setImgPath(url);
                String imgPath = ResourcePathGenerator.getLocalImagePathByUrlMd5(url);
                bmp = BitmapUtil.getScaleBitmap(mImageLoader.loadLocalImageSync(imgPath), THUMB_SIZE, THUMB_SIZE);
            }
            if (bmp == null) {
                Drawable drawable = getResources().getDrawable(R.drawable.wenhuatong_ic);
                // Relies on wenhuatong_ic being a bitmap resource so that the BitmapDrawable cast
                // holds.
                bmp = ArticleDetailActivity.convertDrawable2BitmapSimple(drawable);
            }
            shareBean.setImage(bmp);
            return shareBean;
        }

        /**
         * Width and height passed to getScaleBitmap for the share thumbnail.
         */
        private static final int THUMB_SIZE = 50;
    }
}
