package com.sysatix.sidebarlauncher.photo;

import android.app.Activity;

/**
 * Base of the photo screens; CropImageActivity uses only what Activity offers.
 */
public class BaseActivity extends Activity {
}
