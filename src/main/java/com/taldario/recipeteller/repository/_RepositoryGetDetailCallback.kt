/*
 * Declares a non-suspending lookup that returns a recipe detail, or null, for a reference.
 */
package com.taldario.recipeteller.repository

import com.taldario.recipeteller.SubApp
import com.taldario.structs.RecipeDetailStruct

interface _RepositoryGetDetailCallback {

    fun getDetail(app: SubApp?, rif: String?): RecipeDetailStruct?
}
