/*
 * Loads the areas with AreasInfoLoadTask, which hands over each FocusAreaInfo as a progress
 * update. Each area is appended both to areas and, by name, to the adapter, so list positions
 * match indexes in areas. Clicking a row sends that area's id and the user's uid through
 * SetFucusAreaTask. When the task finishes, the result goes to the application's listener, and the
 * screen then closes.
 */
package com.gartetor.yueduxian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.document.FocusAreaInfo;
import com.gartetor.wenhuatong.logic.AreasInfoLoadTask;
import com.gartetor.wenhuatong.logic.SetFucusAreaTask;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.WenHuaTongApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's focus area: lists the areas, the one followed now checked; choosing one saves it on
 * the server and, once saved, tells the app ("areaaction") and closes with RESULT_OK.
 */
public class FocusActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * The area request is made once, with 1 and this value as its last two format arguments, so no
	 * further pages are requested.
	 */
	private static final int PAGE_SIZE = 100;

	/**
	 * Kept in the same order as the adapter's rows, so onItemClick can map a clicked position
	 * straight to its area.
	 */
	private final List<FocusAreaInfo> areas = new ArrayList<FocusAreaInfo>();
	private ArrayAdapter<String> adapter;
	private ListView lvAreas;
	private View rlPbWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_focus);
		lvAreas = (ListView) findViewById(R.id.lvAreas);
		rlPbWait = findViewById(R.id.rlPbWait);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
		lvAreas.setAdapter(adapter);
		lvAreas.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvAreas.setOnItemClickListener(this);
		loadAreas();
	}

	private void loadAreas() {
		AreasInfoLoadTask task = new AreasInfoLoadTask();
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onUpdateProgress(Object obj) {
				FocusAreaInfo area = (FocusAreaInfo) obj;
				areas.add(area);
				adapter.add(area.getAreaName());
				if (area.getIsSelect() == 1) {
					// The area just added sits at the last index, so that row is checked. In
					// single choice mode, a later area with isSelect 1 would move the check to its
					// own row.
					lvAreas.setItemChecked(areas.size() - 1, true);
				}
			}

			@Override
			public void onPostExecute(Object obj) {
				// When no area arrived, the wait panel stays visible and shows the no-information
				// text instead of being hidden.
				if (areas.isEmpty()) {
					((TextView) rlPbWait.findViewById(R.id.tvLoad)).setText(R.string.no_infomation);
				} else {
					rlPbWait.setVisibility(View.GONE);
				}
			}
		});
		task.execute(String.format(WenHuaTongInterface.WENHUATONG_AREA_INFO,
				SaveLoginInfo.getUid(this), 1, PAGE_SIZE));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FocusAreaInfo area = areas.get(position);
		SetFucusAreaTask task = new SetFucusAreaTask(this, area);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				// This runs whatever the result object holds, so any completed request closes the
				// screen with RESULT_OK after the application's listener has seen the result.
				WenHuaTongApplication.listener.onPostExecute(result);
				setResult(RESULT_OK);
				finish();
			}
		});
		task.execute(String.format(WenHuaTongInterface.WENHUATONG_SETAREA, area.getAreaId(),
				SaveLoginInfo.getUid(this)));
	}
}
