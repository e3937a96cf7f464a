package com.ralroto.ralroto.extensions

import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.ralroto.ralroto.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Simple extension method for a Bottom Sheet to be expanded when shown
 * and not collapsable once slid up
 */
fun AppCompatDialog.setupBehavior() {
    // The lookup runs when the dialog is shown. If no design_bottom_sheet view is found, the
    // behavior is left unchanged.
    setOnShowListener {
        findViewById<View>(R.id.design_bottom_sheet)?.let { bottomSheet ->
            BottomSheetBehavior.from(bottomSheet).setupBehavior()
        }
    }
}

fun BottomSheetBehavior<View>.setupBehavior() {
    state = BottomSheetBehavior.STATE_EXPANDED
    isHideable = true
    // With hiding allowed and collapse skipped, dragging down hides the sheet instead of stopping
    // at the peek height.
    skipCollapsed = true
}

fun BottomSheetDialogFragment.backOrDismiss() {
    val fragmentManager = this.childFragmentManager
    // More than one entry means an inner screen can be popped. With one entry or none, the whole
    // sheet is dismissed.
    if (fragmentManager.backStackEntryCount > 1) {
        fragmentManager.popBackStack()
    } else {
        this.dismiss()
    }
}
