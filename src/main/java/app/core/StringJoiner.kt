package app.core

/** Joins a base URL and a path with exactly one slash between them. */
object StringJoiner {
    @JvmStatic
    fun join(base: String, path: String): String = base.trimEnd('/') + "/" + path.trimStart('/')
}
