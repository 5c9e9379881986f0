/*
 * Holds timestamped pressure readings and returns a filtered mean of those from the last
 * durationMilli milliseconds. Callers add readings with add. getAverage first drops expired
 * entries and takes the middle value of what remains. It then keeps only the readings within
 * RANGE_THRESHOLD percent of that value and averages them, returning null when nothing is left.
 */
package com.pelmelix.m2sdk.business.models

import com.pelmelix.m2sdk.logger.M2SDKLogger

/*
 * Keeps recent barometer readings and averages the ones that lie close to their median.
 */
class BarometricAverage(
    private val durationMilli: Long = 5 * 1000L  // seconds * milliseconds per second
) {
    private val valuesList = w0.c_2<BaroEntry>()
    private val loggerBaro = M2SDKLogger.getLogger("BAROMETRIC")

    private fun w0.c_2<BaroEntry>.getValues(): List<Float> {
        if (isEmpty()) return mutableListOf()

        val now = System.currentTimeMillis()
        val oldestTime = now - durationMilli

        // Entries stamped after now are skipped here, although removeOldValues keeps them, so a
        // future-stamped BaroEntry counts only once its time is reached.
        val recentReadings = filter { reading ->
            oldestTime <= reading.timestamp && reading.timestamp <= now
        }
        return recentReadings.map { it.value }
    }


    private fun removeOldValues() {
        val now = System.currentTimeMillis()
        val oldestTime = now - durationMilli
        val startSize = valuesList.size

        valuesList.removeAll { it.timestamp < oldestTime }

        loggerBaro.d(TAG, "removeOldValues() beforeSize=${startSize} afterSize=${valuesList.size}")
    }

    fun add(value: Float) {
        val entry = BaroEntry(
            value = value,
            timestamp = System.currentTimeMillis(),
        )
        valuesList.add(entry)
    }

    fun add(baroEntry: BaroEntry) {
        valuesList.add(baroEntry)
    }

    fun getAverage(): Float? {
        removeOldValues()
        val startingSet: List<Float> = valuesList.getValues().toList()

        if (startingSet.isEmpty()) return null

        loggerBaro.d(TAG, "getAverage() startSize=${startingSet.size} before average=${startingSet.average()}")
        // The middle is chosen by position in stored order. For example, [1000, 1002, 1004, 3000]
        // gives (1002 + 1004) / 2 = 1003.
        val middle: Float = if (startingSet.size % 2 == 0) {
            val lower = startingSet[startingSet.size / 2 - 1]
            val upper = startingSet[startingSet.size / 2]
            (lower + upper) / 2
        } else {
            startingSet[startingSet.size / 2]
        }

        // RANGE_THRESHOLD / 100 is 0.5, so the band runs from 0.5 to 1.5 times middle. For 1003
        // that is 501.5..1504.5, which drops 3000 and averages the other three to 1002.
        val upperMax = middle * (1 + RANGE_THRESHOLD / 100)
        val lowerMin = middle * (1 - RANGE_THRESHOLD / 100)

        val filteredList = mutableListOf<Float>()
        startingSet.forEach { value ->
            if (value.toDouble() in lowerMin..upperMax) {
                filteredList.add(value)
            }
        }

        if (filteredList.isEmpty()) {
            loggerBaro.d(TAG, "---- FilteredSize=0 no values after filtering")
            return null
        } else {
            loggerBaro.d(TAG, "---- FilteredSize=${filteredList.size} average=${filteredList.average()}")
            return filteredList.average().toFloat()
        }
    }

    companion object {
        private const val TAG = "BarometricAverage"

        // Allowed deviation from the median, in percent
        private const val RANGE_THRESHOLD = 50.0
    }

}
