package com.gartetor.scholarship;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.scholarship.document.IdNamePair;
import com.gartetor.scholarship.net.ScholarshipFetcher;
import com.gartetor.util.NetworkUtils;
import com.gartetor.yueduxian.WenHuaTongApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The scholarship account of the signed-in user: name and id from the app's sign-in, the unit and
 * recommendation ids, the delivery email (bound through the server), subscriptions and favourites
 * (kept in the part's preferences).
 */
public class AccountInfo {

	private static final String PREFS = "scholarship_account";
	/**
	 * The email is appended after the '=' sign. validateEmail encodes it first.
	 */
	private static final String EMAIL_CHECK_URL = "http://" + ApiUrls.HOST + "/account/email?email=";

	private static AccountInfo instance;

	private final Context context;

	private AccountInfo(Context context) {
		this.context = context;
	}

	public static synchronized AccountInfo getInstance() {
		if (instance == null) {
			// Uses the application context, so the instance is tied to no screen.
			instance = new AccountInfo(WenHuaTongApplication.getContext());
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public String getUserName() {
		return SaveLoginInfo.getUsername(context);
	}

	public String getUserId() {
		return SaveLoginInfo.getUid(context);
	}

	public String getAccountId() {
		// The account id is the sign-in user id. There is no separate one.
		return getUserId();
	}

	/** The user's unit (library); journals of the unit's subscriptions are readable. */
	public String getUnitId() {
		// "0" is returned while no unit has been stored.
		return prefs().getString("unitId", "0");
	}

	public void setUnitId(String unitId) {
		// commit() writes synchronously, so the caller waits until the value is saved.
		prefs().edit().putString("unitId", unitId).commit();
	}

	public int getRecommendId() {
		return prefs().getInt("recommendId", 0);
	}

	public String getEmail() {
		return prefs().getString("email", "");
	}

	/** Binds the email to the account on the server; id 0 means refused, the name is the message. */
	public IdNamePair validateEmail(String email) {
		IdNamePair pair = ScholarshipFetcher.requestRead(EMAIL_CHECK_URL + NetworkUtils.urlEncode(email));
		// Only an accepted email, with an id other than 0, is stored. A refusal or a null reply
		// keeps the old email, and a null reply is returned to the caller as it is.
		if (pair != null && pair.getId() != 0) {
			prefs().edit().putString("email", email).commit();
		}
		return pair;
	}

	public IdNamePair bindEmail(String email) {
		// bindEmail, validate and checkAccess all make the same request and store the email in the
		// same way.
		return validateEmail(email);
	}

	public IdNamePair validate(String email) {
		return validateEmail(email);
	}

	public IdNamePair checkAccess(String email) {
		return validateEmail(email);
	}

	public void addSubscription(String id, String name, int channel) {
		// The key is subscription_CHANNEL_ID. The same id in two channels gives two entries, and
		// adding one again only replaces its name.
		prefs().edit().putString("subscription_" + channel + "_" + id, name).commit();
	}

	public void subscribe(String id, String name, int channel) {
		addSubscription(id, name, channel);
	}

	public boolean isFavorite(String id) {
		return prefs().contains("favorite_" + id);
	}

	public void addFavorite(RssFavoriteInfo info) {
		// Only the title is stored under the id, so adding the same id again replaces the title.
		prefs().edit().putString("favorite_" + info.getNewsId(), info.getTitle()).commit();
	}

	public void removeFavorite(RssFavoriteInfo info) {
		prefs().edit().remove("favorite_" + info.getNewsId()).commit();
	}

	/** The favourites (id and title), ordered by id. */
	public List<RssFavoriteInfo> getFavorites() {
		List<RssFavoriteInfo> out = new ArrayList<RssFavoriteInfo>();
		// TreeMap orders the keys as strings, so favorite_10 comes before favorite_9.
		for (Map.Entry<String, ?> e : new TreeMap<String, Object>(prefs().getAll()).entrySet()) {
			if (e.getKey().startsWith("favorite_")) {
				RssFavoriteInfo info = new RssFavoriteInfo();
				info.setNewsId(e.getKey().substring("favorite_".length()));
				// The cast relies on every favorite_ key holding a String, which is what
				// addFavorite writes.
				info.setTitle((String) e.getValue());
				out.add(info);
			}
		}
		return out;
	}
}
