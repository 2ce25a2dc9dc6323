/*
 * Renders a terms-of-service screen in Jetpack Compose from a list fetched once through ApiCommon,
 * drawing each entry according to its type string. The state holder starts null, so nothing is
 * drawn until the fetch returns a non-null container, after which recomposition walks terms.data
 * in order. Spacer and section entries become plain layout, while mail, web, data-removal and GDPR
 * entries go through TermsOfServiceContentButton, whose underlined link runs a per-type callback.
 * Every callback catches and drops exceptions, so a failed intent or dialog leaves the screen
 * unchanged.
 */
package com.taldario.recipeteller

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taldario.common.ApiCommon
import com.taldario.common.AppApiCommon
import com.taldario.common.GDPRChecker
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Funzione che elenca condizioni contenute nel sistema
@Composable
fun TermsOfServiceContent(){

    // Aggancio al contesto corrente
    val localContext = LocalContext.current

    // Costruzione di una variabile che permetta di elencare le condizioni contenute nell'applicazione
    val termsOfService = remember { mutableStateOf<TermsOfServiceContainer?>(null) }
    // Keyed on Unit, so the fetch runs once when the composable enters composition, not on each
    // recomposition; a null result leaves the state as it was, null at start, and nothing renders.
    LaunchedEffect(Unit) {
        val fetchedTerms = ApiCommon.Shared.getTermsOfService()
        if(fetchedTerms != null){
            termsOfService.value = fetchedTerms
        }
    }


    // Read into a local so the smart cast to non-null holds through the loop below.
    val terms = termsOfService.value

    if(terms != null){

        // Types are matched by exact string with separate ifs, so an entry with an unknown type
        // draws nothing.
        for (item in terms.data){

            // Separatore generico
            if(item.type == "spacer"){
                Spacer(modifier = Modifier
                    .fillMaxWidth()
                    .height(10.dp))
            }

            // Sezione
            if(item.type == "section"){
                Text(item.title,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(modifier = Modifier.height(7.dp))
                Text(item.data,
                    fontSize = 16.sp,
                    lineHeight = 30.sp,    )

                Spacer(modifier = Modifier.height(25.dp))
            }

            // Bottone mail
            if(item.type == "mailButton"){

                TermsOfServiceContentButton(item) {
                    try {
                        val uri = Uri.parse("mailto:"+item.data)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        localContext.startActivity(intent)
                    } catch (ex: Exception) {
                    }

                }

            }

            // Bottone sito web
            if(item.type == "webButton"){

                TermsOfServiceContentButton(item) {
                    try {
                        // item.data is used unchanged as the full URL.
                        val webpage: Uri = Uri.parse(item.data)
                        val webIntent = Intent(Intent.ACTION_VIEW, webpage)
                        localContext.startActivity(webIntent)
                    } catch (ex: Exception) {
                    }

                }

            }

            // Bottone rimozione dati
            if(item.type == "removeUserDataButton"){

                TermsOfServiceContentButton(item) {
                    try {
                        // Asks for confirmation first; removal only starts from the OK button.
                        val dialogBuilder = AlertDialog.Builder(localContext)
                        dialogBuilder.setTitle("Rimuovi account e dati")
                        dialogBuilder.setMessage("Vuoi rimuovere il tuo account e i dati associati?")
                            .setPositiveButton( "OK") { _, _ ->
                                CoroutineScope(Job() + Dispatchers.Main + CoroutineName("settings")).launch {
                                    AppApiCommon.Shared.removeUserDataRequest(localContext)
                                }
                            }
                            .setNegativeButton("Annulla") { _, _ -> }
                        val dialog = dialogBuilder.create()
                        dialog.show()
                    } catch (ex: Exception) {
                    }

                }

            }

            // Bottone impostazioni GDPR
            if(item.type == "gdprSettings" && GDPRChecker.Shared.hasFormReady()){

                TermsOfServiceContentButton(item) {
                    try {
                        // The cast requires the composition context to be an Activity; otherwise
                        // the ClassCastException is caught and the tap does nothing.
                        GDPRChecker.Shared.presentForm(localContext as Activity,localContext)
                    } catch (ex: Exception) {
                    }

                }

            }

        }

    }

}

/**
 * Draws the row title, then the link text that calls callback on tap, with 10dp spacers above and
 * below, so two buttons in a row sit 20dp apart.
 */
@Composable
fun TermsOfServiceContentButton(row: TermsOfServiceData, callback: ()->Unit)
{

    Spacer(modifier = Modifier.height(10.dp))

    Text(row.title, fontSize = 15.sp,
        textAlign = TextAlign.Start, lineHeight = 25.sp)

    Spacer(modifier = Modifier.height(3.dp))

    // Only this link text is clickable; the title above it is not.
    Text(row.linkTitle, fontSize = 15.sp,
        textAlign = TextAlign.Start, lineHeight = 25.sp,
        textDecoration = TextDecoration.Underline,
        modifier = Modifier.clickable(
            onClick = {
                callback()
            }
        ));


    Spacer(modifier = Modifier.height(10.dp))

}
