/*
 * Wraps a multipart HTTP entity so that its bytes pass through a counting stream while it is
 * written out, and reports the running total to an optional listener. writeTo puts a
 * ProgressOutputStream around the destination before the parent class writes its parts. The
 * counter is reported after each forwarded write.
 */
package com.gartetor.loader;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {
	
	private final ProgressListener listener;

	public interface ProgressListener {
		void transferred(long num);
	}

	public ProgressMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public ProgressMultipartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public ProgressMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outputStream) throws IOException {
		// The parent writes every part through this wrapper, so all bytes it writes are counted; a
		// null listener still counts but reports nothing.
		super.writeTo(new ProgressOutputStream(outputStream, listener));
	}

	public static class ProgressOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long transferred;

		public ProgressOutputStream(final OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
			transferred = 0;
		}

		/**
		 * FilterOutputStream's own array write sends one byte at a time through write(int);
		 * forwarding the whole range gives one callback per chunk, e.g. writes of 4096 then 100
		 * bytes report 4096 then 4196. The count grows only after out.write returns, so a write
		 * that throws is not counted.
		 */
		public void write(byte[] buffer, int offset, int length) throws IOException {
			out.write(buffer, offset, length);
			transferred += length;
			if (listener != null) {
				listener.transferred(transferred);
			}
		}

		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			transferred++;
			if (listener != null) {
				listener.transferred(transferred);
			}
		}
	}
}
