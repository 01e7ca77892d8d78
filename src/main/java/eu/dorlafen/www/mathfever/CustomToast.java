package eu.dorlafen.www.mathfever;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/**
 * A wrapper that gives the standard Toast a custom background.
 */
public class CustomToast {
    /**
     * The most recently shown toast, used by show(true) to cancel it. volatile makes the latest
     * write visible across threads.
     */
    private static volatile CustomToast instance = null;

    private Toast toast;

    /**
     * Wraps {@link Toast#makeText(Context, CharSequence, int)}.
     */
    @SuppressLint("ShowToast")
    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        return new CustomToast(Toast.makeText(context, text, duration));
    }

    /**
     * A private constructor that creates an new instance of the {@link CustomToast} class.
     *
     * @param toast The toast to stylize.
     * @throws NullPointerException If the passed in toast parameter is null.
     */
    private CustomToast(Toast toast) {
        if (toast == null)
            throw new NullPointerException("CustomToast(Toast) requires a non-null parameter.");
        
        // Replaces the default toast background where the toast has a view; a text toast of a
        // newer target, or on the host, has none and keeps the system look.
        if (toast.getView() != null)
            toast.getView().setBackgroundResource(R.drawable.toast_background);
        this.toast = toast;
    }

    public void cancel() {
        toast.cancel();
    }

    /**
     * Show the toast.
     *
     * @param cancelPrevious Should cancel previous {@link CustomToast} made.
     */
    public void show(boolean cancelPrevious) {
        // Only one toast is tracked, so cancelling affects just the last one shown.
        if (cancelPrevious && instance != null)
            instance.cancel();

        instance = this;

        toast.show();
    }

    /**
     * Immediately show the toast.
     */
    public void display() {
        show(true);
    }
}
