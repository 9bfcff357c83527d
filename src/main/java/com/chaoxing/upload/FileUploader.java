package com.chaoxing.upload;

import com.chaoxing.download.DownloadListener;
import com.chaoxing.upload.entity.UploadFileInfo;
import com.gartetor.util.NetworkUtils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Sends one local file to the cloud disk: a multipart POST to the file's uploadUrl with the parts
 * upid, title, autor, fileType, abstracts, md5, owner and file. A reply {"result":1} completes it.
 */
public class FileUploader {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static void upload(final UploadFileInfo info) {
		final String upid = info.getUpid();
		if (!UploadTasks.start(upid, new Runnable() {
			@Override
			public void run() {
				send(info);
			}
		})) {
			return;
		}
		UploadTasks.post(upid, new UploadTasks.Event() {
			@Override
			public void deliver(DownloadListener listener) {
				listener.onWaiting(upid);
			}
		});
	}

	/**
	 * Stops a queued or running upload: cancelled, its listeners hear onCancel, else onPause. A
	 * running one stops writing at its next chunk, and its listeners hear it once the sending has ended.
	 */
	public static void stop(final String upid, final boolean cancel) {
		UploadTasks.stop(upid, new UploadTasks.Event() {
			@Override
			public void deliver(DownloadListener listener) {
				if (cancel) {
					listener.onCancel(upid);
				} else {
					listener.onPause(upid);
				}
			}
		});
	}

	private static void send(UploadFileInfo info) {
		final String upid = info.getUpid();
		final File file = new File(info.getLocalPath());
		// Read once before sending, and every progress report uses it. A missing file gives 0.
		final long length = file.length();
		UploadTasks.post(upid, new UploadTasks.Event() {
			@Override
			public void deliver(DownloadListener listener) {
				listener.onStart(upid);
			}
		});
		// Null means success. Otherwise it holds the thrown exception, or the refusal when the
		// server answers but not with result 1.
		Throwable failure = null;
		try {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("upid", text(upid));
			entity.addPart("title", text(info.getTitle()));
			entity.addPart("autor", text(info.getAutor()));
			entity.addPart("fileType", text(String.valueOf(info.getFileType())));
			entity.addPart("abstracts", text(info.getAbstracts()));
			entity.addPart("md5", text(info.getMd5()));
			entity.addPart("owner", text(info.getOwner()));
			// The file part is wrapped so that every chunk checks for a stop. The thrown
			// IOException fails postEntity, and finish then reports the stop's event instead of
			// onError.
			entity.addPart("file", new FileBody(file, file.getName(), "application/octet-stream", null) {
				@Override
				public void writeTo(OutputStream out) throws IOException {
					super.writeTo(new FilterOutputStream(out) {
						private long sent;

						@Override
						public void write(byte[] b, int off, int len) throws IOException {
							// The check comes before the write, so no further bytes go out once a
							// stop is asked for.
							if (UploadTasks.isStopped(upid)) {
								throw new IOException("upload stopped");
							}
							out.write(b, off, len);
							// sent adds up, so writes of 4096 and then 1000 bytes report 4096 and
							// then 5096 out of length.
							progress(upid, sent += len, length);
						}
					});
				}
			});
			String reply = NetworkUtils.postEntity(info.getUploadUrl(), entity);
			// A reply that is not JSON throws JSONException, which is caught below as a failure.
			if (reply == null || new JSONObject(reply).optInt("result") != 1) {
				failure = new IOException("upload refused: " + reply);
			}
		} catch (Exception e) {
			failure = e;
		}
		final Throwable error = failure;
		// On success, listeners first get a final onProgress of length/length and then
		// onCompleted.
		UploadTasks.finish(upid, error != null, new UploadTasks.Event() {
			@Override
			public void deliver(DownloadListener listener) {
				if (error != null) {
					listener.onError(upid, error);
				} else {
					listener.onProgress(upid, length, length, 0);
					listener.onCompleted(upid);
				}
			}
		});
	}

	/** Tells the listeners how many of the file's bytes have gone out. */
	private static void progress(final String upid, final long sent, final long length) {
		UploadTasks.post(upid, new UploadTasks.Event() {
			@Override
			public void deliver(DownloadListener listener) {
				listener.onProgress(upid, sent, length, 0);
			}
		});
	}

	private static StringBody text(String value) throws IOException {
		// A null field is sent as an empty part rather than left out.
		return new StringBody(value == null ? "" : value, UTF_8);
	}
}
