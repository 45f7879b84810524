package kotlin.text

public fun String.a(prefix: String, ignoreCase: Boolean = false): Boolean {
    if (!ignoreCase)
        // The cast reaches Java's startsWith directly.
        return (this as java.lang.String).startsWith(prefix)
    else
        return a(0, prefix, 0, prefix.length, ignoreCase)
}

/**
 * An empty sequence returns true without any character checks. Otherwise every index must satisfy
 * a.a.
 */
public fun CharSequence.a(): Boolean = if (length == 0) true else k.c(this).all { a.a(this[it]) }

/**
 * @param ignoreCase - Pass true to do not take case into account.
 */
public fun String.a(
        thisOffset: Int,
        other: String,
        otherOffset: Int,
        length: Int,
        ignoreCase: Boolean): Boolean =
        if (!ignoreCase)   // case-insensitive matching requires a different implementation
            (this as java.lang.String).regionMatches(thisOffset, other, otherOffset, length)
        else (this as java.lang.String).regionMatches(ignoreCase, thisOffset, other, otherOffset, length)
