package com.obrerel.ui;

/**
 * Base of the login and discover screens; they use BaseActivity's hooks and gson.
 */
public abstract class PublicBaseActivity extends BaseActivity {
}
