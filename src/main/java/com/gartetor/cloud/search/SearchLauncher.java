/*
 * Opens CloudSearchActivity when the trigger is clicked and, when that search returns OK, opens
 * CloudSearchResultActivity with the returned extras. The keyword and type are static, so the last
 * search made through any instance prefills the next one in the same process. The host passes its
 * onActivityResult data to handleResult.
 */
package com.gartetor.cloud.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/** 点击搜索按钮打开搜索页面，并显示搜索结果 */
public class SearchLauncher implements View.OnClickListener {
    public static final int REQUEST_SEARCH = 0x01;

    private Activity activity;
    private ImageView trigger;

    private static String keyword;
    private static int searchType = CloudSearchActivity.TYPE_FILE;

    /**
     * Replaces any click listener already on the trigger.
     */
    public SearchLauncher(Activity activity, ImageView trigger) {
        this.activity = activity;
        this.trigger = trigger;

        trigger.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(trigger)) {
            launchSearch();
        }
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    keyword = data.getStringExtra("keyword");
                    searchType = data.getIntExtra(
                            CloudSearchActivity.EXTRA_SEARCH_TYPE,
                            CloudSearchActivity.TYPE_FILE);
                    // The whole result bundle is forwarded, so the result screen gets keyword,
                    // searchType and isFinish.
                    launchResults(data.getExtras());
                }
            }
        }
    }

    protected void launchSearch() {
        Intent params = new Intent(activity, CloudSearchActivity.class);
        params.putExtra("hint", "请输入关键词");
        params.putExtra("isSearchOut", true);
        // Prefills the last search; null before any result.
        params.putExtra("keyword", keyword);
        params.putExtra(CloudSearchActivity.EXTRA_SEARCH_TYPE, searchType);
        activity.startActivityForResult(params, REQUEST_SEARCH);
    }

    protected void launchResults(Bundle params) {
        Intent intent = new Intent(activity, CloudSearchResultActivity.class);
        intent.putExtras(params);
        activity.startActivity(intent);
    }
}
