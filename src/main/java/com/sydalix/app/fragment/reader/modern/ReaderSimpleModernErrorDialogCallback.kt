/*
 * Dismisses the PrettyDialog it was built with when its button is clicked; the reader's error
 * dialog uses it.
 */
package com.sydalix.app.fragment.reader.modern

import libs.mjn.prettydialog.PrettyDialog
import libs.mjn.prettydialog.PrettyDialogCallback

class ReaderSimpleModernErrorDialogCallback(pDialog: PrettyDialog): PrettyDialogCallback {

    private val pDialog: PrettyDialog

    init {
        this.pDialog = pDialog
    }

    override fun onClick() {
        pDialog.dismiss()
    }

}
