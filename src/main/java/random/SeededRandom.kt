package random

import java.security.SecureRandom

/** A SecureRandom seeded by the caller; its seed bytes are drawn with nextBytes. */
class SeededRandom(seed: ByteArray) : SecureRandom(seed)
