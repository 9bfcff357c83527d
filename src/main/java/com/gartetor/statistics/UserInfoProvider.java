/*
 * Supplies the current user's name and school id to the statistics manager.
 */
package com.gartetor.statistics;

import android.content.Context;

public abstract class UserInfoProvider {

    public abstract String getUsername(Context context);

    public abstract String getSchoolId(Context context);
}
