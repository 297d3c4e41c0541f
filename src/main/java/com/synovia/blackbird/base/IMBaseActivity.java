package com.synovia.blackbird.base;

/**
 * Base for screens that start with IM: the app's BaseActivity, nothing more is asked of it.
 */
public class IMBaseActivity extends BaseActivity {
}
