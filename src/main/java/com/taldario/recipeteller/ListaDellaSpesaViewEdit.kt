/*
 * Shows an edit form for one shopping-list item, with title and quantity text fields pre-filled
 * from itemToEdit. A round red button in the bottom-right corner builds a ListaSpesaEntity from
 * the fields. It saves that entity through ListaSpesaCore.Shared.Dao, then writes "list" into the
 * caller's viewType state.
 */
package com.taldario.recipeteller

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.taldario.recipeteller.database.ListaSpesaCore
import com.taldario.recipeteller.database.ListaSpesaEntity
import kotlinx.coroutines.launch

/**
 * itemToEdit is read only to seed the fields. A later change to itemToEdit.value does not reset
 * text the user is already editing.
 */
@Composable
fun ListaDellaSpesaViewEdit(viewType: MutableState<String>,
                            itemToEdit: MutableState<ListaSpesaEntity>) {
    val context = LocalContext.current
    // remember has no key, so the edited text survives recompositions and is built from the title
    // only on first composition.
    val titleInput = remember { mutableStateOf(TextFieldValue(itemToEdit.value.title)) }
    // The quantity is shown as text, for example qty 3 becomes "3", and is parsed back when
    // saving.
    val qtyInput = remember { mutableStateOf(TextFieldValue(itemToEdit.value.qty.toString())) }

    // Coroutines launched from this scope are cancelled if the composable leaves composition, and
    // that includes a save still in progress.
    val coroutineScope = rememberCoroutineScope()

    // BottomEnd alignment places the button over the full-size form, in its bottom-right corner.
    Box(modifier = Modifier,
        contentAlignment = Alignment.BottomEnd
    ){
        Column(modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            Column(modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ){
                TextField(value = titleInput.value, onValueChange = { titleInput.value = it },
                    label = { Text("Titolo") },
                    placeholder = { Text("Titolo") })
                Spacer(modifier = Modifier.height(20.dp))
                // The number keyboard is only a hint, so the field can still hold non-digits; the
                // save step tolerates that.
                TextField(value = qtyInput.value, onValueChange = { qtyInput.value = it },
                    label = { Text("Quantità") },
                    placeholder = { Text("Quantità") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true)
            }
        }
        // Modifier order matters here: padding lies outside the clip, so the click area and the
        // red background are confined to the 70dp circle.
        Box(
            modifier = Modifier.padding(10.dp)
                .clip(CircleShape)
                .clickable {
                    coroutineScope.launch {
                        // The id is copied so an update targets the same row. Unparseable
                        // quantities fall back to 1: "" or "abc" give 1, "12" gives 12, and
                        // "99999999999" overflows Int and also gives 1.
                        val new = ListaSpesaEntity(itemToEdit.value.id, titleInput.value.text, qtyInput.value.text.toIntOrNull() ?: 1)

                        // A new item (id 0) is inserted, an existing one updated. When Dao returns
                        // null the save is skipped, but the view still switches back to "list".
                        if (new.id == 0) ListaSpesaCore.Shared.Dao(context)?.insertItem(new)
                        else ListaSpesaCore.Shared.Dao(context)?.update(new)
                        // Set only after the save call returns, inside the same coroutine, so
                        // the list is not shown before the save step has run.
                        viewType.value = "list"
                    }
                }
                .background(Color.Red)
                .size(70.dp),
            contentAlignment = Alignment.Center
        ) {
            Icon(imageVector = Icons.Filled.Send, contentDescription = "meno")
        }
    }
}
