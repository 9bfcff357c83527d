/*
 * Turns a store BookInfo into a BookSync record for the signed-in user and is reached through a
 * lazily created singleton. It returns null whenever the record cannot be built.
 */
package com.gartetor.bookstore.ui;

import android.content.Context;

import com.chaoxing.bookshelf.BookshelfManager;
import com.chaoxing.bookshelf.dao.BookSync;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.util.StringUtils2;

public class BookSyncHelper {
    private static BookSyncHelper instance;
    
    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static final BookSyncHelper getInstance() {
        if(instance == null) {
            synchronized(BookSyncHelper.class) {
                if(instance == null) {
                    instance = new BookSyncHelper();
                }
            }
        }
        return instance;
    }
    
    /**
     * Returns null for a null context or book, a signed-out user, a blank book class, or a class
     * other than "1", "2" or "3". Otherwise the record carries the user id, operate 1, the ssnum
     * as key and the book JSON as content.
     */
    protected BookSync createBookSync(Context context, BookInfo book) {
        if(context == null || book == null) {
            return null;
        }
        
        if(!BookshelfManager.getInstance().isLoggedIn(context)) {
            return null;
        }
        
        if(StringUtils2.isBlank(book.getBookCls())) {
            return null;
        }
        
        BookSync bookSync = new BookSync();
        String uid = BookshelfManager.getInstance().getUid(context);
        bookSync.setUid(uid);
        // map the book class to its sync source id
        if("1".equals(book.getBookCls())) {
            bookSync.setSource(7);
        } else if("2".equals(book.getBookCls())) {
            bookSync.setSource(6);
        } else if("3".equals(book.getBookCls())) {
            bookSync.setSource(8);
        } else {
            return null;
        }
        bookSync.setOperate(1);
        bookSync.setKey(book.getSsnum());
        bookSync.setContent(book.getJson());
        return bookSync;
    }
}
