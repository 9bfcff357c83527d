/*
 * Holds request URL templates as static strings: culture portal endpoints, a Baidu static map
 * image and a second host's key lookup. Each portal template is built once at class load from
 * WENHUATONG_PRE, a path, and "region=" plus WENHUATONG_REGION. Callers fill the remaining
 * String.format placeholders in order. The region is copied into each string at that moment, so
 * callers must assign WENHUATONG_REGION and then call refresh(); a field read before refresh()
 * still carries the old region. Formatting a %d slot with a String argument throws
 * IllegalFormatConversionException.
 */
package com.gartetor.wenhuatong;

/**
 * @description :文化通的接口类，静态常键对象
 */

public class WenHuaTongInterface {

	//region -----------------------------文化通----------------------------
	//文化通的根请求接口
	public static final String WENHUATONG_PRE = "http://portal.example";
	public static String WENHUATONG_REGION = "610100000000";

	//文化通的相关接口
	public static String WENHUATONG_LOGO_INFO				=  WENHUATONG_PRE + "/culture/logoInfo.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION;
	public static String WENHUATONG_MENU_INFO				=  WENHUATONG_PRE + "/culture/menuInfo.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION;
	public static String WENHUATONG_PICTURE_NEWS_INFO		=  WENHUATONG_PRE + "/culture/pictureNewsInfo.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION;
	/**
	 * All four placeholders are %s and are filled in the order menuid, corpid, first, length.
	 * Since %s calls toString(), numbers or strings are both accepted.
	 */
	@Deprecated
	public static String WENHUATONG_ARTICLE_LIST_INFO 		=  WENHUATONG_PRE + "/culture/articleList2Info.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&menuid=%s&corpid=%s&first=%s&length=%s";
	public static String WENHUATONG_ARTICLE_DETAIL_INFO 	=  WENHUATONG_PRE + "/culture/article2Info.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&articleid=%s";
	/**
	 * Longitude comes before latitude in the query, so the format arguments must be given in that
	 * order.
	 */
	public static String WENHUATONG_NEAR_CORPS_INFO 		=  WENHUATONG_PRE + "/culture/nearCorpsInfo.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&longitude=%s&latitude=%s";
	/**
	 * corptypeid is %d, so it needs an integer argument: String.format(WENHUATONG_CORPS_INFO, 5)
	 * ends in "&corptypeid=5".
	 */
	public static String WENHUATONG_CORPS_INFO 				=  WENHUATONG_PRE + "/culture/corpsInfo.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&corptypeid=%d";
	public static String WENHUATONG_CORPS_TYPES_INFO		=  WENHUATONG_PRE + "/culture/corptypesInfo.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION;
	/**
	 * clientType is fixed at 3 inside the template; only registtype is supplied by the caller.
	 */
	public static String WENHUATONG_STATEMENT				=  WENHUATONG_PRE + "/culture/registClient.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&clientType=3&registtype=%d";


	//区域接口
	public static String WENHUATONG_AREA_INFO				=  WENHUATONG_PRE + "/apis/area/areas.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&uid=%s&page=%d&pageSize=%d";
	/**
	 * Same URL as WENHUATONG_GETAREA below, and likewise the next line matches WENHUATONG_SETAREA.
	 * A path change must be made to both fields, both here and in refresh().
	 */
	public static String WENHUATONG_GET_CURRENT_AREA		=  WENHUATONG_PRE + "/apis/area/getArea.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&uid=%s";
	public static String WENHUATONG_SET_CURRENT_AREA		=  WENHUATONG_PRE + "/apis/area/setArea.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&areaid=%s&uid=%s";

	/**
	 * All four slots are %d: start and row select the result window, while width and height are
	 * passed through as integers.
	 */
	public static String WENHUATONG_HOT_RECOMMENT			=  WENHUATONG_PRE + "/apis/search/hotInfo.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&start=%d&row=%d&width=%d&height=%d";
	/**
	 * Uses the keyword search endpoint with no kw parameter, unlike WENHUATONG_SEARCH_URL, which
	 * adds kw before the paging slots.
	 */
	public static String WENHUATONG_NEW_INFO				=  WENHUATONG_PRE + "/apis/search/keyword.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&start=%d&row=%d&width=%d&height=%d";

	//搜索接口
	//公共导航接口-查询点击搜索跳转url
	public static String WENHUATONG_SEARCH_URL	= 	WENHUATONG_PRE + "/apis/search/keyword.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&kw=%s&start=%d&row=%d&width=%d&height=%d";
	//查询该日期区间的活动数量
	public static String WENHUATONG_SEARCHCOUNT_BY_CALENDAR__DATE  	=	WENHUATONG_PRE + "/apis/search/byCalendar.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&begin=%s&end=%s&onlycount=true&width=100&height=100";
	//根据指定区间，查询该区间下某分类的活动
	public static String WENHUATONG_SEARCH_CULTURE_BY_DATEANDCATE =  WENHUATONG_PRE + "/apis/search/byCalendar.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&begin=%s&end=%s&cataid=%d&start=%d&row=%d&width=%d&height=%d";
	//根据指定区间，查询指定场馆的活动列表
	public static String WENHUATONG_SEARCH_CULTURE_BY_DATEANDCORPTYPE =  WENHUATONG_PRE + "/apis/search/byCalendar.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&begin=%s&end=%s&corptype=%d&start=%d&row=%d&width=%d&height=%d";
	//设置当前区域
    public static String WENHUATONG_SETAREA = WENHUATONG_PRE + "/apis/area/setArea.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&areaid=%s&uid=%s";
    //获取当前区域
    public static String WENHUATONG_GETAREA		 = WENHUATONG_PRE + "/apis/area/getArea.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&uid=%s";
    //查询文化活动
    public static String WENHUATONG_SEARCH_CULTURE_BYCATE = WENHUATONG_PRE + "/apis/search/keyword.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&cataid=%d&start=%d&row=%d&width=%d&height=%d";
    //查询某一个场馆的文化活动列表
    public static String WENHUATONG_SEARCH_CATAID_CORPID = WENHUATONG_PRE + "/apis/search/keyword.jspx?region="+WenHuaTongInterface.WENHUATONG_REGION+"&cataid=%d&corpid=%d&start=%d&row=%d&width=%d&height=%d";
	//endregion

	//region -----------------------------地图接口-----------------------------
	public static String staticMapUrl = "http://api.map.baidu.com/staticimage?width=%d&height=%d&center=%s&zoom=17&markers=%s&markerStyles=l,A";
	//endregion

	//region -----------------------------流阅热词接口--------------------------
	public static String LY_DATA = "http://reading.example/apis/other/lYStaticKey.jspx?type=%d&secretKey=%s&passageName=%s";
	//endregion

	//按当前区域重新生成地址信息
	public static void refresh() {

		// Each assignment repeats the matching field initializer with the current
		// WENHUATONG_REGION. A new template must be added both as a field and here, or it keeps
		// the region from class load.
		WENHUATONG_LOGO_INFO =  WENHUATONG_PRE + "/culture/logoInfo.jspx?region="+WENHUATONG_REGION;
		WENHUATONG_MENU_INFO =  WENHUATONG_PRE + "/culture/menuInfo.jspx?region="+WENHUATONG_REGION;
		WENHUATONG_PICTURE_NEWS_INFO =  WENHUATONG_PRE + "/culture/pictureNewsInfo.jspx?region="+WENHUATONG_REGION;

		// The deprecated template is still rebuilt, so any remaining caller gets the new region
		// too.
		WENHUATONG_ARTICLE_LIST_INFO =  WENHUATONG_PRE + "/culture/articleList2Info.jspx?region="+WENHUATONG_REGION+"&menuid=%s&corpid=%s&first=%s&length=%s";

		WENHUATONG_ARTICLE_DETAIL_INFO =  WENHUATONG_PRE + "/culture/article2Info.jspx?articleid=%s";
		WENHUATONG_NEAR_CORPS_INFO =  WENHUATONG_PRE + "/culture/nearCorpsInfo.jspx?region="+WENHUATONG_REGION+"&longitude=%s&latitude=%s";
		WENHUATONG_CORPS_INFO =  WENHUATONG_PRE + "/culture/corpsInfo.jspx?region="+WENHUATONG_REGION+"&corptypeid=%d";
		WENHUATONG_CORPS_TYPES_INFO =  WENHUATONG_PRE + "/culture/corptypesInfo.jspx?region="+WENHUATONG_REGION;
		WENHUATONG_STATEMENT =  WENHUATONG_PRE + "/culture/registClient.jspx?region="+WENHUATONG_REGION+"&clientType=3&registtype=%d";

		//区域接口
		WENHUATONG_AREA_INFO =  WENHUATONG_PRE + "/apis/area/areas.jspx?region="+WENHUATONG_REGION+"&uid=%s&page=%d&pageSize=%d";
		WENHUATONG_GET_CURRENT_AREA =  WENHUATONG_PRE + "/apis/area/getArea.jspx?region="+WENHUATONG_REGION+"&uid=%s";
		WENHUATONG_SET_CURRENT_AREA =  WENHUATONG_PRE + "/apis/area/setArea.jspx?region="+WENHUATONG_REGION+"&areaid=%s&uid=%s";

		// Same placeholders as the initializer (start, row, width, height), all %d.
		WENHUATONG_HOT_RECOMMENT =  WENHUATONG_PRE + "/apis/search/hotInfo.jspx?region="+WENHUATONG_REGION+"&start=%d&row=%d&width=%d&height=%d";
		WENHUATONG_NEW_INFO =  WENHUATONG_PRE + "/apis/search/keyword.jspx?region="+WENHUATONG_REGION+"&start=%d&row=%d&width=%d&height=%d";

		//公共导航接口-查询点击搜索跳转url
		WENHUATONG_SEARCH_URL = WENHUATONG_PRE + "/apis/search/keyword.jspx?region="+WENHUATONG_REGION+"&kw=%s&start=%d&row=%d&width=%d&height=%d";

		//查询该日期区间的活动数量
		WENHUATONG_SEARCHCOUNT_BY_CALENDAR__DATE = WENHUATONG_PRE + "/apis/search/byCalendar.jspx?region="+WENHUATONG_REGION+"&begin=%s&end=%s&onlycount=true&width=100&height=100";
		//根据指定区间，查询该区间下某分类的活动
		WENHUATONG_SEARCH_CULTURE_BY_DATEANDCATE = WENHUATONG_PRE + "/apis/search/byCalendar.jspx?region="+WENHUATONG_REGION+"&begin=%s&end=%s&cataid=%d&start=%d&row=%d&width=%d&height=%d";
		//根据指定区间，查询指定场馆的活动列表
		WENHUATONG_SEARCH_CULTURE_BY_DATEANDCORPTYPE =  WENHUATONG_PRE + "/apis/search/byCalendar.jspx?region="+WENHUATONG_REGION+"&begin=%s&end=%s&corptype=%d&start=%d&row=%d&width=%d&height=%d";

		//设置当前地区
		WENHUATONG_SETAREA = WENHUATONG_PRE + "/apis/area/setArea.jspx?region="+WENHUATONG_REGION+"&areaid=%s&uid=%s";
		//获取当前地区
		WENHUATONG_GETAREA		 = WENHUATONG_PRE + "/apis/area/getArea.jspx?region="+WENHUATONG_REGION+"&uid=%s";
		//查询文化活动
		WENHUATONG_SEARCH_CULTURE_BYCATE =  WENHUATONG_PRE + "/apis/search/keyword.jspx?region="+WENHUATONG_REGION+"&cataid=%d&start=%d&row=%d&width=%d&height=%d";
		//查询某一个场馆的文化活动列表
		WENHUATONG_SEARCH_CATAID_CORPID = WENHUATONG_PRE + "/apis/search/keyword.jspx?region="+WENHUATONG_REGION+"&cataid=%d&corpid=%d&start=%d&row=%d&width=%d&height=%d";

	}

}
