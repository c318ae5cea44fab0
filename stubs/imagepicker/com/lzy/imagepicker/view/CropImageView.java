// Stand-in for lzy ImagePicker's CropImageView: only its Style enum, written from this app's calls.
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
