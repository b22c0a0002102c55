/*
 * Integer range helpers for stepped, descending and half-open progressions, plus clamping of Int
 * and Long values to bounds.
 */
package unnamed

public fun IntProgression.step(step: Int): IntProgression {
    RangeChecks.checkStepIsPositive(step > 0, step)
    // The new step keeps the receiver's direction: 10 downTo 1 with step 3 gets step -3, giving
    // 10, 7, 4, 1.
    return IntProgression.Companion.fromClosedRange(this.first, this.last, if (this.step > 0) step else -step)
}

public infix fun Int.downTo(to: Int): IntProgression {
    return IntProgression.Companion.fromClosedRange(this, to, -1)
}

public infix fun Int.until(to: Int): IntRange {
    // to - 1 would overflow at Int.MIN_VALUE, so that case returns the empty range; 1 until 4
    // gives 1..3.
    return if (to <= Int.MIN_VALUE) IntRange.Companion.EMPTY else IntRange(this, to - 1)
}

public fun Int.coerceAtLeast(minimumValue: Int): Int {
    return if (this < minimumValue) minimumValue else this
}

public fun Int.coerceAtMost(maximumValue: Int): Int {
    return if (this > maximumValue) maximumValue else this
}

public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // Reversed bounds are rejected rather than silently picking one bound.
    if (minimumValue > maximumValue)
        throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

public fun Long.coerceAtMost(maximumValue: Long): Long {
    return if (this > maximumValue) maximumValue else this
}
