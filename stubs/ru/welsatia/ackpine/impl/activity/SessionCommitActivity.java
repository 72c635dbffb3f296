/*
 * Stand-in for the installer library's confirmation activity (the library is not served by any
 * registry); see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.activity;

import android.app.Activity;

public class SessionCommitActivity extends Activity {}
