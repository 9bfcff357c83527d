/*
 * Shows and edits the stored search keywords for one search type, loaded through SearchHistoryDao
 * into an in-memory list that backs the adapter. The type comes from the arguments set by the
 * constructor, so a recreated fragment reads the same history. Tapping a row passes its keyword to
 * the host's SearchCallback; addHistory, called by the host on each submitted search, bumps a
 * known keyword to the front or inserts a new record. The clear button and each row's delete icon
 * remove entries from the list and the dao.
 */
package com.gartetor.cloud.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.bookstore.R;
import com.gartetor.cloud.history.SearchHistory;
import com.gartetor.cloud.history.SearchHistoryDao;
import com.gartetor.ui.BaseListAdapter;
import com.gartetor.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

public class SearchHistoryFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private View historyContainer;
    private Button clearButton;
    private ListView historyList;
    /**
     * In-memory history behind the adapter; addHistory moves a repeated keyword to index 0.
     */
    private List<SearchHistory> history;

    private HistoryAdapter adapter;
    private SearchHistoryDao historyDao;

    private SearchCallback callback;

    /**
     * Type whose history is shown and stored; read back from the arguments in onActivityCreated.
     */
    private int searchType;

    /**
     * Used when the system recreates the fragment; the type then comes from the arguments.
     */
    public SearchHistoryFragment() {
    }

    /**
     * searchType is also kept in the arguments, so an instance the system recreates through the
     * no-argument constructor gets it back.
     */
    public SearchHistoryFragment(int searchType) {
        this.searchType = searchType;
        Bundle arguments = new Bundle();
        arguments.putInt("searchType", searchType);
        setArguments(arguments);
    }

    public static Fragment newInstance(int searchType) {
        return new SearchHistoryFragment(searchType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clear_histroy,
                container, false);
        historyList = (ListView) view.findViewById(R.id.lvSearchHistory);
        historyContainer = view.findViewById(R.id.llSearchHistory);
        clearButton = (Button) view.findViewById(R.id.btnClearHistory);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        clearButton.setOnClickListener(this);

        historyDao = SearchHistoryDao.getInstance(getActivity()
                .getApplicationContext());
        if (getArguments() != null) {
            // Without arguments the type stays at the field value, 0 for the no-argument
            // constructor.
            searchType = getArguments().getInt("searchType");
        }
        // The dao must be set first, as loadHistory queries it, and the list filled before the
        // adapter is built.
        history = new LinkedList<SearchHistory>();
        loadHistory(history);

        adapter = new HistoryAdapter(getActivity(), history);
        historyList.setAdapter(adapter);
        historyList.setOnItemClickListener(this);
        // The whole history section is hidden when nothing is stored.
        if (history.size() == 0) {
            historyContainer.setVisibility(View.GONE);
        } else {
            historyContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClearHistory:
                // Clears the in-memory list and, through the dao, every stored entry of this type,
                // then hides the section.
                history.clear();
                historyDao.clearHistory(searchType);
                adapter.notifyDataSetChanged();
                historyContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Copies the dao's entries for searchType into the given list, then clears the returned list;
     * a null result leaves the list unchanged.
     */
    private void loadHistory(List<SearchHistory> history) {
        List<SearchHistory> loadedHistory = historyDao.getHistory(searchType);
        if (loadedHistory != null) {
            history.addAll(loadedHistory);
            loadedHistory.clear();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Without a SearchCallback host the callback stays null and row taps do nothing.
        if (activity instanceof SearchCallback) {
            callback = (SearchCallback) activity;
        } else {
            LogUtils.log("activity must implements DoSearchCallback", callback);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes history directly, as this list adds no header rows.
        final SearchHistory item = history.get(position);
        if (callback != null) {
            callback.onSearch(item.getKeyword());
        }
    }

    /**
     * A repeated keyword moves to the front with its count raised by one and the time reset, then
     * is updated in the dao; e.g. count 3 becomes 4. A new keyword is inserted in the dao with
     * count 1 and this fragment's type.
     */
    public void addHistory(String keyword) {
        int keywordIndex = findKeywordIndex(keyword, history);

        SearchHistory item = null;
        // findKeywordIndex returns -1 when the keyword is absent, which selects the insert branch.
        if (keywordIndex > -1 && keywordIndex < history.size()) {
            item = history.remove(keywordIndex);
            int searchCount = item.getCount();
            item.setCount(searchCount + 1);
            item.setTime(System.currentTimeMillis());
            history.add(0, item);

            historyDao.update(item);
        } else {
            item = new SearchHistory();
            item.setType(searchType);
            item.setCount(1);
            item.setTime(System.currentTimeMillis());
            item.setKeyword(keyword);

            historyDao.insert(item);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Exact, case-sensitive match; returns the first matching index or -1.
     */
    private int findKeywordIndex(String keyword, List<SearchHistory> history) {
        int index = 0;
        for (SearchHistory item : history) {
            if (item.getKeyword().equals(keyword)) {
                return index;
            }
            index++;
        }

        return -1;
    }

    public class HistoryAdapter extends BaseListAdapter<SearchHistory> {

        public HistoryAdapter(Context context, List<SearchHistory> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            View view;
            // Rows are inflated once and their ViewHolder kept in the view tag for recycled views.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.search_history_keyword_item,
                        null);
                holder.keywordText = (TextView) view.findViewById(R.id.text);
                holder.deleteView = (ImageView) view
                        .findViewById(R.id.img_delete);
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);// 绑定ViewHolder对象
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();// 取出ViewHolder对象
            }

            final SearchHistory item = items.get(position);

            // Rebound on every call so the listener captures this row's current item, not one from
            // an earlier use of a recycled view.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the row from the adapter's list, refreshes, and deletes the stored
                    // entry by type and keyword.
                    items.remove(item);
                    notifyDataSetChanged();
                    if (historyDao != null) {
                        historyDao.deleteHistory(item.getType(), item.getKeyword());
                    }
                }
            });

            holder.keywordText.setText(item.getKeyword());

            return view;
        }

        public final class ViewHolder {
            public TextView keywordText;
            public ImageView imageView = null;
            public ImageView deleteView = null;
        }
    }
}
