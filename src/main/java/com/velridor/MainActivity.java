/*
 * Activity with no members of its own; AppCompatActivity supplies all its behaviour.
 */
package com.velridor;

import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
}
