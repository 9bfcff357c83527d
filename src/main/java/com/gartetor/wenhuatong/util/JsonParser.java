/*
 * Static helpers that fetch a URL through NetUtil, parse the JSON reply with org.json and fill
 * caller-supplied lists or objects, returning a success flag, a result object or null. The list
 * readers append to the given list without clearing it, so a parse that fails partway leaves the
 * items already added. Missing keys fall back to org.json's opt defaults: 0, "" or NaN. Article
 * parsing is layered: parsePictureNewsInfo fills the shared fields, parseActicleNewsInfo adds
 * article fields, and getArticleDetailInfoList adds detail fields and corps. The calls block on
 * the network, so callers such as the tasks invoke them from doInBackground.
 */
package com.gartetor.wenhuatong.util;

import com.chaoxing.core.util.StringUtil;
import com.gartetor.document.PageInfo;
import com.gartetor.util.NetUtil;
import com.gartetor.wenhuatong.document.ArticleDetailNewsInfo;
import com.gartetor.wenhuatong.document.ArticleNewsInfo;
import com.gartetor.wenhuatong.document.CorpInfo;
import com.gartetor.wenhuatong.document.FocusAreaInfo;
import com.gartetor.wenhuatong.document.FooterCorpInfo;
import com.gartetor.wenhuatong.document.LyAuthToken;
import com.gartetor.wenhuatong.document.MenuInfo;
import com.gartetor.wenhuatong.document.PictureNewsInfo;
import com.gartetor.wenhuatong.document.ResultInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	private static final String TAG = JsonParser.class.getSimpleName();

	/**
	 * Appends one MenuInfo per element of "menus". Returns true once the whole array is read.
	 * Returns false when there is no body or the body has no "menus" array, because getJSONArray
	 * throws and the catch swallows it.
	 */
	public static boolean getMenuInfoList(String url, List<MenuInfo> menuInfoList) {
		boolean result = false;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();
				JSONArray menus = new JSONObject(jsonstr).getJSONArray("menus");
				for (int i = 0; i < menus.length(); i++) {
					MenuInfo menuInfo = new MenuInfo();
					JSONObject menuJSON = menus.optJSONObject(i);
					menuInfo.setId(menuJSON.optInt("id"));
					menuInfo.setName(menuJSON.optString("name"));
					menuInfo.setNorder(menuJSON.optInt("norder"));
					menuInfoList.add(menuInfo);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same pattern as the menu reader, but reads the "corptypes" array into FooterCorpInfo with
	 * id, name and description.
	 */
	public static boolean getFooterInfoList(String url, List<FooterCorpInfo> menuInfoList) {
		boolean result = false;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();
				JSONArray menus = new JSONObject(jsonstr).getJSONArray("corptypes");
				for (int i = 0; i < menus.length(); i++) {
					FooterCorpInfo menuInfo = new FooterCorpInfo();
					JSONObject menuJSON = menus.optJSONObject(i);
					menuInfo.setId(menuJSON.optInt("id"));
					menuInfo.setName(menuJSON.optString("name"));
					menuInfo.setDescription(menuJSON.optString("description"));
					menuInfoList.add(menuInfo);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Reads the "picturenews" array; each element goes through parsePictureNewsInfo, so article
	 * ids fall back to "id" as described there.
	 */
	public static boolean getPictureNewsInfoList(String url, List<PictureNewsInfo> pictureNewsInfoList) {
		boolean result = false;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();
				JSONArray menus = new JSONObject(jsonstr).getJSONArray("picturenews");
				for (int i = 0; i < menus.length(); i++) {
					PictureNewsInfo pictureNewsInfo = new PictureNewsInfo();
					JSONObject pictureNewsJSON = menus.optJSONObject(i);
					parsePictureNewsInfo(pictureNewsInfo, pictureNewsJSON);
					pictureNewsInfoList.add(pictureNewsInfo);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Extends the picture fields with article fields; expire is read as an int and is 0 when
	 * absent.
	 */
	public static void parseActicleNewsInfo(ArticleNewsInfo articleNewsInfo, JSONObject articleNewsJSON) {
		parsePictureNewsInfo(articleNewsInfo, articleNewsJSON);
		articleNewsInfo.setPubdate(articleNewsJSON.optString("pubdate"));
		articleNewsInfo.setActtime(articleNewsJSON.optString("acttime"));// 活动时间
		articleNewsInfo.setActaddress(articleNewsJSON.optString("actaddress"));// 活动地点
		articleNewsInfo.setDescription(articleNewsJSON.optString("description"));
		articleNewsInfo.setExpire(articleNewsJSON.optInt("expire"));// 是否已过期
		articleNewsInfo.setActperson(articleNewsJSON.optString("actperson"));// 联系人
		articleNewsInfo.setFieldDesc(parseFieldDesc(articleNewsJSON));
	}
	
	/**
	 * Returns null when "fielddesc" is absent and an empty map when it is an empty array. Only
	 * keys listed in ArticleNewsInfo.fields are kept, and the LinkedHashMap preserves the order in
	 * which they first appear.
	 */
	private static LinkedHashMap<String,String> parseFieldDesc(JSONObject obj) {
		JSONArray arrayJson = obj.optJSONArray("fielddesc");
		LinkedHashMap<String,String>  linkMap = null;
		if(arrayJson != null){
			 linkMap = new LinkedHashMap<String,String> ();
			 String[] fields = ArticleNewsInfo.fields;
			 for (int i = 0; i < arrayJson.length(); i++) {
				 try {
					JSONObject jsonObj = (JSONObject) arrayJson.get(i);
					for (int j = 0; j < fields.length; j++) {
						// Empty values are skipped. If two objects carry the same key, the later
						// one overwrites the value but keeps the first position; for
						// [{a:"x"},{a:"y"}] the map is a="y".
						String data  = jsonObj.optString(fields[j]);
						if(!StringUtil.isEmpty(data)){
							linkMap.put(fields[j], data);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		 }
		return linkMap;
	}

	private static void parsePictureNewsInfo(PictureNewsInfo pictureNewsInfo,
			JSONObject pictureNewsJSON) {
		// Shared by the picture and article parsers; numeric ids such as corpid and cataid are 0
		// when absent.
		pictureNewsInfo.setCorpid(pictureNewsJSON.optInt("corpid"));
		pictureNewsInfo.setChnlid(pictureNewsJSON.optString("chnlid"));
		pictureNewsInfo.setChnlname(pictureNewsJSON.optString("chnlname"));
		pictureNewsInfo.setArticleid(pictureNewsJSON.optString("articleid"));
		pictureNewsInfo.setTitle(pictureNewsJSON.optString("title"));
		pictureNewsInfo.setAdrcover(pictureNewsJSON.optString("adrcover"));
		pictureNewsInfo.setIphcover(pictureNewsJSON.optString("iphcover"));
		pictureNewsInfo.setCataname(pictureNewsJSON.optString("cataname"));
		pictureNewsInfo.setCateId(pictureNewsJSON.optInt("cataid"));
		// Some replies carry the article id under "id" instead of "articleid", so "id" is used
		// when "articleid" is empty.
		if(com.gartetor.util.StringUtil.isEmpty(pictureNewsInfo.getArticleid())){
			pictureNewsInfo.setArticleid(pictureNewsJSON.optString("id"));
		}
	}
	
	/**
	 * Parses a single article object rather than a list and fills the given detail object. It
	 * returns true even when "actcorp" is empty.
	 */
	public static boolean getArticleDetailInfoList(String url, ArticleDetailNewsInfo articleDetailNewsInfo) {
		boolean result = false;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();
				JSONObject articleNewsJSON = new JSONObject(jsonstr);
				parseActicleNewsInfo(articleDetailNewsInfo, articleNewsJSON);
				// acttel, article and actcoordinate are read only for the detail view; the list
				// parsers never set them.
				articleDetailNewsInfo.setActtel(articleNewsJSON.optString("acttel"));// 活动电话
				articleDetailNewsInfo.setArticle(articleNewsJSON.optString("article"));// 正文
				articleDetailNewsInfo.setActperson(articleNewsJSON.optString("actperson"));// 活动人物
				articleDetailNewsInfo.setActaddress(articleNewsJSON.optString("actaddress"));// 活动地点
				articleDetailNewsInfo.setActcoordinate(articleNewsJSON.optString("actcoordinate"));// 活动坐标
				articleDetailNewsInfo.setFieldDesc(parseFieldDesc(articleNewsJSON));
				JSONArray actcorpJSONArray = articleNewsJSON.optJSONArray("actcorp");
				// If "actcorp" is absent no corp info is added and the article still counts as
				// parsed.
				for (int i = 0; actcorpJSONArray != null && i < actcorpJSONArray.length(); i++) {
					JSONObject actcorpJSON = actcorpJSONArray
							.getJSONObject(i);
					if(actcorpJSON != null){
						CorpInfo corpInfo = new CorpInfo();
						parseCorpInfo(actcorpJSON, corpInfo);
						// Corps nested in an article use "logoimage" and "corptype", while the
						// corp list readers use "logoimg" and "corptypeid".
						corpInfo.setName(actcorpJSON.optString("name"));
						corpInfo.setLogoImage(actcorpJSON.optString("logoimage"));
						corpInfo.setCorptype(actcorpJSON.optInt("corptype"));
						articleDetailNewsInfo.addCorpInfo(corpInfo);
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Fills the fields common to every corp reader; the callers then set name, logo and type from
	 * their own key names. optDouble gives NaN for missing coordinates.
	 */
	public static void parseCorpInfo(JSONObject actcorpJSON, CorpInfo corpInfo) {
		corpInfo.setCorpid(actcorpJSON.optInt("corpid"));
		corpInfo.setLongitude(actcorpJSON.optDouble("longitude"));
		corpInfo.setLatitude(actcorpJSON.optDouble("latitude"));
		corpInfo.setShortname(actcorpJSON.optString("shortname"));
		corpInfo.setDescription(actcorpJSON.optString("description"));
	}
	
	/**
	 * The return value means "parsed and ordered by pinyin", not plain success. A reply with corps
	 * and orderType "hot" fills the list but returns false, the same as a failed request.
	 */
	public static boolean getCorpInfoList(String url, List<CorpInfo> corpInfoList) {
		boolean result = false;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();
				JSONObject obj = new JSONObject(jsonstr);
				JSONArray corpsJsonArray = obj.optJSONArray("corps");
				if(corpsJsonArray!=null){
					for (int i = 0; i < corpsJsonArray.length(); i++) {
						CorpInfo corpInfo = new CorpInfo();
						JSONObject actcorpJSON = corpsJsonArray.optJSONObject(i);
						parseCorpInfo(actcorpJSON, corpInfo);
						corpInfo.setName(actcorpJSON.optString("name"));
						corpInfo.setLogoImage(actcorpJSON.optString("logoimg"));
						corpInfo.setRegioncode(actcorpJSON.optString("regioncode"));
						corpInfo.setCorptype(actcorpJSON.optInt("corptypeid"));
						corpInfoList.add(corpInfo);
					}
					return obj.optString("orderType").equals("pinyin");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean getNearCorpInfoList(String url, List<CorpInfo> corpInfoList) {
		boolean result = false;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();
				JSONArray corpsJsonArray = new JSONObject(jsonstr)
						.optJSONArray("corps");
				for (int i = 0; i < corpsJsonArray.length(); i++) {
					CorpInfo corpInfo = new CorpInfo();
					JSONObject actcorpJSON = corpsJsonArray.optJSONObject(i);
					parseCorpInfo(actcorpJSON, corpInfo);
					// Nearby corps carry their name under "corpname" rather than "name". If
					// "corps" is missing, the loop throws, the catch swallows it and the method
					// returns false.
					corpInfo.setName(actcorpJSON.optString("corpname"));
					corpInfo.setLogoImage(actcorpJSON.optString("logoimg"));
					corpInfo.setRegioncode(actcorpJSON.optString("regioncode"));
					corpInfo.setCorptype(actcorpJSON.optInt("corptypeid"));
					corpInfoList.add(corpInfo);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * True only when the reply's "result" is 1; a missing body, a missing key or a parse error all
	 * give false.
	 */
	public static boolean getStatementResult(String url) {
		boolean result = false;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();
				int statementResult = new JSONObject(jsonstr).optInt("result", 0);
				if(statementResult == 1){
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  result;
	}
	
	/**
	 * Returns null when no body arrives or parsing throws; otherwise returns a token whose result
	 * mirrors the reply.
	 */
	public static LyAuthToken getLyStaticKey(String url) {
		LyAuthToken resultInfo = null;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();
				JSONObject obj = new JSONObject(jsonstr);
				int result = obj.optInt("result", 0);
				resultInfo = new LyAuthToken();
				resultInfo.setResult(result);
				resultInfo.setMsg(obj.optString("msg"));
				// On success "msg" is an object holding the key fields. On failure the message is
				// taken from "errorMsg" instead.
				if (result == 1) {
					JSONObject authObj = obj.optJSONObject("msg");
					resultInfo.setStaticKey(authObj.optString("StaticKey"));
					resultInfo.setPassageName(authObj.optString("passageName"));
				}else{
					resultInfo.setMsg(obj.optString("errorMsg"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultInfo = null;
		}
		return resultInfo;
	}
	
	/**
	 * A "result" of 0, including a missing key, returns false before anything is added. Only one
	 * JSONException is caught here; other failures reach the caller.
	 */
	public static boolean getAreadInfos(String url, List<FocusAreaInfo> areaInfos) {
		boolean result = false;
		String json = NetUtil.getString(url);
		if(json==null)
			return result;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
			int reslut = jsonObj.optInt("result");
			if(reslut==0)
				return result;
			JSONArray msg = jsonObj.optJSONArray("msg");
			for (int i = 0; i < msg.length(); i++) {
				JSONObject areaJosn = (JSONObject)msg.opt(i);
				FocusAreaInfo areaInfo = new FocusAreaInfo();
				areaInfo.setAreaId(areaJosn.optString("id"));
				areaInfo.setAreaName(areaJosn.optString("name"));
				// Only a true "selected" sets isSelect to 1; other areas keep FocusAreaInfo's
				// default.
				boolean select = areaJosn.optBoolean("selected");
				if(select){
					areaInfo.setIsSelect(1);
				}
				areaInfos.add(areaInfo);
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns paging data with the articles appended to the list. Returns null when there is no
	 * body, "result" is not 1, "msg" is not an object, or parsing throws.
	 */
	public static PageInfo getArticleNewsInfoList(String url, List<ArticleNewsInfo> articleNewsInfoList) {
		PageInfo info=null;
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr == null)
				return info;
			jsonstr = jsonstr.trim().replaceAll("\\\\u", "\\u");
			JSONObject obj = new JSONObject(jsonstr);
			if(obj.optInt("result")!=1)
				return info;
			JSONObject msgObj = obj.optJSONObject("msg");
			if(msgObj==null)
				return info;
			info = new PageInfo();
			// "row" becomes the page size and "total" the total count; with row 20 and total 45 a
			// caller can derive 3 pages.
			info.setPageSize(msgObj.optInt("row"));
			info.setTotalCount(msgObj.optInt("total"));
			JSONArray articleJsonArray = msgObj.optJSONArray("articlelist");
			for (int i = 0; i < articleJsonArray.length(); i++) {
				ArticleNewsInfo articleNewsInfo = new ArticleNewsInfo();
				JSONObject articleNewsJSON = articleJsonArray.optJSONObject(i);
				parseActicleNewsInfo(articleNewsInfo, articleNewsJSON);
				articleNewsInfoList.add(articleNewsInfo);
			}
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获得文化活动的每个月的活动数
	 */
	public static boolean getCultureCounts(String url, List<Integer> cultureCounts) {
		// A "result" of 0 returns false. Otherwise each "msg" element is cast to Integer and
		// appended in reply order.
		boolean result = false;
		String json = NetUtil.getString(url);
		if(json==null)
			return result;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
			int reslut = jsonObj.optInt("result");
			if(reslut==0)
				return result;
			JSONArray msg = jsonObj.optJSONArray("msg");
			for (int i = 0; i < msg.length(); i++) {
				cultureCounts.add((Integer)msg.opt(i));
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Uses the cookie-carrying fetch. The result starts at 0, so a timeout, a missing body or bad
	 * JSON all return result 0 with no message. On result 1 the message comes from "msg",
	 * otherwise from "errorMsg".
	 */
	public static ResultInfo setArea(String url) {
		ResultInfo resultInfo = new ResultInfo();
		resultInfo.setResult(0);
		try {
			String jsonString = NetUtil.getStringAndCookie(url);
			JSONObject jsonObj;
			if(jsonString!=null){
				jsonObj = new JSONObject(jsonString);
				if(jsonObj!=null){
					int result = jsonObj.optInt("result", 0);
					resultInfo.setResult(result);
					String msg = null;
					if(result == 1){
						msg = jsonObj.optString("msg");
					}else{
						msg = jsonObj.optString("errorMsg");
					}
					resultInfo.setMsg(msg);
				}
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultInfo;
	}
	
	/**
	 * Fills the area only when "result" is 1 and returns true. Every other path, including a
	 * timeout or bad JSON, returns !success, which is false.
	 */
	public static boolean getFocusArea(String url, FocusAreaInfo focusAreaInfo) {
		boolean success = true;
		try {
			String jsonString = NetUtil.getStringAndCookie(url);
			JSONObject jsonObj;
			if(jsonString!=null){
				jsonObj = new JSONObject(jsonString);
				if(jsonObj!=null){
					int result = jsonObj.optInt("result", 0);
					if(result == 1){
						JSONObject msg = jsonObj.optJSONObject("msg");
						focusAreaInfo.setAreaId(msg.optString("id"));
						focusAreaInfo.setAreaName(msg.optString("name"));
						return success;
					}
				}
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return !success;
	}
	
	
	
	/**
	 * Turns per-day counts into day numbers: index i stands for day i+1 and is added only when its
	 * count is above 0. For msg [0,3,0,1], days gets 2 and 4.
	 */
	public static boolean getDayofMouth(String url, ArrayList<Integer> days) {
		boolean result = false;
		String json = NetUtil.getString(url);
		if(json==null)
			return result;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
			int reslut = jsonObj.optInt("result");
			if(reslut==0)
				return result;
			JSONArray msg = jsonObj.optJSONArray("msg");
			for (int i = 0; i < msg.length(); i++) {
				int count = (Integer)msg.opt(i);
				if(count>0)
					days.add(i+1);
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
