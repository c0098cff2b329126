/*
 * An AlertDialog whose buttons only forward to an optional delegate: Accept is always added,
 * Cancel only when the constructor is asked for it. With no delegate set, either button just
 * closes the dialog. The message is set after construction with EstablecerTetxoDialog, before
 * show.
 */
package com.garsatec.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialog with Accept, and Cancel when asked for; the delegate is told which was pressed.
 */
public class Dialog extends AlertDialog {

	public interface DialogDelegate {
		public void DialogAccept();
		public void DialogCancel();
	}
	public DialogDelegate delegate;

	public Dialog(Context contexto, boolean conCancelar) {
		super(contexto);

		// The labels are fixed text, not string resources, so they do not follow the device
		// language.
		setButton(BUTTON_POSITIVE, "Aceptar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (delegate != null)
					delegate.DialogAccept();
			}
		});

		if (conCancelar) {
			setButton(BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (delegate != null)
						delegate.DialogCancel();
				}
			});
		}
	}

	public void EstablecerTetxoDialog(String texto)
	{
		setMessage(texto);
	}
}
