package unnamed

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Maps primitive classes to their boxed wrapper classes; other classes are returned as they are.
 */
@Suppress("UNCHECKED_CAST")
val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        // Works only when the receiver is class-backed. Any other KClass implementation fails this
        // cast.
        val javaClass = (this as ClassBasedDeclarationContainer).jClass
        if (!javaClass.isPrimitive) return javaClass as Class<T>

        // Names are matched as Class.getName reports them for primitives, e.g. "int" maps to
        // Integer.
        return when (javaClass.name) {
            "boolean" -> java.lang.Boolean::class.java as Class<T>
            "char" -> java.lang.Character::class.java as Class<T>
            "byte" -> java.lang.Byte::class.java as Class<T>
            "short" -> java.lang.Short::class.java as Class<T>
            "int" -> java.lang.Integer::class.java as Class<T>
            "float" -> java.lang.Float::class.java as Class<T>
            "long" -> java.lang.Long::class.java as Class<T>
            "double" -> java.lang.Double::class.java as Class<T>
            "void" -> java.lang.Void::class.java as Class<T>
            else -> javaClass as Class<T>
        }
    }
