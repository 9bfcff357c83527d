/*
 * Turns each shelf book that has a stored book path into an UploadFileInfo with its title, author,
 * type, description and path, and appends these to a list kept across calls.
 */
package com.gartetor.cloud.upload;

import com.chaoxing.dao.ShelfDao;
import com.chaoxing.document.Book;
import com.chaoxing.upload.entity.UploadFileInfo;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收集要上传的书籍
 *
 */
public class UploadBookCollector {
	
	private ShelfDao shelfDao;
	private List<UploadFileInfo> uploadFiles = new ArrayList<UploadFileInfo>();

	/**
	 * setShelfDao must be called first; each call appends again, so calling twice lists every book
	 * twice.
	 */
	public void collectShelfBooks() {
		List<Book> books = shelfDao.getAllshelfbooks();
		for (Book book : books) {
			if (StringUtils.isEmpty(book.getBookPath())) {
				continue;
			}
			
			UploadFileInfo uploadInfo = new UploadFileInfo();
			uploadInfo.setTitle(book.getTitle());
			uploadInfo.setAutor(book.getAuthor());
			uploadInfo.setFileType(book.getBookType());
			uploadInfo.setAbstracts(book.getDescription());
			uploadInfo.setLocalPath(book.getBookPath());
			
			uploadFiles.add(uploadInfo);
		}
	}
	
	public void setShelfDao(ShelfDao shelfDao) {
		this.shelfDao = shelfDao;
	}
	
	public List<UploadFileInfo> getUploadFiles() {
		return uploadFiles;
	}
}
