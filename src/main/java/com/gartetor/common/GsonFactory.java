/*
 * Supplies one process-wide Gson that routes int, long, float, double and boolean (primitive and
 * boxed), String, and string lists through this package's own adapters. getGson builds the
 * instance on its first call and caches it in a static field. Later calls return the same object,
 * so every caller shares one configuration. The adapter instances are static finals created once
 * and reused by that Gson.
 */
package com.gartetor.common;

import com.gartetor.common.adapter.BooleanAdapter;
import com.gartetor.common.adapter.DoubleAdapter;
import com.gartetor.common.adapter.FloatAdapter;
import com.gartetor.common.adapter.IntAdapter;
import com.gartetor.common.adapter.LinkedListAdapter;
import com.gartetor.common.adapter.ListAdapter;
import com.gartetor.common.adapter.LongAdapter;
import com.gartetor.common.adapter.StringAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GsonFactory {
    /**
     * Null until the first getGson call, and never reset afterwards.
     */
    private static Gson gson;
    private static final IntAdapter intAdapter = new IntAdapter();
    private static final LongAdapter longAdapter = new LongAdapter();
    private static final FloatAdapter floatAdapter = new FloatAdapter();
    private static final DoubleAdapter doubleAdapter = new DoubleAdapter();
    private static final BooleanAdapter booleanAdapter = new BooleanAdapter();
    private static final StringAdapter stringAdapter = new StringAdapter();
    private static final ListAdapter listAdapter = new ListAdapter();
    private static final LinkedListAdapter linkedListAdapter = new LinkedListAdapter();

    public static Gson getGson() {
        if (gson == null) {
            // Primitive and boxed forms are registered separately because Gson matches these
            // adapters by exact type, so int and Integer each need an entry. For the same reason
            // the token entries cover only fields declared exactly as List<String>,
            // ArrayList<String> or LinkedList<String>; a List<Integer> still gets Gson's default
            // handling. List and ArrayList share listAdapter, while LinkedList uses its own.
            gson = new GsonBuilder()
                    .registerTypeAdapter(int.class, intAdapter)
                    .registerTypeAdapter(Integer.class, intAdapter)
                    .registerTypeAdapter(long.class, longAdapter)
                    .registerTypeAdapter(Long.class, longAdapter)
                    .registerTypeAdapter(float.class, floatAdapter)
                    .registerTypeAdapter(Float.class, floatAdapter)
                    .registerTypeAdapter(double.class, doubleAdapter)
                    .registerTypeAdapter(Double.class, doubleAdapter)
                    .registerTypeAdapter(boolean.class, booleanAdapter)
                    .registerTypeAdapter(Boolean.class, booleanAdapter)
                    .registerTypeAdapter(String.class, stringAdapter)
                    .registerTypeAdapter((new TypeToken<List<String>>() {
                    }).getType(), listAdapter)
                    .registerTypeAdapter((new TypeToken<ArrayList<String>>() {
                    }).getType(), listAdapter)
                    .registerTypeAdapter((new TypeToken<LinkedList<String>>() {
                    }).getType(), linkedListAdapter)
                    .create();
        }
        return gson;
    }
}
