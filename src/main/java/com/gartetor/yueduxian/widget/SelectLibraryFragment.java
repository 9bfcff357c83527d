/*
 * Lists libraries to choose from, loaded over the network by a CorpsInfoLoadTask, with a
 * first-letter index bar and live search. Loaded items collect in corpInfos through
 * onUpdateProgress and are handed to the adapter in onPostExecute. The adapter keeps them sorted
 * by uppercase pinyin and keeps a full copy, which doSearch filters into the displayed list. The
 * adapter's clear and add are posted to the list view, so they run on the UI thread in call order.
 * onAttach takes the host as SelectLibraryHelper and onViewCreated creates the adapter; only then
 * does onActivityCreated fill it from saved state or start a load, and tapped items go to the
 * host.
 */
package com.gartetor.yueduxian.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.PinYinUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.wenhuatong.WenHuaTongInterface;
import com.gartetor.wenhuatong.document.CorpInfo;
import com.gartetor.wenhuatong.document.NamedInfo;
import com.gartetor.wenhuatong.logic.CorpsInfoLoadTask;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SchoolLettersLinearLayout;
import com.gartetor.yueduxian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图书馆
 */
public class SelectLibraryFragment extends ListFragment implements AsyncTaskListener, View.OnClickListener, AdapterView.OnItemClickListener,
														   PullToRefreshListView.OnRefreshListener,SchoolLettersLinearLayout.ScrollListener,TextView.OnEditorActionListener,TextWatcher{


	public static final String CORP_TYPE = "corpType";
	public static final String CORP_NAME = "corpName";

	private SelectLibraryHelper helper;

	private PullToRefreshListView listview; // 主界面中间数据显示部分
	private SchoolLettersLinearLayout llLetters;
	private ImageView btnClear;
	private EditText etKeyword;
	private ImageView btnSearch;
	private View pbWait;
	/**
	 * Kept so onDestroy can cancel a load that is still running.
	 */
	private CorpsInfoLoadTask loadTask;
	private ArrayList<CorpInfo> corpInfos;//保存查询出的CorpInfo的集合，作为savedinstanceState的内容；
	private MyLibrariesAdapter myAdapter;// 自定义adapter，继承自AbstractSelectLibraryAdapter<T>
	/**
	 * Set from the task result or on restore; addInfo reads it.
	 */
	private boolean isShowPinyin;
	private boolean isloading=false;
	
	/**
	 * corpType picks the URL variant in loadData; corpName is stored in the arguments but is not
	 * read in this class.
	 */
	public static SelectLibraryFragment newInstance(int corpType, String corpName) {
		SelectLibraryFragment fragment = new SelectLibraryFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(CORP_TYPE, corpType);
		bundle.putString(CORP_NAME, corpName);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		corpInfos = new ArrayList<CorpInfo>();
		// A saved list skips the network load; the letter bar is forced visible because the saved
		// state does not record whether it was shown.
		if(savedInstanceState != null && savedInstanceState.<CorpInfo>getParcelableArrayList("data") != null) {
			List<CorpInfo> data = savedInstanceState.getParcelableArrayList("data");
			// clear is queued before the adds, so the adapter is emptied first.
			myAdapter.clear();
			corpInfos.addAll(data);
			for (CorpInfo corpInfo : corpInfos) {
				myAdapter.add(corpInfo);
			}
			hidePbWait();
			setShowPinyin(true);
			return;
		}
		loadData();
	}
	
	@SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_select_library, container, false);
		pbWait = view.findViewById(R.id.pbWait);
		etKeyword = (EditText) view.findViewById(R.id.etKeyword);
		btnSearch = (ImageView) view.findViewById(R.id.btnSearch);
		btnClear = (ImageView) view.findViewById(R.id.btnClear);
		llLetters = (SchoolLettersLinearLayout) view.findViewById(R.id.llLetters);
        return view;
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast requires the layout's list view to be a PullToRefreshListView.
		listview = (PullToRefreshListView) getListView();
		listview.addHeader();
		// The adapter must exist here because onActivityCreated, which runs later, fills it.
		myAdapter = new MyLibrariesAdapter();//定义adapter
		listview.setAdapter(myAdapter);
		listview.setOnItemClickListener(this);
		listview.setOnRefreshListener(this);
		etKeyword.setOnEditorActionListener(this);
		etKeyword.addTextChangedListener(this);
		btnClear.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		llLetters.setScrollListener(this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement SelectLibraryHelper fails at this cast with a
		// ClassCastException.
		helper = (SelectLibraryHelper) activity;
		if (helper == null) {
			throw new RuntimeException("activity must impelement SelectLibraryHelper");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An empty list is not saved, so a recreated fragment that had nothing loaded fetches
		// again.
		if(corpInfos.size() > 0) {
			outState.putParcelableArrayList("data", corpInfos);
		}
	}
	
	private void loadData(){
		// isloading is set in onPreExecute and cleared in onPostExecute, so a refresh during a
		// running load is ignored.
		if(!isloading){
			loadTask = new CorpsInfoLoadTask();
			loadTask.setAsyncTaskListener(this);
			int non_cord_id = -1;
			// -1 means no type was given; the URL template is then formatted with no arguments.
			int corpTypeId = getArguments().getInt(CORP_TYPE,non_cord_id);//添加-1则不识别，其他则识别；
			String corpInfoUrl;
			if (corpTypeId == non_cord_id) {
				corpInfoUrl = String.format(WenHuaTongInterface.WENHUATONG_CORPS_INFO);
			} else {
				corpInfoUrl = String.format(WenHuaTongInterface.WENHUATONG_CORPS_INFO, corpTypeId);
			}
			loadTask.execute(corpInfoUrl);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count header rows; with one header, position 3 maps to adapter item
		// 2, an index into the currently filtered list.
		int i = position-listview.getHeaderViewsCount();
		CorpInfo corpInfo = (CorpInfo) myAdapter.getItem(i);
		helper.onItemClick(corpInfo);
	}

	//******************************异步调用*************************
	
	
	@Override
	public void onPreExecute() {
		isloading=true;
		// Only the collecting list is cleared; the adapter keeps showing the old items until
		// onPostExecute.
		corpInfos.clear();
	}

	@Override
	public void onPostExecute(Object obj) {
		// An empty result leaves the adapter untouched and shows a failure toast.
		if(corpInfos.size() > 0) {
			myAdapter.clear();
			for (CorpInfo corpInfo: corpInfos) {
				myAdapter.add(corpInfo);
			}
		} else {
			ToastManager.showTextToast(getActivity(), R.string.load_failed);
		}
		hidePbWait();
		// The task's result says whether to show the letter index. The adds above are posted, so
		// when this runs on the UI thread they execute after this flag is stored, and addInfo
		// reads it.
		Boolean isShowPinyin=(Boolean)obj;
		setShowPinyin(isShowPinyin);
		isloading=false;
	}

	@Override
	public void onUpdateProgress(Object obj) {
		CorpInfo corpInfo = (CorpInfo) obj;
		// Items are only collected here; none appear on screen until onPostExecute.
		corpInfos.add(corpInfo);
	}
	
	private void hidePbWait() {
		pbWait.setVisibility(View.GONE);
		// Also ends a pull-to-refresh that started the load.
		if(listview.isRefreshing()){
			listview.onRefreshComplete();
		}
	}
	
	//*************************和scrollerlinear交互的部分************************
	
	@Override
	public void scroll2Char(char c) {
		ArrayList<String> pinyins = myAdapter.getPinyins();
		// pinyins is sorted, so the first hit is the first entry starting with c; with no hit the
		// list does not move.
		for (int i=0;i<pinyins.size();i++) {
			if(c==pinyins.get(i).charAt(0)) {
				// Adds the header count back to turn the adapter index into a list position.
				listview.setSelection(listview.getHeaderViewsCount()+i);
				break;
			}
		}
	}
	
	//*******************************搜索部分**********************************
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnSearch) {
			myAdapter.doSearch(etKeyword.getText().toString());
			hideSoftInputMethod(v);
		} else if (id == R.id.btnClear) {
			// Setting empty text fires afterTextChanged, and a search with an empty keyword
			// matches every saved item.
			etKeyword.setText("");
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		//实时监听文字编辑变化
		myAdapter.doSearch(s.toString());
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any of these actions, UNSPECIFIED included, runs the search and hides the keyboard.
		if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
				|| (actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_NEXT)
				|| (actionId == EditorInfo.IME_ACTION_SEND)) {
			String keyword = etKeyword.getText().toString();
			myAdapter.doSearch(keyword);
			hideSoftInputMethod(v);
		}
		// Returning false leaves the editor's default handling of the action in place.
		return false;
	}

	private void hideSoftInputMethod(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the keyboard through the window token of the view that triggered the search.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	@Override
	public void onRefresh() {
		// Reloads the whole list; ignored while a load is running.
		loadData();
	}
	
	private void setShowPinyin(boolean isShowPinyin) {
		if(isShowPinyin) {
			llLetters.setVisibility(View.VISIBLE);
		}else{
			llLetters.setVisibility(View.GONE);
		}
		// addInfo reads this flag to decide whether each new item adds a letter button.
		this.isShowPinyin = isShowPinyin;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a load still in progress when the fragment is destroyed.
		if (loadTask != null && !loadTask.isFinished()) {
			loadTask.cancel(true);
		}
	}
	
	private class MyLibrariesAdapter extends AbstractSelectLibraryAdapter<CorpInfo> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag instead of looking the TextView
			// up again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.select_library_list_item, parent, false);
				holder.tvLibrary = (TextView) convertView.findViewById(R.id.tvLibrary);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads the displayed list, so rows follow the current search filter.
			CorpInfo corpInfo = namedInfos.get(position);
			holder.tvLibrary.setText(corpInfo.getName());
			return convertView;
		}
		public class ViewHolder {
			TextView tvLibrary;
		}
	}
	
	public abstract class  AbstractSelectLibraryAdapter<T extends NamedInfo>extends BaseAdapter {
		//对adapter进一步抽象，设定个体的抽象规范；
		protected ArrayList<T> namedInfos = new ArrayList<T>();
		/**
		 * namedInfos and pinyins hold what the list shows; savedInfos and savedpinyins hold every
		 * loaded item as the source for doSearch. Each pair is index-aligned and sorted by pinyin.
		 */
		private ArrayList<T> savedInfos = new ArrayList<T>();
		private ArrayList<String> pinyins = new ArrayList<String>();
		private ArrayList<String> savedpinyins = new ArrayList<String>(); 
		public void clear() {
			// Posted like add, so a clear followed by adds runs in that order on the UI thread.
			listview.post(new Runnable() {
				@Override
				public void run() {
					namedInfos.clear();
					pinyins.clear();
					savedpinyins.clear();
					savedInfos.clear();
					notifyDataSetChanged();
					llLetters.removeAllViews();
				}
			});
		}
		
  		public void add(final T corpInfo) {
  			
  			listview.post(new Runnable() {
				@Override
				public void run() {
					addInfo(corpInfo);
				}
			});
  		}
  		
  		private void addInfo(T namedInfo){
  			String pinyin = PinYinUtil.getPinYin(namedInfo.getName()).toUpperCase();//获得名称的大写拼音
  			// Items whose name gives an empty pinyin are not added at all.
  			if(pinyin.length()>0) {
  				if(isShowPinyin) {
  					addChars2LLletter(pinyin.charAt(0));//添加首字母索引（检索部分）
  	  			}
  				// Insertion sort: the item goes before the first entry with a greater pinyin, so
  				// equal pinyins keep arrival order. Example: with BEIJING and SHANGHAI present,
  				// CHENGDU is greater than BEIJING and less than SHANGHAI, so it goes in at index
  				// 1.
  				for(int i=0;i<pinyins.size();i++) {
  					String iPinyin = pinyins.get(i);
  					int result = pinyin.compareTo(iPinyin);//小于0说明应插在当前项之前，保持按拼音排序
  					if(result<0) {
  						// The same index is used in the displayed and saved lists so that both
  						// pairs stay aligned.
  						namedInfos.add(i,namedInfo);
  						savedInfos.add(i,namedInfo);
  						pinyins.add(i, pinyin);
  						savedpinyins.add(i,pinyin);
  						notifyDataSetChanged();
  						return;
  					}
  				}
  				pinyins.add(pinyin);
  				savedpinyins.add(pinyin);
  				namedInfos.add(namedInfo);// 拼音大于已有的所有项时追加到末尾，并即时显示到界面中
				savedInfos.add(namedInfo);
  				notifyDataSetChanged();
  			}
  		}
  		
  		private void addChars2LLletter(char c) {
			llLetters.addLetterBtn(c);
		}
  		
  		public ArrayList<String> getPinyins() {
  			// scroll2Char reads this list, which lines up with the displayed rows.
  			return pinyins;
  		}

		@Override
		public int getCount() {
			return namedInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return namedInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change when the list is filtered.
			return position;
		}
		
		@SuppressLint("DefaultLocale")
		public void doSearch(String keyword) {
			List<T> tmpList = new ArrayList<T>();
			List<String> tmpPinyin = new ArrayList<String>();
			for (int i = 0; i < savedInfos.size(); i++) {
				String chineseName = savedInfos.get(i).getName();
				// An item matches if its Chinese name contains the keyword as typed, or if its
				// uppercase full pinyin or uppercase initials contain the uppercased keyword; "bj"
				// matches a name whose initials are BJ. An empty keyword matches everything.
				boolean containsInChinese = chineseName.contains(keyword);
				boolean containsInWhole = savedpinyins.size() > 0 ? savedpinyins.get(i).contains(
						keyword.toUpperCase()) : false;
				boolean containsInFirst = PinYinUtil.getPinYinHeadChar(chineseName).toUpperCase()
						.contains(keyword.toUpperCase());
				if (containsInChinese || containsInWhole || containsInFirst) {
					tmpList.add(savedInfos.get(i));
					if (savedpinyins.size() > 0) {
						tmpPinyin.add(savedpinyins.get(i));
					}
				}
			}
			// Replaces the shown lists with the matches, then rebuilds the letter bar from their
			// first letters whether or not isShowPinyin is set.
			namedInfos.clear();
			namedInfos.addAll(tmpList);
			pinyins.clear();
			pinyins.addAll(tmpPinyin);
			llLetters.removeAllViews();
			for (String string : tmpPinyin) {
				llLetters.addLetterBtn(string.charAt(0));
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 用来让activity实现的回调函数.
	 * 
	 */
	public interface SelectLibraryHelper {
		/**
		 * Receives the tapped CorpInfo, taken from the currently filtered list.
		 */
		public void onItemClick(CorpInfo corpInfo);
	}
}
