package androidx.datastore.preferences.protobuf;

/**
 * Stand-in for a minified internal class of the datastore library's shaded protobuf runtime;
 * FontHolder only extends it.
 */
public class f_2 {
}
