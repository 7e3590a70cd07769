/*
 * Copies a collection into an array in the manner of Collection.toArray. a always fills a new
 * Object array, and b fills the caller's array when it is large enough. Both use size only as the
 * starting capacity: extra elements grow the array by about half, and missing ones trim it, or in
 * b end it with null.
 */
package d.f.a

object a_2 {
  /**
   * This one empty array is returned for every empty input.
   */
  private val a = arrayOf<Any?>()

  @JvmStatic
  fun a(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
      val iterator = collection.iterator()
      if (iterator.hasNext()) {
        var result = arrayOfNulls<Any?>(size)
        var i = 0
        while (true) {
          result[i++] = iterator.next()
          if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // grow by about half, capped just below Int.MAX_VALUE
            var k = i * 3 + 1 ushr 1
            // When the product overflows, k ends up no larger than i, so the capacity is pinned at
            // Int.MAX_VALUE - 2, or an OutOfMemoryError is thrown once i is already at that limit.
            if (k <= i) {
              if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
              k = Int.MAX_VALUE - 2
            }
            result = result.copyOf(k)
          } else if (!iterator.hasNext()) {
            // With fewer elements than size, the array is trimmed, so a size of 5 that yields 3
            // elements gives an array of length 3.
            return result.copyOf(i)
          }
        }
      }
    }
    return a
  }

  @JvmStatic
  @Suppress("UNCHECKED_CAST")
  fun b(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
      if (array.size > 0) array[0] = null
    } else {
      val iterator = collection.iterator()
      if (iterator.hasNext()) {
        var result: Array<Any?> =
          if (size <= array.size) {
            array
          } else {
            // The new array keeps the runtime component type of the given array.
            java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
          }
        var i = 0
        while (true) {
          result[i++] = iterator.next()
          if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // grow by about half, capped just below Int.MAX_VALUE
            var k = i * 3 + 1 ushr 1
            if (k <= i) {
              if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
              k = Int.MAX_VALUE - 2
            }
            result = result.copyOf(k)
          } else if (!iterator.hasNext()) {
            // Here i < array.size, because this branch runs only while i is below result.size.
            if (result === array) {
              // mark the end of the copied elements in the caller's array
              array[i] = null
              return array
            }
            return result.copyOf(i)
          }
        }
      }
      // This is reached when size is nonzero but the iterator yields nothing.
      if (array.size > 0) array[0] = null
    }
    return array
  }
}
