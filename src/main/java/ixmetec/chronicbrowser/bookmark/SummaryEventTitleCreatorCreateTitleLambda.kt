/*
 * Identity mapping that returns each title text unchanged as a CharSequence.
 */
package ixmetec.chronicbrowser.bookmark

internal object SummaryEventTitleCreatorCreateTitleLambda : Function1<String, CharSequence> {
    override fun invoke(text: String): CharSequence {
        return text
    }
}
