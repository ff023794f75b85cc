/*
 * Click handler that sends a nickname registration request to the server with the trimmed name.
 */
package net.vallevex.lipo.free;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

final class NicknameRegisterListener implements View.OnClickListener {
	private MapsActivity activity;
	
	NicknameRegisterListener(MapsActivity activity) {
		this.activity = activity;
	}
	
    public final void onClick(View v) {
    	Button b = (Button) v;
    	
    	String nick = this.activity.nicknameField.getText().toString().trim();
		// The trimmed length must be 4 to 20 characters, so "abc" is rejected with a toast and
		// nothing is sent.
		if (nick.length() < 4 || nick.length() > 20) {
			String _no_nick_ = this.activity.getResources().getString(R.string.nicklen);
			Toast.makeText(this.activity.getBaseContext(), _no_nick_, Toast.LENGTH_SHORT).show();
		}
		else {
			ServerRequest2 req = new ServerRequest2(this.activity, "register", false);
			req.addParam("nickname", nick);
			// The button is disabled before sending, to block repeat requests. Nothing in this
			// handler enables it again.
			b.setEnabled(false);
			this.activity.sendRequest(new ServerRequest2[] {req});

			String _checking_name_ = this.activity.getResources().getString(R.string.checkingname);
			Toast.makeText(this.activity.getBaseContext(), _checking_name_, Toast.LENGTH_SHORT).show();
		}
    }
}
