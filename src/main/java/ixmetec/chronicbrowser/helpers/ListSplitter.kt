package ixmetec.chronicbrowser.helpers

/**
 * Splits a list at the given maximum size.
 */
class ListSplitter {
    companion object {

        /**
         * Splits a list at the given maximum size.
         *
         * After this it should look like this:
         * orig  1,2,3,4,5,6,7,8,9,10   size = 3 -> result
         * result  1,2,3  4,5,6  7,8,9  10
         */
        @JvmStatic
        fun split(orig: List<String>, size: Int): List<List<String>> {
            // The last chunk holds the remainder; size must be positive or chunked throws
            // IllegalArgumentException.
            return orig.chunked(size)
        }
    }
}
