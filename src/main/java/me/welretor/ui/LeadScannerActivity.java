package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/* SKELETON: to be filled by its owner */
public class LeadScannerActivity extends FragmentActivity {
}
