/*
 * Data-class value pairing a float azimuth with an integer accuracy, compared by value.
 */
package org.quadelor.rxlocation.model

data class Bearing(
        val azimuth: Float,
        val accuracy: Int
)
