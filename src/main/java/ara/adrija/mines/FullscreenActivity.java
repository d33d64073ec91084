package ara.adrija.mines;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity. MyView shows its toasts and dialogs on thisPtr.
 */
public class FullscreenActivity extends Activity
{
	static FullscreenActivity thisPtr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisPtr = this;
		setContentView(new MyView(this));
	}
}
