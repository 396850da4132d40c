package layout

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import kotlin.reflect.KClass
import kotlin.reflect.cast
import layoutinfo.LayoutConsumer

/**
 * Backs a proxy of java.util.function.Consumer: accept(value) hands value, cast to clazz, to the
 * consumer; equals, hashCode and toString answer for the proxy itself.
 */
class ConsumerHandler(private val clazz: KClass<*>, private val consumer: LayoutConsumer) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        if (method.name == "accept" && args?.size == 1) {
            consumer.accept(clazz.cast(args[0]))
            return Unit
        }
        if (method.name == "equals" && args?.size == 1) {
            return proxy === args[0]
        }
        if (method.name == "hashCode" && args.isNullOrEmpty()) {
            return consumer.hashCode()
        }
        if (method.name == "toString" && args.isNullOrEmpty()) {
            return consumer.toString()
        }
        throw UnsupportedOperationException("Unexpected method call object:$proxy, method: $method, args: ${args?.toList()}")
    }
}
