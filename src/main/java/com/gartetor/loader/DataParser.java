/*
 * Turns the raw JSON text stored in a Result into a status, a message and, where there is one, a
 * payload. Each parse method reads result.getRawData() with the shared Gson into a wrapper type
 * that type() parameterizes with the caller's class. On success it writes status 1, the payload
 * and the message. On failure it writes status 0 and an error text. The raw data must already be
 * set on the Result before a parse method is called, for example by LoaderHelper.load. Exceptions
 * thrown while parsing are caught and reported through BitmapUtils.getErrorMessage rather than
 * rethrown.
 */
package com.gartetor.loader;

import android.content.Context;

import com.gartetor.common.GsonFactory;
import com.gartetor.d.BitmapUtils;
import com.gartetor.d.StringUtils2;
import com.gartetor.to.TMsg;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class DataParser {
	
	/**
	 * An exception's text wins over the message, and an empty message with no exception leaves the
	 * result unchanged; status is never touched here, so callers set it themselves, as
	 * LoaderHelper does by starting at 0.
	 */
	public static Result processError(Context context, Result result, Exception e, String message) {
		if (e != null) {
			result.setMessage(BitmapUtils.getErrorMessage(context, e));
		} else if (!StringUtils2.isEmpty(message)) {
			result.setMessage(message);
		}
		return result;
	}
	
	public static void parseResultStatus(Context context, Result result) {
		// Without a context no error text can be resolved, so only status 0 is set and any earlier
		// message stays as it was.
		if (context == null) {
			result.setStatus(0);
			return;
		}
		
		context = context.getApplicationContext();
		try {
			// Only the status envelope is read here, with no payload; if Gson yields null, for
			// example for an empty raw string, the result is left exactly as it came in.
			SimpleData simpleData = GsonFactory.getGson().fromJson(result.getRawData(), SimpleData.class);
			if (simpleData != null) {
				// Only the value 1 counts as success; any other value, such as 0 or -1, takes the
				// server's errorMsg as the message.
				if (simpleData.getResult() == 1) {
					result.setStatus(1);
					result.setMessage(simpleData.getMsg());
				} else {
					result.setStatus(0);
					result.setMessage(simpleData.getErrorMsg());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setStatus(0);
			result.setMessage(BitmapUtils.getErrorMessage(context, e));
		}
	}
	
	public static void parseObject(Context context, Result result, Class clazz) {
		if (context == null) {
			result.setStatus(0);
			return;
		}
		
		context = context.getApplicationContext();
		
		try {
			// The parameterized type Data1<clazz> lets Gson build the data field as instances of
			// clazz instead of generic maps, which a raw Data1.class would produce.
			ParameterizedType ptype = type(Data1.class, clazz);
			Data1 data1 = GsonFactory.getGson().fromJson(result.getRawData(), ptype);
			if (data1 != null) {
				if (data1.getResult() == 1) {
					// A result of 1 with no data is still a failure; the empty JsonSyntaxException
					// only routes it through the same error-text helper as a real parse error.
					if (data1.getData() != null) {
						result.setStatus(1);
						result.setData(data1.getData());
						result.setMessage(data1.getMsg());
					} else {
						result.setStatus(0);
						result.setMessage(BitmapUtils.getErrorMessage(context, new JsonSyntaxException("")));
					}
				} else {
					result.setStatus(0);
					result.setMessage(data1.getErrorMsg());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setStatus(0);
			result.setMessage(BitmapUtils.getErrorMessage(context, e));
		}
	}

	public static void parseList(Context context, Result result, Class clazz) {
		if (context == null) {
			result.setStatus(0);
			return;
		}
		
		context = context.getApplicationContext();
		
		try {
			// Same flow as parseObject, but the wrapper is Data2<clazz> and the payload is then
			// normalised as a list holder.
			ParameterizedType type = DataParser.type(Data2.class, clazz);
			Data2 data2 = GsonFactory.getGson().fromJson(result.getRawData(), type);
			if (data2 != null) {
				if (data2.getResult() == 1) {
					if (data2.getData() != null) {
						result.setStatus(1);
						result.setData(data2.getData());
						result.setMessage(data2.getMsg());
						
						if (result.getData() == null) {
							result.setData(new ListData());
						}
						// The cast relies on Data2's data being a ListData; a missing list inside
						// it is replaced with an empty ArrayList so callers can iterate without a
						// null check.
						ListData listData = (ListData) result.getData();
						if (listData.getList() == null) {
							listData.setList(new ArrayList());
						}
					} else {
						result.setStatus(0);
						result.setMessage(BitmapUtils.getErrorMessage(context, new JsonSyntaxException("")));
					}
				} else {
					result.setStatus(0);
					result.setMessage(data2.getErrorMsg());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setStatus(0);
			result.setMessage(BitmapUtils.getErrorMessage(context, e));
		}
	}
	
	public static void parseList3(Context context, Result result, Class clazz) {
		if (context == null) {
			result.setStatus(0);
			return;
		}
		
		context = context.getApplicationContext();
		
		try {
			// Data3<clazz> carries its payload directly in data, so there is no nested list to
			// normalise.
			ParameterizedType type = DataParser.type(Data3.class, clazz);
			Data3 data3 = GsonFactory.getGson().fromJson(result.getRawData(), type);
			if (data3 != null) {
				if (data3.getResult() == 1) {
					if (data3.getData() != null) {
						result.setStatus(1);
						result.setData(data3.getData());
						result.setMessage(data3.getMsg());
						
						if (result.getData() == null) {
							result.setData(new ArrayList());
						}
					} else {
						result.setStatus(0);
						result.setMessage(BitmapUtils.getErrorMessage(context, new JsonSyntaxException("")));
					}
				} else {
					result.setStatus(0);
					result.setMessage(data3.getErrorMsg());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setStatus(0);
			result.setMessage(BitmapUtils.getErrorMessage(context, e));
		}
	}
	
	public static void parseList4(Context context, Result result, Class clazz) {
		if (context == null) {
			result.setStatus(0);
			return;
		}
		
		context = context.getApplicationContext();
		
		try {
			ParameterizedType type = DataParser.type(Data4.class, clazz);
			Data4 data4 = GsonFactory.getGson().fromJson(result.getRawData(), type);
			if (data4 != null) {
				if (data4.getResult() == 1) {
					// In this envelope the payload comes from msg rather than data, and on success
					// no message is written.
					if (data4.getMsg() != null) {
						result.setStatus(1);
						result.setData(data4.getMsg());
						
						if (result.getData() == null) {
							result.setData(new ArrayList());
						}
					} else {
						result.setStatus(0);
						result.setMessage(BitmapUtils.getErrorMessage(context, new JsonSyntaxException("")));
					}
				} else {
					result.setStatus(0);
					result.setMessage(data4.getErrorMsg());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setStatus(0);
			result.setMessage(BitmapUtils.getErrorMessage(context, e));
		}
	}
	
	public static void parseList5(Context context, Result result, Class clazz) {
		context = context.getApplicationContext();
		
		try {
			ParameterizedType type = DataParser.type(Data3.class, clazz);
			Data3 data3 = GsonFactory.getGson().fromJson(result.getRawData(), type);
			if (data3 != null) {
				// Success is judged by msg equal to "success" in any letter case, not by the
				// result code; a null msg throws inside the try and ends as status 0.
				if (data3.getMsg().equalsIgnoreCase("success") && data3.getData() != null) {
					result.setStatus(1);
					result.setData(data3.getData());
					result.setMessage(data3.getMsg());
					
					if (result.getData() == null) {
						result.setData(new ArrayList());
					}
				} else {
					result.setStatus(0);
					result.setMessage(BitmapUtils.getErrorMessage(context, new JsonSyntaxException("")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setStatus(0);
			result.setMessage(BitmapUtils.getErrorMessage(context, e));
		}
	}
	
	
	public static void parseMsgObject(Context context, Result result, Class clazz) {
		if (context == null) {
			result.setStatus(0);
			return;
		}
		
		context = context.getApplicationContext();
		
		try {
			// TMsg<clazz> also carries its payload in msg, so on success the message field of the
			// result is not set.
			ParameterizedType ptype = type(TMsg.class, clazz);
			TMsg tMsg = GsonFactory.getGson().fromJson(result.getRawData(), ptype);
			if (tMsg != null) {
				if (tMsg.getResult() == 1) {
					if (tMsg.getMsg() != null) {
						result.setStatus(1);
						result.setData(tMsg.getMsg());
					} else {
						result.setStatus(0);
						result.setMessage(BitmapUtils.getErrorMessage(context, new JsonSyntaxException("")));
					}
				} else {
					result.setStatus(0);
					result.setMessage(tMsg.getErrorMsg());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setStatus(0);
			result.setMessage(BitmapUtils.getErrorMessage(context, e));
		}
	}
	
	/**
	 * Builds the parameterized type raw&lt;args&gt; for generic deserialization.
	 */
	public static ParameterizedType type(final Class raw, final Type... args) {
		// The owner type is null, so raw is treated as a top-level class, and args is handed back
		// as the same array that was passed in.
		return new ParameterizedType() {
			public Type getRawType() { return raw; }
			public Type[] getActualTypeArguments() { return args; }
			public Type getOwnerType() { return null; }
		};
	}
}
