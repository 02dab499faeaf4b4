/*
 * Holds the product id taken from a verified purchase's data.
 */
package com.tortator.finding.be.utils.purchase

class Purchase(val sku: String)
