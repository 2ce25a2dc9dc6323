/*
 * Shows a two-screen shopping list in Compose, where a remembered string picks between the list
 * view and the edit view. Both views get the same state holders, so either one can switch screens
 * or change the selected entry.
 */
package com.taldario.recipeteller

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.taldario.recipeteller.database.ListaSpesaCore
import com.taldario.recipeteller.database.ListaSpesaEntity

@Composable
fun ListaDellaSpesaViewHome(){
    val ctx = LocalContext.current
    //Navigation
    val navigation = remember { mutableStateOf<String>("list") }

    //Data
    val listSpesa = remember { mutableStateOf(listOf<ListaSpesaEntity>()) }
    val selectedItem = remember { mutableStateOf(ListaSpesaEntity()) }

    //Request first data
    LaunchedEffect(Unit,
        navigation.value,
    ) {
        // The effect restarts whenever navigation changes, so coming back from edit to list loads
        // the rows again. If the DAO lookup or all() yields null, the list keeps its previous
        // rows.
        val dao = ListaSpesaCore.Shared.Dao(ctx) ?: return@LaunchedEffect
        dao.all()?.let { listSpesa.value = it }
    }

    //Initial view
    if (navigation.value == "list") {
        ListaDellaSpesaViewList(
            listSpesa,
            navigation,
            selectedItem,
        )
    }

    //Edit Page
    if (navigation.value == "edit") {
        ListaDellaSpesaViewEdit(
            navigation,
            selectedItem,
        )
    }

}
