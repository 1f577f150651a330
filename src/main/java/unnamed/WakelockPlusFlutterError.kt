package unnamed

/** Error class for passing custom error details to Flutter. */
class WakelockPlusFlutterError (
    val code: String,
    override val message: String? = null,
    val details: Any? = null
) : Throwable()
