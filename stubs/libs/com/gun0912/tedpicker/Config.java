// Stand-in for com.gun0912.tedpicker.Config: how many pictures ImagePickerActivity lets the user pick.
package com.gun0912.tedpicker;

/**
 * Plain holder read through ImagePickerActivity's static config; a bound that is never set stays
 * zero.
 */
public class Config {

    int selectionMin;
    int selectionLimit;

    public void setSelectionMin(int selectionMin) {
        this.selectionMin = selectionMin;
    }

    public void setSelectionLimit(int selectionLimit) {
        this.selectionLimit = selectionLimit;
    }
}
