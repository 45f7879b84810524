/*
 * Prefixes the indent to each line except those k.a accepts, which become the indent only when
 * shorter than it.
 */
package kotlin.text

private class BlankLineIndentFn(private val indent: String) : (String) -> String {
    override fun invoke(line: String): String {
        return if (k.a(line)) {
            if (line.length < indent.length) indent else line
        } else {
            indent + line
        }
    }
}
