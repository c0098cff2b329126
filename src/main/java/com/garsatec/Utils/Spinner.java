/*
 * Wraps a ProgressDialog with a flag set by ActivarSpinner and cleared by DesactivarSpinner; a
 * dismiss by other means leaves the flag unchanged.
 */
package com.garsatec.Utils;

import android.app.ProgressDialog;
import android.content.Context;

public class Spinner extends ProgressDialog {
	private boolean _Activado;
	
	public Spinner(Context contexto, String mensaje) {		
		super(contexto);
		this.setMessage(mensaje);		
	}
	
	public void ActivarSpinner()
	{
		_Activado = true;
		show();		
	}
	
	public void DesactivarSpinner()
	{
		_Activado = false;
		dismiss();		
	}
	
	public void EstablecerTetxoSpinner(String texto)
	{
		setMessage(texto);		
	}
	
	public boolean SpinnerActivado()
	{
		return _Activado;
	}
}
