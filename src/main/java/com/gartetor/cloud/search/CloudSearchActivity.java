/*
 * Extends the base search screen with a choice between two search types, file and disk, shown in a
 * label and picked from a drop-down popup. The type starts from the searchType extra, changes when
 * a popup item is clicked, and the label refreshes when the popup is dismissed. A submitted
 * keyword goes through the base onSearch and then the activity finishes, returning the type with
 * the keyword to the caller.
 */
package com.gartetor.cloud.search;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chaoxing.core.ResourceUtil;
import com.chaoxing.core.util.PopupManager;
import com.chaoxing.core.util.ViewUtil;
import com.gartetor.util.DisplayUtil;

/** 云资料搜索 */
public class CloudSearchActivity extends BaseSearchActivity {
    /**
     * Values for searchType; the result fragment picks its adapter by them and SearchLauncher uses
     * TYPE_FILE as its default.
     */
    public static final int TYPE_FILE = 1;
    public static final int TYPE_DISK = 2;
    public static final String EXTRA_SEARCH_TYPE = "searchType";

    private TextView typeLabel;
    private SearchTypePopup typeMenu;
    /**
     * Written directly by SearchTypePopup, which as an inner class shares this field.
     */
    private int searchType = TYPE_FILE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Read here because the base onCreate calls initViews, and updateTypeLabel below needs the
        // type already set.
        searchType = getIntent().getIntExtra(EXTRA_SEARCH_TYPE, TYPE_FILE);

        typeLabel = (TextView) ViewUtil.findView(this, getId("tvSearchType"));
        bindClick(typeLabel);

        updateTypeLabel();
    }

    protected void updateTypeLabel() {
        // Any other value leaves the label text unchanged.
        if (searchType == TYPE_FILE) {
            typeLabel.setText(getStringId("cloud_file"));
        } else if (searchType == TYPE_DISK) {
            typeLabel.setText(getStringId("cloud_disk"));
        }
    }

    @Override
    public void onSearch(String keyword) {
        // The base call shows the keyword and hides the keyboard; the result then carries
        // searchType so the caller can query the chosen type.
        super.onSearch(keyword);

        Bundle data = new Bundle();
        data.putInt(EXTRA_SEARCH_TYPE, searchType);
        finishWithResult(data, true);
    }

    @Override
    public void onClick(View v) {
        // The base handles the shared search views first; the type label has none of their ids, so
        // only the check below acts on it.
        super.onClick(v);

        if (v.equals(typeLabel)) {
            showTypeMenu();
        }
    }

    private void showTypeMenu() {
        // Built once and reused; the dismiss listener refreshes the label after the popup has
        // changed searchType.
        if (typeMenu == null) {
            typeMenu = new SearchTypePopup(this);
            typeMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    updateTypeLabel();
                }
            });
        }
        // Offsets of 25 and 10 dp are converted to pixels for the screen density.
        typeMenu.showAsDropDown(typeLabel, DisplayUtil.dip2px(this, 25.0F),
                DisplayUtil.dip2px(this, 10.0F));
        PopupManager.getInstance().add(typeMenu);
    }

    class SearchTypePopup extends PopupWindow implements View.OnClickListener {
        private TextView diskButton;
        private TextView fileButton;

        @SuppressWarnings("deprecation")
        public SearchTypePopup(final Context context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup taskMenu = (ViewGroup) inflater.inflate(
                    ResourceUtil.getLayoutId(context, "cloud_search_type_menu"), null);

            setContentView(taskMenu);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable, with a transparent background and outside touches enabled, so a tap
            // outside closes the popup and fires onDismiss.
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(context.getResources()
                    .getColor(android.R.color.transparent)));
            setOutsideTouchable(true);

            diskButton = (TextView) ViewUtil.findChildView(taskMenu, getId("btnTypeDisk"));
            fileButton = (TextView) ViewUtil.findChildView(taskMenu, getId("btnTypeFile"));
            diskButton.setOnClickListener(this);
            fileButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Sets the activity's searchType; dismiss then triggers the listener that updates the
            // label.
            if (v.equals(fileButton)) {
                searchType = TYPE_FILE;
            } else if (v.equals(diskButton)) {
                searchType = TYPE_DISK;
            }
            dismiss();
        }
    }
}
