/*
 * Shows an about page inside a fragment by hosting Compose in a ComposeView whose content comes
 * from aboutUsThemeLambda. AboutUsCompose layers a header image behind a vertically scrolling
 * column. One scroll state drives both the header's fade and drift and the logo's fade and growth.
 * Below them, a white card holds a description and contact rows. AboutUsContactButton is the
 * reusable full-width row used for each contact: an icon, a one-line title and a thin divider. Its
 * click handler receives an intent-starting lambda that opens an email app, a browser or another
 * matching app.
 */
package com.taldario.recipeteller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import kotlin.math.min

class FragmentAboutUs():
    Fragment(){

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // Disposal follows the view tree's lifecycle, so coming back from the back stack
            // builds a fresh composition through onCreateView.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                aboutUsThemeLambda()
            }
        }
    }


}

@Composable
fun AboutUsCompose(
)
{
    val listScrollState = rememberScrollState()
    val localContext = LocalContext.current


    // The Box stacks the image and the column, so the content scrolls over a header that stays in
    // place. The graphicsLayer blocks read the scroll value when drawing rather than during
    // composition.
    Box {
        Image(painter = rememberAsyncImagePainter("https://images.cookbook.example/v1/ricette/s3/app.ricette/app_images/info.jpg_big.jpg/get/720x540.webp"),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(300.dp)
                .graphicsLayer {
                    // min only caps alpha at 1; it falls linearly and reaches 0 at 500 px of
                    // scroll. At 300 px, alpha is 0.4 and the image is shifted 30 px up, a tenth
                    // of the scroll.
                    alpha = min(1f, 1 - (listScrollState.value / 500f))
                    translationY = -listScrollState.value * 0.1f
                },
            contentScale = ContentScale.Crop,
        )


        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(listScrollState),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // This 100 dp gap places the logo over the 300 dp header.
            Spacer(modifier = Modifier.height(100.dp))


            // Coil's painter accepts the drawable resource id as its model.
            Image(painter = rememberAsyncImagePainter(R.drawable.icon_app_zefiro),
                contentDescription = null,
                modifier = Modifier
                    .size(130.dp)
                    .graphicsLayer {
                        alpha = min(1f, 1 - (listScrollState.value / 500f))
                        // Scale grows by one per 1000 px, so at 500 px the logo is 1.5 times its
                        // size just as it fades out.
                        scaleX = (1 + (listScrollState.value / 1000f))
                        scaleY = (1 + (listScrollState.value / 1000f))
                    },
                contentScale = ContentScale.Crop,
            )

            Spacer(modifier = Modifier.height(30.dp))

            // Taking 95% of the width in a centred column leaves a narrow strip on both sides of
            // the white card.
            Column(
                modifier = Modifier
                    .fillMaxWidth(0.95f)
                    .background(Color.White)
                    .padding(25.dp),
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = stringResource(R.string.about_desc),
                    fontSize = 16.sp,
                    lineHeight = 30.sp,
                )


                Spacer(modifier = Modifier.height(25.dp))

                Text(text = "Ecco i nostri contatti:", fontSize = 17.sp, fontWeight = FontWeight.SemiBold)

                Spacer(modifier = Modifier.height(15.dp))

                // ACTION_SENDTO with a mailto uri is answered only by apps that send messages to
                // that address.
                AboutUsContactButton(
                    title = "info@cookbook.example",
                    icon = Icons.Filled.Email,
                    onClick = {
                        val intent = Intent(Intent.ACTION_SENDTO)
                        intent.data = Uri.parse("mailto:info@cookbook.example")
                        localContext.startActivity(intent)
                    },
                )

                // ACTION_VIEW with a web uri lets the system pick a browser or an app registered
                // for that address.
                AboutUsContactButton(
                    title = "cookbook.example",
                    icon = ImageVector.vectorResource(R.drawable.ic_web_icon),
                    onClick = {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://cookbook.example/"))
                        localContext.startActivity(intent)
                    },
                )

                AboutUsContactButton(
                    title = "Cookbook Studio su Twitter",
                    icon = ImageVector.vectorResource(R.drawable.ic_twitter),
                    onClick = {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/cookbook_studio"))
                        localContext.startActivity(intent)
                    },
                )

                AboutUsContactButton(
                    title = "Cookbook Studio su Facebook",
                    icon = ImageVector.vectorResource(R.drawable.ic_facebook_icon),
                    onClick = {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/cookbook.studio/?ref=bookmarks"))
                        localContext.startActivity(intent)
                    },
                )


                // The tall bottom spacer adds scroll room beyond the last contact row.
                Spacer(modifier = Modifier.height(200.dp))
            }
        }

    }
}

/**
 * The inner Column is clickable and wraps the spacers, the row and the divider, so the whole block
 * reacts to a tap. The outer Column only wraps it.
 */
@Composable
fun AboutUsContactButton(
    title: String,
    icon: ImageVector,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().clickable { onClick() },
            verticalArrangement = Arrangement.Top,
        ) {
            Spacer(modifier = Modifier.height(7.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // With an empty contentDescription, the title text is the only label for the row.
                Icon(
                    imageVector = icon,
                    contentDescription = "",
                    tint = Color.Black,
                )

                Spacer(modifier = Modifier.width(7.dp))

                // maxLines = 1 keeps each contact row to a single line.
                Text(
                    text = title,
                    maxLines = 1,
                )
            }

            Spacer(modifier = Modifier.height(7.dp))

            Box(modifier = Modifier.height(1.dp).fillMaxWidth()
                .background(Color.Black.copy(0.1f)))
        }
    }
}
