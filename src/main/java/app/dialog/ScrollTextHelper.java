package app.dialog;

import android.os.Handler;
import android.os.Looper;

import com.calbeto.wzking.customview.AutoVerticalScrollTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rolls a vertical scroll text view through a list of lines, one line per interval, starting
 * over after the last one. It shows the first line at start and stops on stop().
 */
public class ScrollTextHelper {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AutoVerticalScrollTextView textView;
    private final List<CharSequence> lines = new ArrayList<>();
    private long intervalMs = 3000L;
    private int index;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            index = (index + 1) % lines.size();
            textView.setText(lines.get(index));
            handler.postDelayed(this, intervalMs);
        }
    };

    /** Lines that are not text are shown by their string form. */
    public ScrollTextHelper(AutoVerticalScrollTextView textView, List<?> items) {
        this.textView = textView;
        if (items != null) {
            for (Object item : items) {
                if (item != null) {
                    lines.add(item instanceof CharSequence ? (CharSequence) item : String.valueOf(item));
                }
            }
        }
    }

    public ScrollTextHelper setInterval(long intervalMs) {
        this.intervalMs = intervalMs;
        return this;
    }

    public void start() {
        stop();
        if (textView == null || lines.isEmpty()) {
            return;
        }
        running = true;
        index = 0;
        textView.setText(lines.get(0));
        if (lines.size() > 1) {
            handler.postDelayed(tick, intervalMs);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
