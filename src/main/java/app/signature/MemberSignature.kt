/*
 * Represents a class member as a name plus a type descriptor and renders it as one descriptor
 * string, which toString also returns. Methods append the descriptor directly and fields join the
 * two with a colon. Equality depends on both the subclass and both strings.
 */
package app.signature

sealed class MemberSignature {

    abstract val name: String

    abstract val desc: String

    abstract fun toDescriptor(): String

    final override fun toString(): String {
        return toDescriptor()
    }

    /**
     * This member type is responsible for holding a method signature with a name and descriptor.
     */
    class MethodSignature(override val name: String, override val desc: String) : MemberSignature() {
        override fun toDescriptor(): String {
            // For name run and desc ()V this yields run()V.
            return "$name$desc"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MethodSignature) {
                return false
            }
            // A MethodSignature never equals a FieldSignature, even with identical strings,
            // although their hash codes then match.
            return (this.name != other.name).not() && (this.desc != other.desc).not()
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = result * 31 + desc.hashCode()
            return result
        }
    }

    /**
     * This member type is responsible for holding a field signature with a name and descriptor.
     */
    class FieldSignature(override val name: String, override val desc: String) : MemberSignature() {
        override fun toDescriptor(): String {
            return "$name:$desc"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FieldSignature) {
                return false
            }
            return (this.name != other.name).not() && (this.desc != other.desc).not()
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = result * 31 + desc.hashCode()
            return result
        }
    }
}
