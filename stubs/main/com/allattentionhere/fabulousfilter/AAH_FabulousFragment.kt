// Stand-in for FabulousFilter's AAH_FabulousFragment (com.allattentionhere.fabulousfilter): a
// material bottom sheet that shows the content view its subclass hands over in setupDialog. The
// parent fab hides while the sheet is open; closeFilter hands its result to the Callbacks and
// closes the sheet; a sheet swiped away (cancelled) reports "swiped_down".
package com.allattentionhere.fabulousfilter

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton

open class AAH_FabulousFragment : BottomSheetDialogFragment() {

    interface Callbacks {
        fun onResult(result: Any?)
    }

    private var parentFab: FloatingActionButton? = null
    private var callbacks: Callbacks? = null
    private var animationDuration = 0
    private var peekHeight = 0
    private var viewMain: View? = null
    private var mainContentView: View? = null

    fun setParentFab(fab: FloatingActionButton) {
        parentFab = fab
    }

    fun setCallbacks(callbacks: Callbacks?) {
        this.callbacks = callbacks
    }

    /** How long, in milliseconds, the main view takes to fade in. */
    fun setAnimationDuration(duration: Int) {
        animationDuration = duration
    }

    /** The sheet's height in pixels when it first opens. */
    fun setPeekHeight(height: Int) {
        peekHeight = height
    }

    /** The group that should stay put while the sheet slides: the stand-in leaves it where the
     *  content's own layout puts it. */
    @Suppress("UNUSED_PARAMETER")
    fun setViewgroupStatic(view: View) {
    }

    fun setViewMain(view: View) {
        viewMain = view
    }

    fun setMainContentView(view: View) {
        mainContentView = view
    }

    /** Subclasses call this last, after the setters above. */
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        dialog.setContentView(mainContentView!!)
        (dialog as BottomSheetDialog).behavior.peekHeight = peekHeight
        viewMain?.let {
            it.alpha = 0f
            it.animate().alpha(1f).setDuration(animationDuration.toLong())
        }
        parentFab?.hide()
    }

    fun closeFilter(result: Any?) {
        callbacks?.onResult(result)
        dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        callbacks?.onResult("swiped_down")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        parentFab?.show()
    }
}
