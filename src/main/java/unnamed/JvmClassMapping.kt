/*
 * Gives the boxed Java wrapper class for a KClass whose underlying Java class is a JVM primitive,
 * and any other class unchanged; for example Int::class gives java.lang.Integer instead of the
 * primitive int class.
 */
package unnamed

import java.lang.Boolean as JavaBoolean
import java.lang.Character as JavaCharacter
import java.lang.Byte as JavaByte
import java.lang.Short as JavaShort
import java.lang.Integer as JavaInteger
import java.lang.Float as JavaFloat
import java.lang.Long as JavaLong
import java.lang.Double as JavaDouble
import java.lang.Void as JavaVoid
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Maps primitive classes to their boxed wrapper classes; other classes are returned as they are.
 */
@Suppress("UNCHECKED_CAST")
val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        // Reaches the underlying Class through ClassBasedDeclarationContainer; a KClass that does
        // not implement it makes this cast throw ClassCastException.
        val javaClass = (this as ClassBasedDeclarationContainer).jClass
        // Non-primitive classes, wrappers and arrays included, need no mapping and are returned at
        // once.
        if (!javaClass.isPrimitive) return javaClass as Class<T>

        // Primitives are matched by JVM name such as "int"; void maps to java.lang.Void, and an
        // unmatched name falls back to the class itself.
        return when (javaClass.name) {
            "boolean" -> JavaBoolean::class.java as Class<T>
            "char" -> JavaCharacter::class.java as Class<T>
            "byte" -> JavaByte::class.java as Class<T>
            "short" -> JavaShort::class.java as Class<T>
            "int" -> JavaInteger::class.java as Class<T>
            "float" -> JavaFloat::class.java as Class<T>
            "long" -> JavaLong::class.java as Class<T>
            "double" -> JavaDouble::class.java as Class<T>
            "void" -> JavaVoid::class.java as Class<T>
            else -> javaClass as Class<T>
        }
    }
