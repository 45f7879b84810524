/*
 * A function object that returns each line with the fixed indent placed before it.
 */
package kotlin.text

private class PrependIndentFn(private val indent: String) : (String) -> String {
    override fun invoke(line: String): String {
        return indent + line
    }
}
