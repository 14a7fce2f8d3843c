package me.welretor.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import me.welretor.R;

public class OnboardingFlowActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, OnboardingFlowActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }
}
