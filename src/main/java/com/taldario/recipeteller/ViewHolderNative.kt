/*
 * Holds one inflated native ad row for a RecyclerView and exposes its TemplateView for a caller to
 * fill.
 */
package com.taldario.recipeteller

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taldario.common.TemplateView

/**
 * attachToRoot is false because RecyclerView attaches item views itself.
 */
class ViewHolderNative(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(
    inflater.inflate(R.layout.native_ad_container_small, parent, false)) {
    var temlate:TemplateView = itemView.findViewById(R.id.native_template)
}
