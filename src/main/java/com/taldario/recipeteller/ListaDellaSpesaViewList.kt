/*
 * Shows the stored shopping list as a scrolling list, with a round red add button floating over
 * its bottom-right corner. Each row shows the quantity and title, with buttons to edit, raise or
 * lower the quantity, and delete. The three MutableState parameters are shared with the caller.
 * list holds the rows to show, and the edit and add buttons fill itemToEdit and set viewType to
 * "edit" so the caller can open its form. Quantity changes and deletes go through change, which
 * writes through the DAO on a coroutine and then reloads every row into list.
 */
package com.taldario.recipeteller

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taldario.recipeteller.database.ListaSpesaCore
import com.taldario.recipeteller.database.ListaSpesaDao
import com.taldario.recipeteller.database.ListaSpesaEntity
import kotlinx.coroutines.launch

@Composable
fun ListaDellaSpesaViewList(list: MutableState<List<ListaSpesaEntity>>, viewType: MutableState<String>, itemToEdit: MutableState<ListaSpesaEntity>) {
    
    // Read here because LocalContext is only available during composition, while the click lambdas
    // run later, outside it.
    val ctx = LocalContext.current
    // The scope is tied to this composable, so pending writes are cancelled if it leaves
    // composition.
    val coroutineScope = rememberCoroutineScope()
    // Applies a change to the stored rows, then shows the rows again.
    val change: (suspend (ListaSpesaDao) -> Unit) -> Unit = { block ->
        coroutineScope.launch {
            // If no DAO is available, the change is dropped and the shown list stays as it was.
            val dao = ListaSpesaCore.Shared.Dao(ctx) ?: return@launch
            block(dao)
            // The whole list is reloaded rather than one row patched. If all() returns null, the
            // old list stays on screen.
            dao.all()?.let { list.value = it }
        }
    }

    // Children stack in order, so the add button declared last is drawn above the list, at the
    // bottom-end corner.
    Box(contentAlignment = Alignment.BottomEnd){

        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top){

            LazyColumn() {
                
                // Rows are counted from the list's size, and each index is then read back from
                // list.value.
                items(list.value.size){

                    // getOrNull skips an index that is past the end instead of throwing.
                    val item = list.value.getOrNull(it)
                    if (item != null) {
                        Column(modifier = Modifier
                            .clickable {
                            }
                            .padding(15.dp)
                            .fillMaxWidth(),
                            verticalArrangement = Arrangement.Top
                        ) {

                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {

                                // The fixed width keeps titles lined up, whatever the quantity's
                                // number of digits.
                                Text(text = item.qty.toString(), modifier = Modifier.width(40.dp), fontSize = 17.sp)

                                Text(text = item.title, modifier = Modifier, fontSize = 17.sp)

                                // Inside the Row, the weighted spacer takes the free width and
                                // pushes the buttons to the end.
                                Spacer(modifier = Modifier.weight(1f))

                                Icon(
                                    imageVector = Icons.Filled.Edit,
                                    contentDescription = "meno",
                                    modifier = Modifier.clickable {
                                        // The caller's edit form reads itemToEdit, so this row is
                                        // stored there along with the switch to "edit".
                                        itemToEdit.value = item
                                        viewType.value = "edit"
                                    }.padding(10.dp)
                                )

                                Spacer(modifier = Modifier.width(40.dp))

                                Column(verticalArrangement = Arrangement.Top) {
                                    
                                    // copy keeps the row's id, so the update hits the same stored
                                    // row. For example, qty 2 is stored as 3.
                                    Icon(
                                        imageVector = Icons.Default.Add,
                                        contentDescription = "meno",
                                        modifier = Modifier.clickable { change { it.update(item.copy(qty = item.qty + 1)) } }
                                    )

                                    Spacer(modifier = Modifier.height(10.dp))

                                    // Same path as above with one subtracted, so qty 2 is stored
                                    // as 1. The new value is written as is.
                                    Icon(
                                        imageVector = Icons.Default.Add,
                                        contentDescription = "meno",
                                        modifier = Modifier.clickable { change { it.update(item.copy(qty = item.qty - 1)) } }
                                    )

                                }

                                Spacer(modifier = Modifier.width(40.dp))

                                // After the delete, the reload drops the row from the list.
                                Icon(
                                    imageVector = Icons.Filled.Delete,
                                    contentDescription = "meno",
                                    modifier = Modifier.clickable { change { it.delete(item) } }
                                )
                            }
                        }
                    }
                }
            }
        }

        // Modifier order matters here. clip comes before clickable and background, so touch,
        // ripple and red fill all stay inside the 70dp circle, and the padding stays outside it.
        Box(
            modifier = Modifier
            
                .padding(10.dp)
                .clip(CircleShape)
                .clickable {
                    // A fresh item (id 0), so the form opens empty and saving inserts it.
                    itemToEdit.value = ListaSpesaEntity()
                    viewType.value = "edit"
                }
                .background(Color.Red)
                .size(70.dp),
            contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = "meno",
                modifier = Modifier
            )
        }
    }
}
