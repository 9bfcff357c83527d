/*
 * Splash screen variant that supplies an intent for MainActivity through getMainIntent.
 */
package com.gartetor.yueduxian.ui;

import android.content.Intent;

import com.gartetor.ui.Logo;

public class WHTLogo extends Logo 
{
	@Override
	protected Intent getMainIntent()
	{
		Intent intent = new Intent(this, MainActivity.class);
		return intent;
	}
}
