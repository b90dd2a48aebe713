package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Stand-in for the charting library's text annotation: it keeps its text and shows it in a plain
 * TextView (set on the main thread, since the app sets it from socket threads too).
 */
public class TextAnnotation extends BaseAnnotation {

    private final TextView textView;

    private CharSequence text;

    public TextAnnotation(Context context) {
        super(context);
        textView = new TextView(context);
        addView(textView);
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            textView.setText(text);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> textView.setText(this.text));
        }
    }
}
