package com.renvalin.mall;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of every screen of the app.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
}
