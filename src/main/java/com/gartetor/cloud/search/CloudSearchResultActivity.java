/*
 * Hosts one CloudSearchResultFragment built from the launch extras. When a new intent arrives, its
 * extras plus a "newIntent" flag are merged into the arguments of each attached fragment, which
 * the fragment reads to rerun its search.
 */
package com.gartetor.cloud.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.chaoxing.core.BaseActivity2;

import java.util.List;

/** 云资料搜索结果 */
public class CloudSearchResultActivity extends BaseActivity2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId("fragment_container"));

        // Only on first creation; after recreation the fragment manager restores the fragment, so
        // adding one would duplicate it.
        if (savedInstanceState == null) {
            CloudSearchResultFragment fragment = new CloudSearchResultFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(getId("container"), fragment).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The result fragment checks and clears this flag to reload once with the merged values.
        intent.putExtra("newIntent", true);

        List<Fragment> framents = getSupportFragmentManager().getFragments();
        if (framents != null) {
            for (Fragment fragment : framents) {
                Bundle arguments = fragment.getArguments();
                if (arguments != null) {
                    // putAll overwrites keys already present, so keyword and type from the new
                    // intent replace the old ones.
                    arguments.putAll(intent.getExtras());
                } else {
                    fragment.setArguments(intent.getExtras());
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(getAnimId("scale_in_left"),
                getAnimId("slide_out_right"));
    }
}
