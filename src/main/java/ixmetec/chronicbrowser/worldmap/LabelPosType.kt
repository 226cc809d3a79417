/*
 * Maps short label-position codes to eight directions around a map point, each with horizontal and
 * vertical offset signs, and steps through them clockwise.
 */
package ixmetec.chronicbrowser.worldmap

/**
 * width and height are each -1, 0 or 1, giving the label's side of the point per axis; a position
 * may have several codes.
 */
enum class LabelPosType(val width: Int, val height: Int, vararg val positionAsString: String) {
    Top(0, -1, "o"),
    TopRight(1, -1, "ro", "or"),
    Right(1, 0, "mr", "r"),
    BottomRight(1, 1, "ru", "ur"),
    Bottom(0, 1, "u"),
    BottomLeft(-1, 1, "lu", "ul"),
    Left(-1, 0, "l", "ml"),
    TopLeft(-1, -1, "lo", "ol");

    companion object {
        fun getLabelPosType(value: String?): LabelPosType? {
            // Null, empty and the literal text "null" all mean no position.
            if (value == null || value.isEmpty() || value == "null")
                return null
            for (labelposType in entries) {
                // Exact match in declaration order, so "or" yields TopRight; unknown codes end in
                // null.
                if (labelposType.positionAsString.contains(value))
                    return labelposType
            }
            return null
        }

        fun getNextLabelPosType(labelPosType: LabelPosType): LabelPosType {
            return when (labelPosType) {
                Top -> TopRight
                TopRight -> Right
                Right -> BottomRight
                BottomRight -> Bottom
                Bottom -> BottomLeft
                BottomLeft -> Left
                Left -> TopLeft
                else -> Top
            }
        }
    }
}
