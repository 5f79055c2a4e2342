// Stand-in for an outside SDK that no registry serves: a Toast that takes the place of the one shown before it.
package com.xm.ark.base.utils.toast

import android.content.Context
import android.widget.Toast

object ToastUtils {

    private var last: Toast? = null

    fun showSingleToast(context: Context, text: String) {
        last?.cancel()
        last = Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).also { it.show() }
    }
}
