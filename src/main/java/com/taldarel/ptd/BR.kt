// Hand-written stand-in for the BR class the data-binding compiler would generate.
package com.taldarel.ptd

/**
 * Variable ids. viewModel must stay 1 to match convertBrIdToString in DataBinderMapperImpl.
 */
object BR {
    const val _all = 0
    const val viewModel = 1
}
