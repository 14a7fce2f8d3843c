package me.welretor.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.api.impl.util.RouteHelper;

/**
 * Scans a QR code with the device's barcode scanner and opens the screen of the route that it holds
 * (dd://, tt:// or a web address).
 */
public class QRCodeActivity extends FragmentActivity {

    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    public static final String SCAN_RESULT = "SCAN_RESULT";
    private static final int SCAN_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(SCAN_ACTION).putExtra("SCAN_MODE", "QR_CODE_MODE"), SCAN_REQUEST);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.action_cannot_be_handled, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK && data != null && data.getStringExtra(SCAN_RESULT) != null) {
            onScanResult(data.getStringExtra(SCAN_RESULT));
        }
        finish();
    }

    /** Handles the code that the scanner read. */
    protected void onScanResult(String code) {
        startActivity(RouteHelper.getIntentFromRoute(code, this, null));
    }
}
