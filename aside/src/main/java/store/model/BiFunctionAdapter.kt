/*
 * A two-argument function whose behavior depends on kind: kind 0 compares two ProtoValue
 * arguments, and any other kind inspects one index of a TextLayout.
 */
package store.model

import firestore.watch.ProtoValue
import app.json.SelectionState
import text.TextLayout

class BiFunctionAdapter(private val kind: Int, private val receiver: Any?) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> return ComparatorUtil.compare(p1 as ProtoValue, p2 as ProtoValue)

            else -> {
                val layout = p1 as TextLayout
                val index = (p2 as Number).toInt()
                val selection = receiver as SelectionState
                // Optional positions give false without calling elementAt; otherwise the element's
                // nullability is both stored on the receiver and returned.
                val result = if (layout.isOptional(index)) false else layout.elementAt(index).isNullable()
                selection.isNullMarked = result
                return result
            }
        }
    }

}
