// Stand-in for the unserved library com.deishelon.roundedbottomsheet: a plain material
// BottomSheetDialog (the app's own layouts draw the rounded sheet background).
package com.deishelon.roundedbottomsheet;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class RoundedBottomSheetDialog extends BottomSheetDialog {

    public RoundedBottomSheetDialog(Context context) {
        super(context);
    }
}
