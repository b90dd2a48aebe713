/*
 * Loads a native library by its bare name through System.loadLibrary.
 */
package unnamed;

public final class NativeLibraryLoader {
    private NativeLibraryLoader() {
    }

    public static void loadLibrary(String name) {
        System.loadLibrary(name);
    }
}
