/*
 * A four-value status, with LOADING kept apart from NONE and both periodic values.
 */
package com.taldario.recipeteller

enum class PremiumV2Status {
    NONE,
    LOADING,
    MONTHLY,
    YEARLY
}
