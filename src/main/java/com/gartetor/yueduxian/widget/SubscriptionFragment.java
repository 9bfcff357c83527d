/*
 * Loads the channel list in an AsyncTask: the "msg" array of the server's JSON, or, if anything
 * fails, the names of the .html pages saved by offline download. Each result goes to channels and
 * its name to the adapter, in the same order, so a row position finds its channel. A tap opens the
 * web viewer with pageUrl, which prefers the saved copy when there is no network. LoginService
 * stays bound from onActivityCreated to onDestroyView. onDestroyView also nulls the adapter, which
 * the task checks before touching views.
 */
package com.gartetor.yueduxian.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.logic.RssDownloadService;
import com.gartetor.school.LoginService;
import com.gartetor.ui.ActivityIntent;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.util.NetworkUtils;
import com.gartetor.yueduxian.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The reading tab: the subscription channels from the reading server; a channel opens in the web
 * viewer, with no network from the copy offline download saved. Subclasses may handle some channels themselves ({@link #onItemClick(int)}).
 */
public class SubscriptionFragment extends Fragment implements AdapterView.OnItemClickListener {

	public static final String CHANNELS_URL = "http://reading.example/apis/subscription/channels.jspx";

	/**
	 * Null until the service connects and again after it disconnects; subclasses that use it must
	 * allow for that.
	 */
	protected LoginService.LoginServiceBinder loginServiceBinder;
	/**
	 * Same order as the adapter's rows, so getChannelInfo(position) matches the row that was
	 * tapped.
	 */
	private final List<RssChannelInfo> channels = new ArrayList<RssChannelInfo>();
	private ArrayAdapter<String> adapter;
	private View rlPbWait;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			loginServiceBinder = null;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subscription, container, false);
		ListView lvChannels = (ListView) view.findViewById(R.id.lvChannels);
		rlPbWait = view.findViewById(R.id.rlPbWait);
		adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
		lvChannels.setAdapter(adapter);
		lvChannels.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Binding here pairs with the unbind in onDestroyView, so each shown view holds one
		// binding.
		getActivity().bindService(new Intent(getActivity(), LoginService.class), connection, Context.BIND_AUTO_CREATE);
		new AsyncTask<Void, Void, List<RssChannelInfo>>() {
			@Override
			protected List<RssChannelInfo> doInBackground(Void... params) {
				List<RssChannelInfo> list = new ArrayList<RssChannelInfo>();
				try {
					// Any failure ends in the catch below: no answer, malformed JSON, or a missing
					// "msg" array.
					JSONArray msg = new JSONObject(NetUtil.getString(CHANNELS_URL)).getJSONArray("msg");
					for (int i = 0; i < msg.length(); i++) {
						JSONObject obj = msg.getJSONObject(i);
						RssChannelInfo info = new RssChannelInfo();
						info.setChannel(obj.optString("channel"));
						info.setUrl(obj.optString("url"));
						info.setUseClientTool(obj.optInt("useClientTool"));
						list.add(info);
					}
				} catch (Exception e) {
					// Channels already parsed before a failure are dropped, so server entries and
					// saved pages are never mixed.
					list.clear();
					// no answer: the channels whose page offline download saved
					String[] saved = RssDownloadService.savedPage("").getParentFile().list();
					for (int i = 0; saved != null && i < saved.length; i++) {
						if (saved[i].endsWith(".html")) {
							RssChannelInfo info = new RssChannelInfo();
							// Example: a saved file "news.html" becomes a channel named "news",
							// with no url or client-tool value set.
							info.setChannel(saved[i].substring(0, saved[i].length() - ".html".length()));
							list.add(info);
						}
					}
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<RssChannelInfo> list) {
				// The view was destroyed before the task finished, so the result is discarded.
				if (adapter == null) {
					return;
				}
				channels.clear(); // the fragment is one for the app: a list from an earlier screen goes
				channels.addAll(list);
				for (RssChannelInfo info : list) {
					adapter.add(info.getChannel());
				}
				// With no channels, the wait panel stays on screen showing the no-information text
				// instead of a spinner.
				if (list.isEmpty()) {
					((TextView) rlPbWait.findViewById(R.id.tvLoad)).setText(R.string.no_infomation);
				} else {
					rlPbWait.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	@Override
	public void onDestroyView() {
		getActivity().unbindService(connection);
		adapter = null;
		super.onDestroyView();
	}

	public RssChannelInfo getChannelInfo(int position) {
		// Returns null for any position outside the list, including a tap that arrives before
		// loading has finished.
		return position >= 0 && position < channels.size() ? channels.get(position) : null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Delegates to the int overload so that subclasses can handle taps by overriding one
		// method.
		onItemClick(position);
	}

	/** Opens the channel's page in the web viewer. */
	public void onItemClick(int position) {
		RssChannelInfo info = getChannelInfo(position);
		if (info == null) {
			return;
		}
		WebViewerParams params = new WebViewerParams();
		params.setUrl(pageUrl(info));
		params.setTitle(info.getChannel());
		params.setUseClientTool(info.getUseClientTool());
		Intent intent = new Intent(getActivity(), WebAppViewerActivity.class).putExtra("webViewerParams", params);
		startActivity(new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left));
	}

	/** With no network, the copy of the channel's page that offline download saved (if any); else its address. */
	protected String pageUrl(RssChannelInfo info) {
		File saved = RssDownloadService.savedPage(info.getChannel());
		// With a network the address is always used, even if a saved copy exists. Without a
		// network and with no saved file, the address is used as well.
		return !NetworkUtils.isNetworkAvailable(getActivity()) && saved.isFile() ? Uri.fromFile(saved).toString() : info.getUrl();
	}

	/**
	 * Starts the intent, then applies the enter and exit animations carried by the ActivityIntent
	 * to the host activity.
	 */
	protected void startActivity(ActivityIntent activityIntent) {
		startActivity(activityIntent.getIntent());
		getActivity().overridePendingTransition(activityIntent.getEnterAnim(), activityIntent.getExitAnim());
	}
}
