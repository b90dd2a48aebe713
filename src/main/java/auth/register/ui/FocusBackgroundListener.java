/*
 * Swaps a view's background between two drawables each time its focus changes, loading them
 * through the application context.
 */
package auth.register.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evlemex.R;
import com.lorderex.broker.App;

public final class FocusBackgroundListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Background drawables for the focused and the unfocused field.
        int drawableId = hasFocus
                ? R.drawable.bg_auth_field_focused
                : R.drawable.bg_auth_field;

        // A drawable is fetched on every change; nothing is cached between calls.
        Drawable background = ContextCompat.getDrawable(App.getContext(), drawableId);
        v.setBackground(background);
    }
}
