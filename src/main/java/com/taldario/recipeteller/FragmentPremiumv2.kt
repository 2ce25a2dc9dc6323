/*
 * Shows a premium subscription page in Jetpack Compose and starts Play Billing purchases or
 * upgrades from it. FragmentPremiumv2 hosts a ComposeView. PremiumComposeView fetches a remote
 * configuration through FragmentPremiumv2Api and observes product details and purchases from an
 * IAP_Manager. From these it derives a loading flag, a subscription status and the selected plan's
 * product id, and the whole layout reads those states. With no recognised purchase the page shows
 * prices and the Swiper plan picker, with the monthly plan it offers an upgrade, and with the
 * yearly plan the action button is dimmed and ignores taps. An inline button and the
 * scroll-revealed ButtonBottom run the same billing logic.
 */
package com.taldario.recipeteller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.android.billingclient.api.BillingFlowParams
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.fade
import com.google.accompanist.placeholder.placeholder
import com.taldario.common.CommonData
import com.taldario.common.Constants
import com.taldario.common.IAP_Manager
import java.util.Currency

/**
 * Fragment whose whole view is a ComposeView built in code; it ignores the inflater and container
 * and keeps no state of its own outside the composition.
 */
class FragmentPremiumv2: Fragment () {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            // DisposeOnViewTreeLifecycleDestroyed ties the composition to the fragment's view
            // lifecycle, so remembered state survives a transient detach from the window and is
            // released only when the view is destroyed.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                premiumViewLambda()
            }
        }
    }
}

/**
 * Floating full-width call-to-action that is shrunk to 80% and fully transparent until the scroll
 * position passes 800 pixels. Example: scrolling from 700 to 801 flips shouldShowButton, and scale
 * animates from 0.8 to 1 and alpha from 0 to 1 over 400 ms; scrolling back reverses both.
 */
@Composable
fun ButtonBottom(scrollState: ScrollState, title: String, onPress: () -> Unit) {
    // derivedStateOf turns the continuous scroll value into a boolean, so the animations retarget
    // only when the threshold is crossed and not on every scrolled pixel.
    val shouldShowButton by remember { derivedStateOf { scrollState.value > 800 } }
    val buttonScale by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (shouldShowButton) 1f else 0.8f, // Scale the button when scrolled
        animationSpec = tween(
            durationMillis = 400,
            easing = LinearOutSlowInEasing
        )
    )

    val buttonAlpha by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (shouldShowButton) 1f else 0f, // Make the button fade in/out
        animationSpec = tween(
            durationMillis = 400,
            easing = LinearOutSlowInEasing
        )
    )

    // Scale and alpha are applied in the graphics layer, so the animation changes only drawing and
    // never re-measures or moves surrounding content.
    Box(modifier = Modifier.graphicsLayer {
        scaleX = buttonScale
        scaleY = buttonScale
        alpha = buttonAlpha
    }) {
        // The red colour and 20% rounded shape match the inline action button in
        // PremiumComposeView, so both look the same.
        Button(onClick = onPress, modifier = Modifier
            .fillMaxWidth()
            .height(60.dp), shape = RoundedCornerShape(20), colors = ButtonDefaults.buttonColors(
            backgroundColor = Color(android.graphics.Color.parseColor("#CB0406")),
            contentColor = Color.White
        ), contentPadding = PaddingValues(horizontal = 25.dp, vertical = 15.dp), content = {
            Text(
                text = title
            )
        })
    }
}

/**
 * Builds the page from three asynchronous sources: the remote configuration, product details keyed
 * by product id, and the list of purchases. The effects below turn them into isLoading, status,
 * selectedPlan and subscriptionSelected. The layout only reads those states, so it recomposes
 * correctly whichever source arrives first.
 */
@Composable
fun PremiumComposeView(finish: () -> Unit) {
    //Android
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    //Plans
    val selectedPlan = remember { mutableStateOf(0) }
    //Purchase
    val manager = remember { IAP_Manager(context).apply { this.querySku = true } }
    //Scroll state
    val scrollState = rememberScrollState(0)
    //Configuration
    var configurationData = remember { mutableStateOf(FragmentPremiumv2StructsContaner()) }
    // Starts true, and only the loading effect below ever changes it, to false. While it is true,
    // placeholders cover the image and texts, and the plan picker, both buttons, the feature rows
    // and the questions are not composed.
    var isLoading = remember { mutableStateOf(true) }
    //Status
    val status = remember { mutableStateOf(PremiumV2Status.NONE) }
    //Purchase Data
    val skus = manager.skusWithSkuDetails.observeAsState()
    // Only the first purchase and its first product are ever read on this page: for the status,
    // for the purchased plan title, for the upgrade token and for the manage link.
    val purchased = manager.purchases.observeAsState()
    // Product id used to look up details in skus; it starts as SKU_MONTHLY_CURRENT and follows
    // selectedPlan once the configuration lists plans.
    var subscriptionSelected = remember { mutableStateOf(Constants.SKU_MONTHLY_CURRENT) }

    // Keyed on Unit, so the configuration is requested once each time this composable enters the
    // composition; a null result leaves the current container unchanged.
    LaunchedEffect(key1 = Unit) {
        FragmentPremiumv2Api.Shared.getConfiguration(context)?.let {
            configurationData.value = it
        }
    }

    // Loading ends only when product details are non-empty and the configuration has a non-empty
    // topImage. Keying on all three sources re-checks whenever any of them changes, in any order.
    LaunchedEffect(key1 = purchased.value, key2 = configurationData.value, key3 = skus.value) {
        if (skus.value?.isNotEmpty() == true && (configurationData.value.topImage != "")) {
            isLoading.value = false
        }
    }

    // Maps the first purchased product id to a status. SKU_MONTHLY_v1 gives MONTHLY and
    // SKU_YEARLY_v1 gives YEARLY; no purchase or any other id gives NONE. For either known plan
    // selectedPlan is set to 1, and the next effect then retargets subscriptionSelected.
    LaunchedEffect(key1 = purchased.value) {
        val purchasedSku = purchased.value?.firstOrNull()?.products?.firstOrNull()
        if (purchasedSku == null) {
            status.value = PremiumV2Status.NONE
        } else if (purchasedSku == Constants.SKU_MONTHLY_v1) {
            status.value = PremiumV2Status.MONTHLY
            selectedPlan.value = 1
        } else if (purchasedSku == Constants.SKU_YEARLY_v1) {
            status.value = PremiumV2Status.YEARLY
            selectedPlan.value = 1
        } else {
            status.value = PremiumV2Status.NONE
        }
    }

    // Translates the picker index into a product id. Example: plansOptions [A, B] with
    // selectedPlan 1 sets subscriptionSelected to B's id. An index past the end, such as 1 with a
    // single plan, finds nothing and keeps the previous id.
    LaunchedEffect(key1 = selectedPlan.value, key2 = configurationData.value) {
        configurationData.value.plansOptions.getOrNull(selectedPlan.value)?.let {
            subscriptionSelected.value = it.id
        }
    }

    // Registers the manager as an observer of the host lifecycle and removes it when the effect
    // leaves the composition or the lifecycle object changes, so it is never left attached to a
    // stale owner.
    DisposableEffect(key1 = lifecycle) {
        lifecycle.addObserver(manager)
        onDispose { lifecycle.removeObserver(manager) }
    }

    // Half opacity marks the YEARLY status, the one status the action handlers ignore. NONE and
    // MONTHLY stay fully opaque, animated over 500 ms.
    val actionButtonOpacity by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if ((status.value == PremiumV2Status.NONE || status.value == PremiumV2Status.MONTHLY)) 1f else .5f,
        animationSpec = tween(
            durationMillis = 500,
            easing = LinearOutSlowInEasing
        )
    )

    // The Box stacks the scrolling column and the floating bottom button, with the column pinned
    // to the top.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        Column(modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(scrollState), horizontalAlignment = Alignment.CenterHorizontally) {
            // The header image loads asynchronously from the configured URL. Its placeholder
            // follows isLoading, not the image's own load progress.
            Image(
                painter = rememberAsyncImagePainter(configurationData.value.topImage), contentDescription = null, modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
                .placeholder(
                    visible = isLoading.value, // Show the placeholder if loading
                    color = Color.Gray.copy(alpha = 0.1f), // Placeholder color
                    highlight = PlaceholderHighlight.fade(
                        highlightColor = Color.Gray.copy(alpha = 0.4f) // Highlight color during the loading
                    )
                ), contentScale = ContentScale.Crop
            )
            // Narrowed to 90% of the width to leave side margins around the text and buttons.
            Column(modifier = Modifier.fillMaxWidth(0.9f), horizontalAlignment = Alignment.CenterHorizontally) {
                Spacer(modifier = Modifier.height(10.dp))
                // The price block composes only when details exist for the selected product id;
                // while skus is null or lacks that id, the whole block is skipped.
                skus.value?.get(subscriptionSelected.value)?.let { details ->
                    val currencyCode =
                        details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceCurrencyCode ?: ""
                    // priceAmountMicros is in millionths of the currency unit, and both values
                    // come from the first pricing phase of the first offer.
                    val amount =
                        details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceAmountMicros ?: 0L
                    // Without a known price the rest of the page is not composed
                    if (currencyCode == "" || amount == 0L) {
                        return
                    }
                    // The symbol comes from java.util.Currency and is localised to the device's
                    // default locale, so the same code can show a sign or letters.
                    val currencySymbol = Currency.getInstance(currencyCode).symbol
                    // Example: 4990000 micros divided by 1000000f gives 4.99, and with EUR the
                    // placeholder becomes "4.99 €".
                    val price = amount / 1000000f
                    var title = ""
                    // The {PREZZO} placeholder in the selected plan's description is replaced by
                    // price and symbol; a missing plan or description yields null, shown as empty
                    // text.
                    val description =  configurationData.value.plansOptions.getOrNull(selectedPlan.value)?.description?.replace("{PREZZO}", "$price $currencySymbol")
                    // title is the configured title of the plan whose id equals the purchased
                    // product id. It stays empty when nothing is purchased or no plan matches, and
                    // it fills {PLAN} in the premium info text below.
                    val plan = purchased.value?.firstOrNull()?.products?.firstOrNull()
                    plan?.let {
                        val configurationPlan = configurationData.value.plansOptions.firstOrNull {
                            it.id == plan
                        }
                        title = configurationPlan?.title ?: ""
                    }
                    // NONE shows the priced plan description; MONTHLY and YEARLY show
                    // infoTextForPremium.info with the purchased plan's title instead.
                    if (status.value == PremiumV2Status.NONE) {
                        Text(
                            text = description ?: "",
                            modifier = Modifier
                                .padding(vertical = 15.dp)
                                .placeholder(
                                    visible = isLoading.value, // Show the placeholder if loading
                                    color = Color.Gray.copy(alpha = 0.1f), // Placeholder color
                                    highlight = PlaceholderHighlight.fade(
                                        highlightColor = Color.Gray.copy(alpha = 0.4f) // Highlight color during the loading
                                    )
                                ), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, lineHeight = 25.sp
                        )
                        Spacer(modifier = Modifier.height(25.dp))
                    } else {
                        val text = configurationData.value.infoTextForPremium.info
                        Text(
                            text = text.replace("{PLAN}", title),
                            modifier = Modifier
                                .padding(vertical = 15.dp)
                                .placeholder(
                                    visible = isLoading.value, // Show the placeholder if loading
                                    color = Color.Gray.copy(alpha = 0.1f), // Placeholder color
                                    highlight = PlaceholderHighlight.fade(
                                        highlightColor = Color.Gray.copy(alpha = 0.4f) // Highlight color during the loading
                                    )
                                ), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, lineHeight = 25.sp
                        )
                        Spacer(modifier = Modifier.height(5.dp))
                    }
                    // The plan picker appears only after loading, only for users without a
                    // recognised plan, and only when plans exist, so it never shows placeholder
                    // titles.
                    if (isLoading.value == false && status.value == PremiumV2Status.NONE && configurationData.value.plansOptions.count() > 0) {
                        Swiper(
                            plansAvailable = configurationData.value.plansOptions.map { it.title },
                            selectedPlan = selectedPlan
                        )
                        Spacer(modifier = Modifier.height(25.dp))
                    }
                    // Heading above the action button: descriptionTitle for NONE, the upgrade
                    // request for MONTHLY, nothing for YEARLY.
                    if (status.value == PremiumV2Status.NONE) {
                        Text(
                            text = configurationData.value.descriptionTitle,
                            modifier = Modifier
                                .padding(vertical = 15.dp)
                                .placeholder(
                                    visible = isLoading.value, // Show the placeholder if loading
                                    color = Color.Gray.copy(alpha = 0.1f), // Placeholder color
                                    highlight = PlaceholderHighlight.fade(
                                        highlightColor = Color.Gray.copy(alpha = 0.4f) // Highlight color during the loading
                                    )
                                ), fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, fontSize = 16.sp, lineHeight = 25.sp)
                        Spacer(modifier = Modifier.height(20.dp))
                    } else if (status.value == PremiumV2Status.MONTHLY) {
                        Text(
                            text = configurationData.value.infoTextForPremium.actionRequest,
                            modifier = Modifier
                                .padding(vertical = 15.dp)
                                .placeholder(
                                    visible = isLoading.value, // Show the placeholder if loading
                                    color = Color.Gray.copy(alpha = 0.1f), // Placeholder color
                                    highlight = PlaceholderHighlight.fade(
                                        highlightColor = Color.Gray.copy(alpha = 0.4f) // Highlight color during the loading
                                    )
                                ), fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, fontSize = 16.sp, lineHeight = 25.sp)
                        Spacer(modifier = Modifier.height(20.dp))
                    }
                    // Composed for every status once loading ends and plans exist; the handler
                    // itself acts only for NONE and MONTHLY.
                    if (isLoading.value == false && configurationData.value.plansOptions.count() > 0) {
                        Button(
                            onClick = {
                                if (status.value == PremiumV2Status.NONE || status.value == PremiumV2Status.MONTHLY) {
                                    // When isPremium() returns false, a new subscription is bought
                                    // for subscriptionSelected. Otherwise the flow replaces the
                                    // current purchase with the yearly product.
                                    if (CommonData.getInstance().isPremium() == false) {
                                        skus.value?.get(subscriptionSelected.value)?.let { details ->
                                            _ApiV2.LogEvent(context, "premiumTapped", "appView")
                                            // Only the first subscription offer is used; with no
                                            // offer or an empty token no billing flow starts.
                                            val offerToken = details.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: ""
                                            if (offerToken != "") {
                                                val productDetailsParamsList = listOf(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(details)
                                                        .setOfferToken(offerToken)
                                                        .build()
                                                )
                                                // A plain purchase: one product with its offer token
                                                // and no update parameters.
                                                val billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setProductDetailsParamsList(
                                                        productDetailsParamsList
                                                    )
                                                    .build()
                                                (context as Activity).let {
                                                    // The billing flow is launched against an Activity,
                                                    // hence the cast of the Compose context.
                                                    manager.launchBillingFlow(it, billingFlowParams)
                                                }
                                            }
                                        }
                                    } else {
                                        // The replacement needs the current purchase's token, so
                                        // with no purchases this branch does nothing.
                                        val purchaseToken = purchased.value?.firstOrNull()?.purchaseToken
                                        purchaseToken?.let { purchaseToken ->
                                            manager.skusWithSkuDetails.value?.get(Constants.SKU_YEARLY_v1)?.let { details ->
                                                val offerToken = details.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: ""
                                                if (offerToken != "") {
                                                    val productDetailsParamsList = listOf(
                                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(details)
                                                            .setOfferToken(offerToken)
                                                            .build()
                                                    )
                                                    // SubscriptionUpdateParams makes this a replacement
                                                    // of the old purchase. IMMEDIATE_WITHOUT_PRORATION
                                                    // switches plans at once, keeps the billing date and
                                                    // charges the new price from the next renewal.
                                                    val billingFlowParams = BillingFlowParams.newBuilder()
                                                        .setSubscriptionUpdateParams(
                                                            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                                                .setOldPurchaseToken(purchaseToken)
                                                                .setReplaceProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITHOUT_PRORATION)
                                                                .build()
                                                        )
                                                        .setProductDetailsParamsList(
                                                            productDetailsParamsList
                                                        )
                                                        .build()
                                                    (context as Activity).let {
                                                        manager.launchBillingFlow(
                                                            it,
                                                            billingFlowParams
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            },
                            modifier = Modifier
                                .height(60.dp)
                                .graphicsLayer {
                                    // Opacity lives in the graphics layer, so the dimmed button
                                    // keeps its size and still receives taps.
                                    alpha = actionButtonOpacity
                                },
                            shape = RoundedCornerShape(20),
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = Color(android.graphics.Color.parseColor("#CB0406")),
                                contentColor = Color.White
                            ),
                            contentPadding = PaddingValues(horizontal = 25.dp, vertical = 15.dp),
                            content = {
                                Text(
                                    text = if (status.value == PremiumV2Status.MONTHLY) {
                                        // MONTHLY users see the upgrade label; the rest see the
                                        // selected plan's actionTitle, or an empty label when the
                                        // index has no plan.
                                        configurationData.value.infoTextForPremium.actionLabel
                                    } else { configurationData.value.plansOptions.getOrNull(selectedPlan.value)?.actionTitle ?: "" }
                                )
                            })
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                    // The footer mirrors the heading: descriptionTitleNotInterested for NONE,
                    // subInfo for MONTHLY, nothing for YEARLY.
                    if (status.value == PremiumV2Status.NONE) {
                        Text(
                            text = configurationData.value.descriptionTitleNotInterested,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 15.dp)
                                .placeholder(
                                    visible = isLoading.value, // Show the placeholder if loading
                                    color = Color.Gray.copy(alpha = 0.1f), // Placeholder color
                                    highlight = PlaceholderHighlight.fade(
                                        highlightColor = Color.Gray.copy(alpha = 0.4f) // Highlight color during the loading
                                    )
                                ), fontWeight = FontWeight.Normal, textAlign = TextAlign.Center, fontSize = 16.sp, lineHeight = 25.sp)
                    } else if (status.value == PremiumV2Status.MONTHLY) {
                        Text(
                            text = configurationData.value.infoTextForPremium.subInfo,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 15.dp)
                                .placeholder(
                                    visible = isLoading.value, // Show the placeholder if loading
                                    color = Color.Gray.copy(alpha = 0.1f), // Placeholder color
                                    highlight = PlaceholderHighlight.fade(
                                        highlightColor = Color.Gray.copy(alpha = 0.4f) // Highlight color during the loading
                                    )
                                ), fontWeight = FontWeight.Normal, textAlign = TextAlign.Center, fontSize = 16.sp, lineHeight = 25.sp)
                    }
                }
                // Feature rows follow the order of descriptionItems, each with a 100 dp cropped
                // image beside its text, and appear only after loading.
                if (isLoading.value == false) {
                    configurationData.value.descriptionItems.forEach { item ->
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Image(
                                painter = rememberAsyncImagePainter(item.image),
                                contentDescription = null,
                                contentScale = ContentScale.Crop,
                                modifier = Modifier.size(size = 100.dp)
                            )
                            Spacer(modifier = Modifier.width(20.dp))
                            Text(item.description, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Start, lineHeight = 25.sp)
                        }
                        Spacer(modifier = Modifier.height(20.dp))
                    }
                }
                Spacer(modifier = Modifier.height(20.dp))
                // Each question is followed by its answer. An empty action gives plain text, and
                // any other action makes the answer an underlined link.
                if (isLoading.value == false) {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        configurationData.value.questionsAnswers.forEach { item ->
                            Text(item.question, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Start, lineHeight = 25.sp)
                            Spacer(modifier = Modifier.height(5.dp))
                            if (item.action == "") {
                                Text(item.answer, fontSize = 15.sp, fontWeight = FontWeight.Normal, textAlign = TextAlign.Start, lineHeight = 25.sp)
                            } else {
                                Text(item.answer, modifier = Modifier.clickable {
                                    // startActivity throws ActivityNotFoundException when no app
                                    // handles the intent; the catch stops such a tap from crashing
                                    // the page. Only the manage and mailto actions do anything;
                                    // other actions ignore the tap.
                                    try {
                                        if (item.action == "manage") {
                                            // With a purchased product, the store's subscriptions
                                            // page opens with that product id and this app's
                                            // package as query parameters; otherwise the generic
                                            // subscriptions page opens.
                                            val skuValue = purchased.value?.firstOrNull()?.products?.firstOrNull()
                                            skuValue?.let {
                                                val packageName = context.packageName
                                                val url = String.format(
                                                    "https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                                                    skuValue, packageName
                                                )
                                                val i = Intent(Intent.ACTION_VIEW)
                                                i.data = Uri.parse(url)
                                                context.startActivity(i)
                                            } ?: run {
                                                val i = Intent(Intent.ACTION_VIEW)
                                                i.data = Uri.parse("https://play.google.com/store/account/subscriptions")
                                                context.startActivity(i)
                                            }
                                        } else if (item.action == "mailto") {
                                            // ACTION_SENDTO with a mailto URI limits the handling
                                            // apps to email clients.
                                            val emailIntent = Intent(Intent.ACTION_SENDTO)
                                            emailIntent.data = Uri.parse("mailto:support@recipes.example")
                                            context.startActivity(emailIntent)
                                        }
                                    } catch (e: java.lang.Exception) {
                                        e.localizedMessage
                                    }
                                }, color = Color(android.graphics.Color.parseColor("#629FA6")), fontSize = 15.sp, fontWeight = FontWeight.Normal, textDecoration = TextDecoration.Underline, textAlign = TextAlign.Start, lineHeight = 25.sp)
                            }
                            Spacer(modifier = Modifier.height(20.dp))
                        }
                        // The 200 dp tail spacer adds room so the last answers can scroll above
                        // the floating bottom button.
                        Spacer(modifier = Modifier.height(200.dp))
                    }
                }
            }
        }
        // This bottom button repeats the inline button's handler above. Keep the two in sync. It
        // appears only when config, SKU details and plans are present, loading has finished, and
        // the user has no plan or the monthly one.
        if ((configurationData.value.topImage != "") && skus.value != null && configurationData.value.plansOptions.count() > 0 && isLoading.value == false && (status.value == PremiumV2Status.NONE || status.value == PremiumV2Status.MONTHLY)) {
            // Filling 97% with BottomCenter places the floating button slightly above the bottom
            // edge, drawn over the scrolled content.
            Box(modifier = Modifier.fillMaxSize(fraction = 0.97f), contentAlignment = Alignment.BottomCenter) {
                // Same title rule as the inline button: the upgrade label for MONTHLY, otherwise
                // the selected plan's actionTitle.
                val buttonTitle = configurationData.value.plansOptions.getOrNull(selectedPlan.value)?.actionTitle ?: ""
                ButtonBottom(scrollState = scrollState, title = if (status.value == PremiumV2Status.MONTHLY) { configurationData.value.infoTextForPremium.actionLabel } else { buttonTitle }, onPress = {
                    if (status.value == PremiumV2Status.NONE || status.value == PremiumV2Status.MONTHLY) {
                        if (CommonData.getInstance().isPremium() == false) {
                            skus.value?.get(subscriptionSelected.value)?.let { details ->
                                _ApiV2.LogEvent(context, "premiumTapped", "appView")
                                val offerToken = details.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: ""
                                if (offerToken != "") {
                                    val productDetailsParamsList = listOf(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(details)
                                            .setOfferToken(offerToken)
                                            .build()
                                    )
                                    val billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(
                                            productDetailsParamsList
                                        )
                                        .build()
                                    (context as Activity).let {
                                        manager.launchBillingFlow(it, billingFlowParams)
                                    }
                                }
                            }
                        } else {
                            val purchaseToken = purchased.value?.firstOrNull()?.purchaseToken
                            purchaseToken?.let { purchaseToken ->
                                manager.skusWithSkuDetails.value?.get(Constants.SKU_YEARLY_v1)?.let { details ->
                                    val offerToken = details.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: ""
                                    if (offerToken != "") {
                                        val productDetailsParamsList = listOf(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(details)
                                                .setOfferToken(offerToken)
                                                .build()
                                        )
                                        val billingFlowParams = BillingFlowParams.newBuilder()
                                            .setSubscriptionUpdateParams(
                                                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                                    .setOldPurchaseToken(purchaseToken)
                                                    .setReplaceProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITHOUT_PRORATION)
                                                    .build()
                                            )
                                            .setProductDetailsParamsList(
                                                productDetailsParamsList
                                            )
                                            .build()
                                        (context as Activity).let {
                                            manager.launchBillingFlow(it, billingFlowParams)
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
            }
        }
    }
}
/**
 * Segmented plan picker with a 150 dp cell per plan, a red highlight under the chosen cell, and
 * SwiperButtons that write the shared selectedPlan. Example: two plans give a 300 dp track, and
 * choosing index 1 slides the highlight from 0 to 150 dp over 120 ms.
 */
@Composable
fun Swiper(plansAvailable: List<String>, selectedPlan: MutableState<Int>) {
    // The highlight has two positions: 0 for the first plan and 150 for every other index.
    val sliderOffset by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (selectedPlan.value == 0) 0f else 150f,
        animationSpec = tween(
            durationMillis = 120,
            easing = LinearOutSlowInEasing
        )
    )
    // Track width grows with the plan count, and CenterStart anchors the highlight at the left
    // edge before its offset applies.
    Box(modifier = Modifier
        .width((150f * plansAvailable.count()).dp)
        .height(50.dp).clip(RoundedCornerShape(15.dp)).background(Color(android.graphics.Color.parseColor("#E3D9D9")).copy(alpha = 0.5f)),
        contentAlignment = Alignment.CenterStart
    ) {
        Box(modifier = Modifier
            .offset(x = sliderOffset.dp)
            .fillMaxHeight()
            .width(150.dp)
            .clip(
                RoundedCornerShape(15.dp)
            )
            .background(
                Color(android.graphics.Color.parseColor("#CD170A"))
            )
        )
        // The buttons come after the highlight in the Box, so their labels are drawn on top of it.
        Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
            plansAvailable.forEachIndexed { index, plan ->
                SwiperButton(title = plan, index = index, buttonWidth = 150f, currentSelected = selectedPlan.value, selected = selectedPlan, roundedCorner = 15f)
            }
        }
    }
}
/**
 * currentSelected is the value read for the label colour, and selected is the state a tap writes.
 * The label animates to white on the highlighted cell and to black elsewhere over 500 ms.
 */
@Composable
fun SwiperButton(title: String, index: Int, buttonWidth: Float, currentSelected: Int, selected: MutableState<Int>, roundedCorner: Float) {
    val animatedColor by androidx.compose.animation.animateColorAsState(
        targetValue = if (currentSelected == index) Color.White else Color.Black,
        animationSpec = tween(durationMillis = 500,
            easing = LinearOutSlowInEasing
        )
    )
    Box(modifier = Modifier
        .fillMaxHeight()
        .width(buttonWidth.dp)
        .clip(RoundedCornerShape(roundedCorner.dp))
        .clickable {
            // Writing the shared state moves the highlight and, through the selectedPlan effect, changes
            // subscriptionSelected.
            selected.value = index
        },
        contentAlignment = Alignment.Center,
        content = {
        Text(text = title, color = animatedColor, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center
        )
    })
}
