package com.alsabex.selfcare.util

object BoostFormatter {

    private const val BYTES_PER_MB = 1024

    /**
     * The result is truncated toward zero, so 1.239 gives 123 and -1.239 gives -123.
     */
    @JvmStatic
    fun toHundredths(amount: Double): Int = (amount * 100.0).toInt()

    @JvmStatic
    fun boostAddedMessage(amount: Double): String =
            when (amount) {
                0.0 -> "Free Boost Data Added"
                else ->"Boost Data Added"
            }

    // The amount is truncated to a whole number before it is divided down to megabytes.
    @JvmStatic
    fun plusMegabytes(megabytes: Float): String {
        val units = if(megabytes > 0) {
            // With 2047.9 the truncation gives 2047 and the division gives 1.
            megabytes.toInt() / BYTES_PER_MB
        } else {
            0
        }
        return "Plus $units MB"
    }
}
