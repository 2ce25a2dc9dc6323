/*
 * Holds one lazily created app-wide object; its extra category data is assigned from outside and
 * read back through getters that give an empty string when it is missing.
 */
package com.taldario.recipeteller

import com.taldario.structs.ExtraCat
import kotlin.jvm.JvmField

/***********************************************************
 *
 *
 * SINGLETON CLASS - APP DATA
 *
 *
 ***********************************************************/
class _AppData private constructor() {

    companion object {
        private var me: _AppData? = null
        @JvmStatic
        val instance: _AppData?
            get() {
                // The object is built on the first read of instance, and that same object is
                // returned afterwards.
                if (me == null) {
                    me = _AppData()
                }
                return me
            }
    }

    //////////////////////////////////
    //
    //  EXTRA CAT
    //
    //////////////////////////////////
    @JvmField var extraCat: ExtraCat? = null
    fun extraCat_TopImage():String {
        // A null extraCat or a null field both give an empty string.
        val out = extraCat?.extraCat_TopImage
        return out?:""
    }

    fun extraCat_topBarBg():String {
        val out = extraCat?.extraCat_topBarBg
        return out?:""
    }
    
}
