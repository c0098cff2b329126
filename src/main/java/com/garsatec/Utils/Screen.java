package com.garsatec.Utils;

import android.content.Context;
import android.content.res.Configuration;

import com.garsatec.Constants.Constants;

/**
 * Singleton holding screen values set from elsewhere. Width and height are 0 until the setters are
 * called.
 */
public class Screen
{
	//Global
	private int _width, _height;
	private static Screen instance;
	private int _Dpi;
	
	protected Screen()
	{
		this.set_width(0);
		this.set_height(0);
		
	}
	
	public static Screen getInstance()
	{
		if (instance == null)
		{
			instance = new Screen();
		}
		return instance;
	}

	//Setters and Getters

	public void set_Dpi(int Dpi)
	{
		_Dpi = Dpi;
	}
	
	public int get_Dpi()
	{
		return _Dpi;
	}
	
	/**
	 * Obtiene el alto de la pantalla
	 * @param context Contexto
	 * @return int
	 */
	public int get_height(Context context)
	{
		return _height;
	}

	public void set_height(int _height)
	{
		this._height = _height;
	}

	/**
	 * Obtiene el ancho de la pantalla
	 * @param context Contexto
	 * @return Ancho de la pantalla
	 */
	public int get_width(Context context)
	{
		return _width;
	}

	public void set_width(int _width)
	{
		this._width = _width;
	}
	
	/**
	 * Obtenemos la orientación de la pantalla
	 * @param context Contexto
	 * @return Constantes.Orientation
	 */
	public Constants.Orientation get_orientation_screen(Context context)
	{
		int orientation = context.getResources().getConfiguration().orientation;
		
	    // Anything that is not portrait, including undefined or square, is reported as LANDSCAPE.
	    return orientation == Configuration.ORIENTATION_PORTRAIT ? Constants.Orientation.PORTRAIT : Constants.Orientation.LANDSCAPE;
	}
}
