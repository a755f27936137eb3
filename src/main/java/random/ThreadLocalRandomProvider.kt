/*
 * Supplies the calling thread's ThreadLocalRandom instance each time random is read.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import rng.RandomProvider

class ThreadLocalRandomProvider : RandomProvider() {
    override val random: Random
        get() = ThreadLocalRandom.current()
}
