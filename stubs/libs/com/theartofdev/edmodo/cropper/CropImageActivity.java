// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity: a no-op crop that returns the
// picture it was given (the intent's data) as its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The source goes back as the result Intent's data, whereas the library's activity puts its result
 * in an extra that is read through CropImage.getActivityResult.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().setData(getIntent().getData()));
        finish();
    }
}
