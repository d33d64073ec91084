package ara.adrija.mines;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the host, used under Robolectric only: Robolectric's own toast shadow makes text
 * toasts without a view, while Android gives one to apps that target API 29 or lower. This shadow
 * adds the view that Android inflates for a text toast. Registered in robolectric.properties.
 */
@Implements(Toast.class)
public class ShadowToastWithView extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		toast.setView(ToastPresenter.getTextToastView(context, text));
		return toast;
	}
}
