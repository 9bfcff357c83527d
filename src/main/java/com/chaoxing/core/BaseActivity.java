package com.chaoxing.core;

import roboguice.activity.RoboActivity;

/**
 * Base screen of the library modules: an Activity whose fields RoboGuice injects.
 */
public class BaseActivity extends RoboActivity {
}
