/*
 * Declares no members of its own; all behaviour comes from f_2.
 */
package app.ui.font;

import androidx.datastore.preferences.protobuf.f_2;

public final class FontHolder extends f_2 {
}
