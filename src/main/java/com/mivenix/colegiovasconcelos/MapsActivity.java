/*
 * Inflates the map screen's layout and sets up nothing else.
 */
package com.mivenix.colegiovasconcelos;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class MapsActivity extends FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_maps);

  }
}
