package fr.fenrotec.carpooling.views.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/**  Views */
	private SeekBar seekBar;
	private TextView messageView;
	private TextView valueView;

	/**  Associated XML attributes */
	private String dialogMessage;
	private String suffixText;
	private int defaultValue;
	private int maxValue;

	private int progress = 0;

	private Context context;

	/**  Constructor: retrieve and view parameters */
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		//Get dialog message
		int dialogMessageKey = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "dialogMessage", 0);
		// A resource id wins; 0 means a literal string, which may be null.
		if(dialogMessageKey == 0)
			dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
		else
			dialogMessage = this.context.getString(dialogMessageKey);

		//Get suffix text
		int suffixTextKey = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
		if(suffixTextKey == 0)
			suffixText = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		else
			suffixText = this.context.getString(suffixTextKey);

		//Get default and max values
		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
		// With no attributes, the value defaults to 0 and the maximum to 100.
		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	/**  Returns layout (we don't use xml) */
	@Override
	protected View onCreateDialogView() {
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);

		//Create message text view
		messageView = new TextView(context);
		if (dialogMessage != null)
			messageView.setText(dialogMessage);
		layout.addView(messageView);

		//Create value text view
		valueView = new TextView(context);
		valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		valueView.setTextSize(32);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(valueView, params);

		//Create seekbar
		seekBar = new SeekBar(context);
		// valueView already exists, so progress callbacks fired by setProgress below can update
		// it.
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// A persisted value overrides the current progress before the bar is set.
		if (shouldPersist())
			progress = getPersistedInt(defaultValue);

		// The maximum is set before the progress so a value above the old maximum is not clamped.
		seekBar.setMax(maxValue);
		seekBar.setProgress(progress);
		// Neither call fires a callback when it changes nothing (a maximum of 100 and a value of 0
		// on a new bar), so the value is shown here too.
		onProgressChanged(seekBar, seekBar.getProgress(), false);

		return layout;
	}

	/**  Called when binding the dialog */
	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		seekBar.setMax(maxValue);
		seekBar.setProgress(progress);
	}

	/**  Called when the positive button is clicked */
	@Override
	public void onClick(View v)	{
		// Saves the value if the listeners accept it, then dismisses by hand, because showDialog
		// replaced the positive button's default handler.
		if (callChangeListener(seekBar.getProgress()) && shouldPersist()) 
			persistInt(seekBar.getProgress());
		getDialog().dismiss();
	}

	/**  Called on progress change */
	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		String t = String.valueOf(value);
		// With suffix "km", value 42 shows as "42 km".
		valueView.setText((suffixText == null) ? t : t.concat(" " + suffixText));
	}

	/**  Called on seek bar start moved */
	@Override
	public void onStartTrackingTouch(SeekBar seek) {}

	/**  Called on seek bar stopped moving */
	@Override
	public void onStopTrackingTouch(SeekBar seek) {}

	/**  Called when set a value to this preference */
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defValue) {
		super.onSetInitialValue(restoreValue, defValue);
		// If a value is not restored, defValue must be a non-null Integer, or the cast throws. A
		// restore without persistence resets to 0.
		if (restoreValue) 
			progress = shouldPersist() ? getPersistedInt(defaultValue) : 0;
		else 
			progress = (Integer)defValue;
	}

	/**  Called when showing the dialog  */
	@Override
	public void showDialog(Bundle bundle) {
		super.showDialog(bundle);
		// The dialog exists only after super.showDialog, so the button can only be looked up here.
		Button button = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(this);
	}
}
