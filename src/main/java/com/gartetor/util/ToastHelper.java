package com.gartetor.util;

import android.content.Context;

/** The scholarship part's names for {@link ToastManager}. */
public class ToastHelper {

	public static void show(Context context, String text) {
		ToastManager.showTextToast(context, text);
	}

	public static void show(Context context, int textId) {
		ToastManager.showTextToast(context, textId);
	}

	public static void showToast(Context context, String text) {
		ToastManager.showTextToast(context, text);
	}

	public static void showToast(Context context, int textId) {
		ToastManager.showTextToast(context, textId);
	}

	public static void showText(Context context, String text) {
		ToastManager.showTextToast(context, text);
	}

	public static void showNoNetworkToast(Context context) {
		ToastManager.showNoNetWorkMessage(context);
	}
}
