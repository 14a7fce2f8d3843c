package me.welretor.ui.linkedinprofileimporter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.R;
import me.welretor.SigninAccountHelper;
import me.welretor.activity.BaseFragmentActivity;

/**
 * Hosts {@link CreateProfileFragment}: the user's profile, created in the log-in flow ("fromLogin") or edited
 * later. It ends with RESULT_OK once the profile is saved.
 */
public class CreateProfileFragmentActivity extends BaseFragmentActivity {

    public static Intent createIntent(Context context, boolean fromLogin) {
        Intent intent = new Intent(context, CreateProfileFragmentActivity.class);
        intent.putExtra("fromLogin", fromLogin);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            CreateProfileFragment fragment = CreateProfileFragment.createInstance();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment).commit();
        }
    }

    /**
     * The device accounts' permission is asked by the activity (SigninAccountHelper): its answer goes to the profile.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.root_container);
        if (requestCode == SigninAccountHelper.REQUEST_CODE_READ_CONTACTS && fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
