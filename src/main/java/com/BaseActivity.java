package com;

import android.support.v7.app.AppCompatActivity;

/**
 * The AppCompatActivity that every editing screen extends.
 */
public class BaseActivity extends AppCompatActivity {
}
