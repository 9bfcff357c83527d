/*
 * Builds the offline settings screen for the signed-in user name. The Wi-Fi-only box is read from
 * and written to the user-setting store. The channel list is fetched off the main thread and then
 * checked against the channels the store has marked for offline reading. Each tap writes that one
 * channel's checked state back to the store, so there is no separate save step.
 */
package com.gartetor.ui.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.dao.SqliteUserSettingDao;
import com.gartetor.document.RssDownloadCollectionsInfo;
import com.gartetor.document.UserSettingInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.NetUtil;
import com.gartetor.yueduxian.R;
import com.gartetor.yueduxian.widget.SubscriptionFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline settings: the reading channels (from the reading server), each checked when it is chosen
 * for offline reading; a check adds or takes off the channel at once. Also "only over Wi-Fi".
 */
public class RssDownloadSettingsActivity extends DefaultActivity implements AdapterView.OnItemClickListener {

	/**
	 * Channel name and URL pairs in the list's row order, so a row position indexes both; filled
	 * once, when the fetch returns.
	 */
	private final List<String[]> channels = new ArrayList<String[]>();
	private ListView lvChannels;
	private SqliteUserSettingDao dao;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_download_settings);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.off_line_setting);
		findViewById(R.id.btnDone).setVisibility(View.GONE);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dao = SqliteUserSettingDao.getInstance(this);
		username = SaveLoginInfo.getUsername(this);
		// With no stored setting (null), the box starts unchecked.
		UserSettingInfo setting = dao.get(username);
		CheckBox cbWifiOnly = (CheckBox) findViewById(R.id.cbWifiOnly);
		cbWifiOnly.setChecked(setting != null && setting.getWifiOnly() == 1);
		cbWifiOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A new record carrying only the user name and the flag is saved; the stored
				// record is not read back first.
				UserSettingInfo info = new UserSettingInfo();
				info.setUsername(username);
				info.setWifiOnly(isChecked ? 1 : 0);
				dao.save(info);
			}
		});
		lvChannels = (ListView) findViewById(R.id.lvChannels);
		// In multiple-choice mode the ListView keeps each row's checked state itself, and the tap
		// has already toggled it by the time onItemClick runs.
		lvChannels.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lvChannels.setOnItemClickListener(this);
		new AsyncTask<Void, Void, List<String[]>>() {
			@Override
			protected List<String[]> doInBackground(Void... params) {
				List<String[]> list = new ArrayList<String[]>();
				try {
					// The reply is a JSON object whose "msg" array holds objects with "channel"
					// and "url". A failed fetch returns null, which makes this parse throw into
					// the catch below. An error partway through keeps the channels added before
					// it.
					JSONArray msg = new JSONObject(NetUtil.getString(SubscriptionFragment.CHANNELS_URL)).getJSONArray("msg");
					for (int i = 0; i < msg.length(); i++) {
						list.add(new String[] { msg.getJSONObject(i).getString("channel"), msg.getJSONObject(i).getString("url") });
					}
				} catch (Exception e) {
					// no channels: the list stays empty
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<String[]> result) {
				// Runs on the main thread, so the adapter and check marks are set there.
				showChannels(result);
			}
		}.execute();
	}

	private void showChannels(List<String[]> result) {
		channels.addAll(result);
		List<String> names = new ArrayList<String>();
		for (String[] channel : channels) {
			names.add(channel[0]);
		}
		lvChannels.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		for (RssDownloadCollectionsInfo chosen : dao.getOfflineChannels(username)) {
			// Stored choices are matched to rows by channel name, and the first row with that name
			// is checked. A stored channel the server no longer lists is skipped.
			int at = names.indexOf(chosen.getName());
			if (at >= 0) {
				lvChannels.setItemChecked(at, true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String[] channel = channels.get(position);
		// isItemChecked already reflects this tap, so the store gets the new state together with
		// the channel's name and URL.
		dao.setOfflineChannel(username, channel[0], channel[1], lvChannels.isItemChecked(position));
	}
}
