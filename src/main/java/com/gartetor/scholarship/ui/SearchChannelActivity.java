/*
 * Sends a submitted query to the search screen for the current channel and records a statistic for
 * it. currentChannel picks one of six result activities, launchWithKeyword passes along the query
 * and channel, and getHintText picks the matching prompt.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;

import com.gartetor.util.ActivityStatsHelper;
import com.gartetor.scholarship.R;

public class SearchChannelActivity extends AbstractSearchActivity {
	
	@Override
	public void onQuerySubmitted(String query) {
		super.onQuerySubmitted(query);
		Intent intent = null;
		// After the parent's handling, a channel that matches none of the six constants launches
		// nothing and records nothing.
		if (currentChannel == SECOND_CHANNEL) {
			intent = new Intent(this, SearchChapterActivity.class);
			launchWithKeyword(intent, query, currentChannel);
			ActivityStatsHelper.onSearchChapter(this);
		} else if (currentChannel == FIRST_CHANNEL) {
			intent = new Intent(this, SearchBookActivity.class);
			launchWithKeyword(intent, query, currentChannel);
			ActivityStatsHelper.onSearchBook(this);
		} else if (currentChannel == THIRD_CHANNEL) {
			intent = new Intent(this, SearchJournalActivity.class);
			// Only the journal search gets a type extra, set to 0.
			intent.putExtra("type", 0);
			launchWithKeyword(intent, query, currentChannel);
			ActivityStatsHelper.onSearchJournal(this);
		} else if (currentChannel == FOURTH_CHANNEL) {
			intent = new Intent(this, SearchNewspaperActivity.class);
			launchWithKeyword(intent, query, currentChannel);
			ActivityStatsHelper.onSearchNewspaper(this);
		} else if (currentChannel == SIXTH_CHANNEL) {
			intent = new Intent(this, SearchThesisActivity.class);
			launchWithKeyword(intent, query, currentChannel);
			ActivityStatsHelper.onSearchThesis(this);
		} else if (currentChannel == FIFTH_CHANNEL){
			intent = new Intent(this, SearchVideoActivity.class);
			launchWithKeyword(intent, query, currentChannel);
			ActivityStatsHelper.onSearchVideo(this);
		}
	}
	
	@Override
	protected String getHintText() {
		// Returns the prompt for the current channel; a channel outside the six falls through to
		// resource id 0.
		return getString(currentChannel == SECOND_CHANNEL ? R.string.please_input_chapter_keyword : 
				currentChannel == FIRST_CHANNEL ? R.string.please_input_book_keyword : 
				currentChannel == THIRD_CHANNEL ? R.string.please_input_journal_keyword : 
				currentChannel == FOURTH_CHANNEL ? R.string.please_input_newspaper_keyword : 
				currentChannel == FIFTH_CHANNEL ? R.string.please_input_video_keyword : 
				currentChannel == SIXTH_CHANNEL ? R.string.please_input_thesis_keyword : 0);
	}
}
