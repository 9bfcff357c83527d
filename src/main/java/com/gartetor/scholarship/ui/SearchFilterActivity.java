/*
 * Shows a filter screen with field, sort and language spinners and keeps their selections in
 * protected fields. onCreate sets the layout, bindViews looks up the views, and initSpinners fills
 * each spinner from an array resource and attaches one shared listener. The listener records which
 * spinner moved last in activeMode and stores its new position, and a language change also resets
 * the field selection to 0.
 */
package com.gartetor.scholarship.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.chaoxing.core.BaseActivity;
import com.gartetor.scholarship.R;

public class SearchFilterActivity extends BaseActivity {

	/**
	 * Index constants for spinner positions in the language, sort and field lists.
	 */
	protected final int languageChinese = 0;
	protected final int languageEnglish = 1;
	protected final int sortByRelation = 0;
	protected final int sortByYear = 1;
	protected final int fieldAll = 0;
	protected final int fieldTitle = 1;
	protected final int fieldAuthor = 2;
	protected final int fieldSubject = 3;
	protected final int chineseFieldMax = 3;
	protected final int enFieldTitle = 1;
	protected final int enFieldAuthor = 2;
	protected final int enFieldSubject = 3;
	protected final int enFieldPublisher = 4;
	protected final int enFieldIsbn = 5;
	protected final int englishFieldMax = 4;
	
	/**
	 * Mode ids written to activeMode to mark which control changed last.
	 */
	protected int modeRelation = 0;
	protected int modeKeyword = 1;
	protected int modeSecondSearch = 2;
	protected int modeAllField = 3;
	protected int modeLanguage = 4;
	
	protected int activeMode = modeRelation;
	
	//主题词选项
	protected int allFieldSelection = 0;
	/**
	 * Last position seen per spinner; the listener compares each new position with these and
	 * returns early on a match.
	 */
	protected int relationSelection = 0;
	protected int languageSelection = 0;
	
	private View filterView;
	
	private LinearLayout filterLayout;
	private EditText secondSearchEdit;
	private Spinner allFieldSpinner;
	private Spinner relationSpinner;
	private Spinner languageSpinner;
	private LinearLayout secondSearchLayout;
	
	/**
	 * Spinners are told apart by their AdapterView. The mode is set before the early return, so an
	 * unchanged position still updates activeMode.
	 */
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (parent.equals(allFieldSpinner)) {
				activeMode = modeAllField;
				if (allFieldSelection == position) {
					return;
				}
				allFieldSelection = position;
			} else if (parent.equals(relationSpinner)) {
				activeMode = modeRelation;
				if (relationSelection == position) {
					return;
				}
				relationSelection = position;
			} else if (parent.equals(languageSpinner)) {
				activeMode = modeLanguage;
				if (languageSelection == position) {
					return;
				}
				// Position 0 is the Chinese field list; resetting allFieldSelection to 0 points at
				// the first entry of whichever list is now chosen.
				if (position == 0) {
					setSpinnerItems(allFieldSpinner, R.array.all_field_bookch);
				} else {
					setSpinnerItems(allFieldSpinner, R.array.all_field_booken);
				}
				languageSelection = position;
				allFieldSelection = 0;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before bindViews, since the lookups search the content view.
		setContentView(R.layout.search_filter_view);
		bindViews();
		initSpinners();
	}
	
	private void initSpinners() {
		// Each adapter renders items with spinner_item and uses the platform dropdown row. The
		// field spinner starts on the Chinese list, matching languageSelection 0.
		ArrayAdapter<CharSequence> allFieldAdapter = ArrayAdapter.createFromResource(this, R.array.all_field_bookch, R.layout.spinner_item);
		allFieldAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		allFieldSpinner.setAdapter(allFieldAdapter);
		
		ArrayAdapter<CharSequence> relationAdapter = ArrayAdapter.createFromResource(this, R.array.by_relation, R.layout.spinner_item);
		relationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		relationSpinner.setAdapter(relationAdapter);
		
		ArrayAdapter<CharSequence> languageAdapter = ArrayAdapter.createFromResource(this, R.array.by_language, R.layout.spinner_item);
		languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner.setAdapter(languageAdapter);
		
		//设置主题词、筛选项和排序方式的切换事件
		allFieldSpinner.setOnItemSelectedListener(itemSelectedListener);
		relationSpinner.setOnItemSelectedListener(itemSelectedListener);
		languageSpinner.setOnItemSelectedListener(itemSelectedListener);
	}
	
	private void setSpinnerItems(Spinner spinner, int items) {
	}
	
	/**
	 * Builds the same kind of adapter as initSpinners, for any array resource.
	 */
	protected ArrayAdapter<CharSequence> createAdapter(int items) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, items, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
	
	private void bindViews() {
		// These views come from the layout set by setContentView, so they are the views shown on
		// screen.
		filterView = findViewById(android.R.id.content);
        filterLayout = (LinearLayout)filterView.findViewById(R.id.llFilterView);
        secondSearchEdit = (EditText)filterView.findViewById(R.id.etSecondSearch);
        // All three spinners share the id spinner, so each is found through its own container
        // first.
        allFieldSpinner = (Spinner)filterView.findViewById(R.id.loAllField).findViewById(R.id.spinner);
        relationSpinner = (Spinner)filterView.findViewById(R.id.loRelation).findViewById(R.id.spinner);
        languageSpinner = (Spinner)filterView.findViewById(R.id.loLanguage).findViewById(R.id.spinner);
        secondSearchLayout = (LinearLayout)filterView.findViewById(R.id.llSecondSearch);
    }
}
