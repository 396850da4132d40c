package df

/** The provider class names that serve the product id of the field it marks. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class ProductPaths(val paths: Array<String>)
