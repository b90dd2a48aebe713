package scope

/** A scope; [Empty] is the scope that holds nothing. */
interface Scope {
    object Empty : Scope
}
