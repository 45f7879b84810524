/*
 * Wraps a Matcher and its input, snapshotting the current match so its groups stay fixed. b
 * exposes the groups by index, with group 0 as the whole match. b() computes where the following
 * search starts and hands the matcher on through j.a.
 */
package kotlin.text

import java.util.regex.Matcher

private class i(private val matcher: Matcher, private val input: CharSequence) : h {
    /**
     * toMatchResult copies the match state, so later searches through matcher in b() do not alter
     * these groups.
     */
    private val matchResult = matcher.toMatchResult()
    private val b: f = object : kotlin.collections.a<e?>(), g {
        // Adds one for group 0, which groupCount does not include.
        override fun a(): Int = matchResult.groupCount() + 1

        override fun contains(element: e?): Boolean = super<kotlin.collections.a>.contains(element)

        override fun iterator(): Iterator<e?> {
            val indices = kotlin.collections.p.d(kotlin.collections.p.a(this))
            return kotlin.sequences.d.c(indices) {
                a(it)
            }.a()
        }

        fun a(index: Int): e? {
            val range = j.a(matchResult, index)
            return when {
                range.f() >= 0 -> e(matchResult.group(index), range)
                else -> null
            }
        }

        // Never empty, because group 0 always exists.
        override fun isEmpty(): Boolean = false
    }

    override fun a(): kotlin.b.c = j.a(matchResult)

    override fun b(): h? {
        // After an empty match, such as start = end = 5, the search resumes at 6 so that the same
        // empty match is not found again; null is returned once nextIndex passes input.length.
        val nextIndex = matchResult.end() + if (matchResult.end() == matchResult.start()) 1 else 0
        if (nextIndex <= input.length)
            return j.a(matcher, nextIndex, input)

        return null
    }
}
