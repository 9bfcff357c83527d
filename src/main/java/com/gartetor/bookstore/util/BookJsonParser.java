/*
 * Turns the bookstore server's JSON replies into document objects. Each parser first passes the
 * raw reply through NetworkUtils.decodeResponse. It then reads a top-level result code and a msg
 * object holding a list array. Books become BookInfo objects that keep their original JSON and an
 * ssnum taken from the download address by FileNameUtils.getUrlId. Results reach the caller either
 * as a boolean plus a filled-in argument or as the return value, and a JSONException is printed
 * rather than thrown.
 */
package com.gartetor.bookstore.util;

import com.gartetor.bookstore.document.BookGroup;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.BookItem;
import com.gartetor.bookstore.document.RssCataInfo;
import com.gartetor.bookstore.document.SeriesBookInfo;
import com.gartetor.util.FileNameUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.document.Insets;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookJsonParser {

    /**
     * Fills bookGroup with one group: name as code, image as remark, and a list that mixes single
     * books and series. Returns false when the reply cannot be decoded, when result is 0 or
     * missing, or when a JSONException occurs. In that last case code and remark may already be
     * set, but items is replaced only after the whole list parses.
     */
    public static boolean parseBookDetail(String json, BookGroup bookGroup) {
        String data = NetworkUtils.decodeResponse(json);
        if (data == null) {
            return false;
        }
        try {
            JSONObject item1 = new JSONObject(data);
            // optInt gives 0 for a missing or non-numeric result, which counts as failure here.
            int result = item1.optInt("result");
            if (result == 0) {
                return false;
            }
            JSONObject obj = item1.optJSONObject("msg");
            bookGroup.code = obj.optString("name");
            bookGroup.remark = obj.optString("image");
            JSONArray array = obj.optJSONArray("list");

            List<BookItem> tempList = new ArrayList<BookItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item2 = array.optJSONObject(i);
                // type 1 is a single book, anything else a series
                if (item2.getInt("type") == 1) {
                    BookInfo book = new BookInfo();
                    book.setType(1);
                    book.setAuthor(item2.optString("author"));
                    book.setBookPath(item2.optString("downloadUrl"));
                    book.setBookCover(item2.optString("bookCover"));
                    book.setIssued(item2.optString("issued"));
                    book.setDxid(item2.optString("dxid"));
                    // ssnum is derived from the download address set just above, so these two
                    // setters must stay in this order.
                    book.setSsnum(FileNameUtils.getUrlId(book.getBookPath()));
                    book.setSummary(item2.optString("summary"));
                    book.setTitle(item2.optString("title"));
                    book.setBookCls(item2.optString("bookType"));
                    book.setFileType(item2.optString("fileType"));
                    // The raw item JSON is kept on the book alongside the parsed fields.
                    book.setJson(item2.toString());
                    tempList.add(book);
                } else {
                    // Series items take their cover, description, name and id from the nested
                    // series object instead of from the item itself.
                    SeriesBookInfo series = new SeriesBookInfo();
                    series.setType(2);
                    JSONObject serie = item2.optJSONObject("series");
                    series.setBookCover(serie.optString("image2"));
                    series.description = serie.optString("description");
                    series.setTitle(serie.optString("name"));
                    series.id = serie.optInt("id");
                    tempList.add(series);
                }
            }
            bookGroup.items = tempList;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Appends one BookGroup per entry of msg.list to categories, each with its own book list. Only
     * result 1 counts as success, while parseBookDetail accepts any non-zero code. Returns false
     * when decoding fails, result is not 1, msg is missing or the reply is not valid JSON.
     */
    public static boolean parseBookCategories(String json, List<BookGroup> categories) {
        String data = NetworkUtils.decodeResponse(json);
        if (data == null) {
            return false;
        }
        try {
            JSONObject obj0 = new JSONObject(data);
            int result = obj0.optInt("result");
            if (result != 1) {
                return false;
            }
            JSONObject obj = obj0.optJSONObject("msg");
            if (obj != null) {
                JSONArray array = obj.optJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    BookGroup group = new BookGroup();
                    // group.name takes the description, group.code the name, and group.count the
                    // cataId.
                    group.name = jsonObject.optString("description");
                    group.code = jsonObject.optString("name");
                    group.count = jsonObject.optInt("cataId");
                    group.remark = jsonObject.optString("image");
                    JSONArray items = jsonObject.optJSONArray("list");

                    List<BookItem> tempList = new ArrayList<BookItem>();
                    for (int j = 0; j < items.length(); j++) {
                        // Items in a category are never series, and no type is set on them.
                        BookInfo info = new BookInfo();
                        JSONObject rss = items.optJSONObject(j);
                        info.setAuthor(rss.optString("author"));
                        info.setBookPath(rss.optString("downloadUrl"));
                        info.setBookCover(rss.optString("bookCover"));
                        info.setIssued(rss.optString("issued"));
                        info.setDxid(rss.optString("dxid"));
                        info.setSummary(rss.optString("summary"));
                        info.setTitle(rss.optString("title"));
                        info.setBookCls(rss.optString("bookType"));
                        info.setFileType(rss.optString("fileType"));
                        info.setSsnum(FileNameUtils.getUrlId(info.getBookPath()));
                        info.setJson(rss.toString());
                        tempList.add(info);
                    }
                    group.items = tempList;
                    categories.add(group);
                }
                return true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Appends the books in msg.list to bookInfos and returns the paging data packed into an
     * Insets. Returns null when decoding fails or when result is 0 or missing. If reading the list
     * throws a JSONException, the Insets is still returned, without its paging values set, along
     * with the books appended so far.
     */
    public static Insets parseBookList(String json, List<BookInfo> bookInfos) {
        String data = NetworkUtils.decodeResponse(json);
        if (data == null) {
            return null;
        }
        Insets insets = null;
        try {
            JSONObject item1 = new JSONObject(data);
            int result = item1.optInt("result");
            insets = new Insets();
            if (result == 0) {
                return null;
            }
            JSONObject item2 = item1.optJSONObject("msg");
            JSONArray jsonBooks = item2.optJSONArray("list");
            for (int i = 0, len = jsonBooks.length(); i < len; i++) {
                JSONObject jsonObject = jsonBooks.getJSONObject(i);
                BookInfo book = new BookInfo();
                book.setAuthor(jsonObject.optString("author"));
                book.setBookPath(jsonObject.optString("downloadUrl"));
                book.setBookCover(jsonObject.optString("bookCover"));
                book.setIssued(jsonObject.optString("issued"));
                book.setDxid(jsonObject.optString("dxid"));
                book.setSsnum(FileNameUtils.getUrlId(book.getBookPath()));
                book.setSummary(jsonObject.optString("summary"));
                book.setTitle(jsonObject.optString("title"));
                // Unlike the other parsers, entries here also carry a category.
                book.setCategory(jsonObject.optString("category"));
                book.setBookCls(jsonObject.optString("bookType"));
                book.setFileType(jsonObject.optString("fileType"));
                book.setJson(jsonObject.toString());
                bookInfos.add(book);
            }
            // Example: a reply with allCount 45, pageCount 3, page 2 and pageSize 20 gives left
            // 45, right 3, top 2 and bottom 20.
            insets.setLeft(item2.optInt("allCount"));
            insets.setRight(item2.optInt("pageCount"));
            insets.setTop(item2.optInt("page"));
            insets.setBottom(item2.optInt("pageSize"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return insets;
    }

    /**
     * Returns one RssCataInfo per string in msg.list, using that string as both name and id. The
     * list is empty, never null, when decoding fails or result is 0, and it keeps the entries read
     * before any JSONException.
     */
    public static List<RssCataInfo> parseRssCatalogs(String json) {
        List<RssCataInfo> tempList = new ArrayList<RssCataInfo>();
        String data = NetworkUtils.decodeResponse(json);
        if (data == null) {
            return tempList;
        }
        try {
            JSONObject obj = new JSONObject(data);
            int result = obj.optInt("result");
            if (result == 0) {
                return tempList;
            }
            obj = obj.optJSONObject("msg");
            JSONArray array = obj.optJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                RssCataInfo cataInfo = new RssCataInfo();
                cataInfo.setCataName(array.getString(i));
                cataInfo.setCataId(array.getString(i));
                // The position in the list becomes the sort order: for a list of "a" and "b", a
                // gets 0 and b gets 1.
                cataInfo.setSorder(i);
                tempList.add(cataInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempList;
    }
}
