package m3

import com.bumptech.glide.load.model.ModelLoader
import java.io.InputStream

/** An image model loader whose data is a stream. */
interface Provider : ModelLoader<Any, InputStream>
