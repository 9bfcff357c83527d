/*
 * Fetches raw JSON into a Result without parsing it, leaving the status and payload for the
 * DataParser methods to fill in. One overload uses GET and the other posts an entity. Failures
 * become a message through DataParser.processError.
 */
package com.gartetor.loader;

import android.content.Context;

import com.gartetor.core.R;
import com.gartetor.d.NetworkUtils;
import com.gartetor.d.StringUtils2;

import org.apache.http.entity.mime.MultipartEntity;

public class LoaderHelper {
	public LoaderHelper(){};
	
	public Result load(Context context, String url) {
		context = context.getApplicationContext();
		Result result = new Result();
		// Status starts at 0 and is never raised here; a successful fetch is signalled only by raw
		// data being set.
		result.setStatus(0);
		try {
			if (StringUtils2.isEmpty(url)) {
				return DataParser.processError(context, result, null, context.getString(R.string.exception_url_is_empty));
			}
			
			// An exception thrown by the request is caught below, so both overloads return a
			// Result instead of throwing.
			String json = NetworkUtils.get(url);
			if (StringUtils2.isEmpty(json)) {
				return DataParser.processError(context, result, null, context.getString(R.string.exception_data_get_error));
			}
			
			result.setRawData(json);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return DataParser.processError(context, result, e, null);
		}
	}
	
	public Result load(Context context, String url, MultipartEntity entity) {
		context = context.getApplicationContext();
		Result result = new Result();
		result.setStatus(0);
		try {
			if (StringUtils2.isEmpty(url)) {
				return DataParser.processError(context, result, null, context.getString(R.string.exception_url_is_empty));
			}
			
			// Unlike the loaders, this request takes no cookie flag.
			String json = NetworkUtils.postEntity(url, entity);
			if (StringUtils2.isEmpty(json)) {
				return DataParser.processError(context, result, null, context.getString(R.string.exception_data_get_error));
			}
			
			result.setRawData(json);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return DataParser.processError(context, result, e, null);
		}
	}
}
